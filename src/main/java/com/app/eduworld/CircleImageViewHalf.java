/*
 * Masks the image to the largest circle centred in the view, and recomputes the clip on every draw
 * so it follows size changes.
 */
package com.app.eduworld;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture inside a circle (the profile picture).
 */
public class CircleImageViewHalf extends ImageView {

    Path circle = new Path();

    public CircleImageViewHalf(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // For a 200 by 100 view this gives centre (100, 50) and radius 50.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
