/*
 * Records a finger's strokes as one Path. Touch events extend the path and invalidate the view,
 * and onDraw strokes the path in black, 8 pixels wide. clear resets the path. isEmpty reports
 * whether any point was recorded, and getBitmap renders the view onto a bitmap for upload.
 */
package com.example.administrator.identity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The signing pad: a finger's strokes are drawn as they go. */
public class SignView extends View {

    /**
     * One path holds every stroke; each ACTION_DOWN starts a new subpath within it.
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down starts a new stroke. Every other action, including up and cancel, draws a line to
        // the event's point.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPath.moveTo(event.getX(), event.getY());
        } else {
            mPath.lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true claims the gesture, so the view keeps receiving the move events that
        // follow the down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    public boolean isEmpty() {
        return mPath.isEmpty();
    }

    public void clear() {
        mPath.reset();
        invalidate();
    }

    /** The signature on a white ground. */
    public Bitmap getBitmap() {
        // Before layout the size is 0, which createBitmap rejects, so at least 1x1 is used.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // draw() runs the view's background and onDraw onto this canvas instead of the screen.
        draw(canvas);
        return bitmap;
    }
}
