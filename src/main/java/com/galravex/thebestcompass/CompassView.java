/*
 * Draws the compass image rotated by the negated heading that MainActivity stores, caching the
 * image and its bounds in that activity on the first draw.
 */
package com.galravex.thebestcompass;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class CompassView extends ImageView {

	final MainActivity activity;
	
	public CompassView(MainActivity _activity, Context context) {
		
		super(context);
		activity = _activity;
		
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
            
        // 设置指南针的图片边框
		if (activity.compassDrawable == null)
		{
            // Bounds come from the view size at the first draw only; later size changes keep the
            // first bounds.
            activity.compassDrawable = getDrawable();
            activity.compassDrawable.setBounds(0, 0, getWidth(), getHeight());
		}

        // 设置旋转中心和角度
        canvas.save();
        // Rotates around the view centre against the heading, so at azimuth 90 the canvas turns
        // 90° counterclockwise; super.onDraw is not called, so only this rotated drawing appears.
        canvas.rotate(-activity.azimuth, getWidth()/2, getHeight()/2);

        // 绘制指南针
        activity.compassDrawable.draw(canvas);
        canvas.restore();
	}
}
