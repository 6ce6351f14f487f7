/*
 * Draws a framed line graph of n samples held in the ring buffer temp, scaled so min lands at the
 * bottom and max at the top. Callers set temp, point, min and max through the public fields; until
 * temp is set only the frame is drawn.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DrawT extends View {  
	 public Paint p;
	 public int maxX ;
	 public int maxY;    
	 public int max;
	 public int min;
	 public int n;
	 public int[] temp;
	 public int point;
     public DrawT(Context context,int maxX, int maxY, int n) {  
         super(context);  
         this.maxX = maxX;
		 this.maxY = maxY;
		 this.n = n;
		 p = new Paint();  
		 p.setAntiAlias(true);  
		 p.setColor(Color.BLACK); 
     }
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each edge is drawn twice, one pixel apart, giving a two-pixel frame; the plot is inset
		// by 2 and narrowed by 4 to stay inside it.
		canvas.drawLine(0, 0, 0, maxY, p);
		canvas.drawLine(1, 1, 1, maxY-1, p);
		canvas.drawLine(0, 0, maxX, 0, p);
		canvas.drawLine(1, 1, maxX-1, 1, p);
		canvas.drawLine(maxX, 0, maxX, maxY, p);
		canvas.drawLine(maxX-1, 1, maxX-1, maxY-1, p);
		canvas.drawLine(0, maxY, maxX, maxY, p);
		canvas.drawLine(1, maxY-1, maxX-1, maxY-1, p);
		if (temp == null)
			return;
		// temp is a ring buffer; walk it backwards from point, wrapping to the end. The walk uses a
		// copy, so a redraw without new data starts from the same sample.
		int point = this.point;
		for(int i = n-1;i > 0;i--){
			if(point != 0){
				// Slot i spans x from (i-0.5)/n to (i+0.5)/n of the inner width, so the sample at
				// point ends at the right edge; with maxY 104, min 20 and max 80, a value of 50
				// gives y 52.
				canvas.drawLine((int)((maxX-4)*((i+0.5)-1)/n)+2,(int)((maxY-4)*(1-(float)(temp[point-1]-min)/(max-min)))+2,
			    		(int)((maxX-4)*((i+0.5))/n)+2,(int)((maxY-4)*(1-(float)(temp[point]-min)/(max-min)))+2, p);
				point--;
			}else{
				canvas.drawLine((int)((maxX-4)*((i+0.5)-1)/n)+2,(int)((maxY-4)*(1-(float)(temp[n-1]-min)/(max-min)))+2,
			    		(int)((maxX-4)*((i+0.5))/n)+2,(int)((maxY-4)*(1-(float)(temp[point]-min)/(max-min)))+2, p);
				point = n-1;
			}
		}

	}   
}
