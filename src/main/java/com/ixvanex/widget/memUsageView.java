/*
 * Draws a pie gauge: a white disc, then an oval inset by a fifteenth of each dimension, split into
 * a colored slice and a background-colored remainder. setAngle turns a total and a used amount
 * into the colored slice's sweep and redraws.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixvanex.cputemp.R;

public class memUsageView extends View {

	public Paint p;

	int color = Color.WHITE;
	int angle = 0;

	public memUsageView(Context context) {
		super(context);
		init(null, 0);
	}

	public memUsageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public memUsageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();
		int width = getWidth() - paddingLeft - paddingRight;
		int height = getHeight() - paddingTop - paddingBottom;

		// Radius is half the smaller side so the disc fits; the oval follows width and height
		// separately, so it is round only in a square view.
		int radius = height > width ? (width / 2) : (height / 2);

		p.setColor(Color.WHITE);
		canvas.drawCircle((paddingLeft + (width / 2)),
				(paddingTop + (height / 2)), radius, p);

		p.setColor(color);
		RectF rect = new RectF((paddingLeft + (width / 15)),
				(paddingTop + (height / 15)),
				(paddingLeft + width - (width / 15)),
				(paddingTop + height - (height / 15)));
		canvas.drawArc(rect, 0, angle, true, p);

		p.setColor(getResources().getColor(R.color.background));
		canvas.drawArc(rect, angle, (360 - angle), true, p);

	}

	public void setAngle(int total, int usage) {
		// The colored sweep is the unused share: total 4000 and usage 1000 give (1-0.25)*360 = 270
		// degrees, starting at 0, the three o'clock position, and going clockwise.
		angle = (int) ((1 - (float) usage / total) * 360);
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
}
