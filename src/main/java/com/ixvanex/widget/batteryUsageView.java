/*
 * Draws a battery icon scaled to the view's padded area: a white body and a narrower white cap,
 * both hollowed out in the app's background color, then a fill rising from the bottom of the body
 * in the color set by setColor. The fill height follows usage, and setColor and setUsage each
 * trigger a redraw.
 */
package com.ixvanex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvanex.cputemp.R;

public class batteryUsageView extends View {

    public Paint p;
    int color=Color.WHITE;
    int usage = 1;
    public batteryUsageView(Context context) {
        super(context);
        init(null, 0);
    }

    public batteryUsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public batteryUsageView(Context context, AttributeSet attrs, int defStyle) {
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

       
        // White outer shapes: the body spans the middle two thirds of the width below the top
        // tenth, and the cap spans the middle third from the very top.
        p.setColor(Color.WHITE);
        canvas.drawRect(((width/6)+paddingLeft), ((height/10)+paddingTop), (width+paddingLeft-(width/6)),
        		height+paddingTop, p);
        canvas.drawRect(((width/3)+paddingLeft), (paddingTop), (width+paddingLeft-(width/3)),
        		height+paddingTop, p);
        

        // Background-colored interiors leave a white outline one twentieth of the width and height
        // thick.
        p.setColor(getResources().getColor(R.color.background));
        canvas.drawRect(((width/6)+paddingLeft+(width/20)), ((height/10)+paddingTop+(height/20)), (width+paddingLeft-(width/6)-(width/20)),
        		(height+paddingTop-(height/20)), p);
        canvas.drawRect(((width/3)+paddingLeft+(width/20)), ((height/20)+paddingTop), (width+paddingLeft-(width/3)-(width/20)),
        		((height/10)+paddingTop+(height/20)), p);
        

        p.setColor(color);
        // Each usage unit raises the fill by 0.9% of the height, while the interior is 0.8 of the
        // height tall; with height 200 and usage 50 the fill top is 190-90=100, below the interior
        // top at 30. From about usage 89 the fill would pass that top, so the else branch fills
        // the whole interior instead.
        if((paddingTop+height-(height/20)-(usage*height*9/1000))>((height/10)+paddingTop+(height/20))){
        canvas.drawRect(((width/6)+paddingLeft+(width/20)), (paddingTop+height-(height/20)-(usage*height*9/1000)), (width+paddingLeft-(width/6)-(width/20)),
        		(height+paddingTop-(height/20)), p);
        }else{
        	 canvas.drawRect(((width/6)+paddingLeft+(width/20)), ((height/10)+paddingTop+(height/20)), (width+paddingLeft-(width/6)-(width/20)),
             		(height+paddingTop-(height/20)), p);
        	 // Above 94 the cap's interior column is filled as well, so the cap shows as full.
        	 if(usage>94){
        		canvas.drawRect(((width/3)+paddingLeft+(width/20)), ((height/20)+paddingTop), (width+paddingLeft-(width/3)-(width/20)),
        		          		(height+paddingTop-(height/20)), p);
        	 }
        }
        
    }
    public void setColor(int color){
    	this.color = color;
    	invalidate();
    }
    
    public void setUsage(int usage){
    	this.usage = usage;
    	invalidate();
    }
}
