package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class DynamicHeightImageView extends ImageView {
	
	/**
	 * Height over width. Zero or less leaves measuring to ImageView.
	 */
	private float mHeightRatio;
	
	public DynamicHeightImageView(Context context) {
		super(context);
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public double getHeightRatio() {
		return mHeightRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mHeightRatio > 0.0) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Width 300 at ratio 0.75 gives height 225; the height spec is ignored.
			int height = (int) (width * mHeightRatio);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setHeightRatio(float ratio) {
		// Only relayout when the ratio actually changes.
		if (ratio != mHeightRatio) {
			mHeightRatio = ratio;
			requestLayout();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap clears the image and leaves the ratio.
		if (bm != null)
			setHeightRatio((float) bm.getHeight() / bm.getWidth());
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Ratio is taken from the loaded drawable's intrinsic size, as for bitmaps. Resource 0
		// clears the image and leaves the ratio.
		Drawable d = getDrawable();
		if (d != null)
			setHeightRatio((float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
	}
}
