/*
 * TextView that paints a stroked circle behind its text, using the text color captured at
 * construction.
 */
package com.dratemex.healthcare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆形背景的文字(余额显示)
 */
public class CircleView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        // The color is read once, so a later setTextColor does not recolor the ring.
        paint.setColor(getCurrentTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side minus the full stroke width. For example, a 100x80
        // view with a 4px stroke gives 40 - 4 = 36.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // The ring is drawn before super, so the text lands on top of it.
        super.onDraw(canvas);
    }
}
