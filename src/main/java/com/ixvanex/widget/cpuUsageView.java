/*
 * Draws a white square frame around a stack of up to five horizontal bars, a meter-style gauge for
 * a usage value. setUsage reduces the value to a level by dividing by 20, and onDraw fills that
 * many bars plus one, from the bottom up, in the color from setColor.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class cpuUsageView extends View {
	public Paint p;
	int color = Color.WHITE;
	/**
	 * Holds the level, not the raw value; the default of 1 shows two bars before setUsage is first
	 * called.
	 */
	int usage = 1;

	public cpuUsageView(Context context) {
		super(context);
		init(null, 0);
	}

	public cpuUsageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public cpuUsageView(Context context, AttributeSet attrs, int defStyle) {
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

		// The four frame bars are each a fifteenth of the width or height thick.
		p.setColor(Color.WHITE);
		canvas.drawRect(paddingLeft, paddingTop, (width + paddingLeft),
				((height / 15) + paddingTop), p);
		canvas.drawRect(paddingLeft, ((height * 14 / 15) + paddingTop),
				(width + paddingLeft), (height + paddingTop), p);
		canvas.drawRect(paddingLeft, paddingTop, (width / 15 + paddingLeft),
				(height + paddingTop), p);
		canvas.drawRect(((width * 14 / 15) + paddingLeft), paddingTop,
				(width + paddingLeft), (height + paddingTop), p);

		p.setColor(color);
		// fall through: each level also draws all bars below it
		switch (usage) {
		// Levels 4 and 5 both add the top bar, so inputs 80 to 119 all show five bars; a level
		// outside 0 to 5 matches only default and draws no bars.
		case 4:
		case 5:

			// Bar k from the bottom runs from h-(k+1)h/6-h/15 down to 14h/15-kh/6-h/30 below the
			// top padding; with height 300, bar 0 spans 230 to 270 and this bar 4 spans 30 to 70,
			// leaving 10-pixel gaps.
			canvas.drawRect(paddingLeft + (width / 10), (height + paddingTop
					- (height * 5 / 6) - (height / 15)),
					(paddingLeft + (width * 9 / 10)), (paddingTop
							+ (height * 14 / 15) - (height * 4 / 6) - (height / 30)),
							p);

		case 3:

			canvas.drawRect(paddingLeft + (width / 10), (height + paddingTop
					- (height * 4 / 6) - (height / 15)),
					(paddingLeft + (width * 9 / 10)), (paddingTop
							+ (height * 14 / 15) - (height * 3 / 6) - (height / 30)),
							p);

		case 2:

			canvas.drawRect(paddingLeft + (width / 10), (height + paddingTop
					- (height * 3 / 6) - (height / 15)),
					(paddingLeft + (width * 9 / 10)), (paddingTop
							+ (height * 14 / 15) - (height * 2 / 6) - (height / 30)),
							p);

		case 1:

			canvas.drawRect(paddingLeft + (width / 10), (height + paddingTop
					- (height * 2 / 6) - (height / 15)),
					(paddingLeft + (width * 9 / 10)), (paddingTop
							+ (height * 14 / 15) - (height / 6) - (height / 30)),
							p);

		case 0:

			canvas.drawRect(paddingLeft + (width / 10), (height + paddingTop
					- (height / 6) - (height / 15)),
					(paddingLeft + (width * 9 / 10)), (paddingTop
							+ (height * 14 / 15) - (height / 30)), p);
			break;
		default:
			break;

		}

	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setUsage(int usage) {
		// Integer division: 0 to 19 gives level 0 and 100 gives 5, while -19 to -1 also truncate
		// to 0.
		this.usage = usage / 20;
		invalidate();
	}
}
