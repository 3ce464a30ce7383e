// Stand-in for AVLoadingIndicatorView (com.wang.avi), a loading-indicator UI library not served here:
// a view that draws a turning arc on a white disc while it is visible.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final long TURN_MS = 1000;

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private long startTime = SystemClock.uptimeMillis();

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * The indicator name and color attributes that the library reads are ignored here; one arc
     * style in fixed colors is always drawn.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(0xFFFFFFFF);
        arcPaint.setColor(0xFF527DA0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void show() {
        startTime = SystemClock.uptimeMillis();
        setAlpha(1f);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        animate().cancel();
        setVisibility(GONE);
    }

    public void smoothToShow() {
        show();
        setAlpha(0f);
        animate().alpha(1f).setDuration(300).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = size / 8f;
        canvas.drawCircle(cx, cy, size / 2f, discPaint);
        arcPaint.setStrokeWidth(stroke);
        float r = size / 2f - stroke * 1.5f;
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        long elapsed = (SystemClock.uptimeMillis() - startTime) % TURN_MS;
        canvas.drawArc(arcBounds, elapsed * 360f / TURN_MS, 270f, false, arcPaint);
        // Drawing stops by itself once the view is hidden, because hidden views are not drawn.
        postInvalidateOnAnimation();
    }
}
