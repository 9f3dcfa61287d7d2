/*
 * Scrolls one line of text from right to left across the view in a loop, like a ticker. init
 * measures the text, works out start and end positions in pixels and starts a TimeAnimator whose
 * listener moves position_x linearly each frame and invalidates; onDraw paints the text there.
 * When the period runs out the text jumps back to the start. Detaching cancels the animator and
 * reattaching starts a new one, provided init has run.
 */
package tools;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class AutoScrollView extends View {
    String value = "";
    float position_x = 0.0F, from = 0.0F, to = 0.0F;
    long total_time = 0L, duration = 0L;
    DisplayMetrics metrics;
    int fontsize = 10;
    Paint mPaint = new Paint();
    TimeAnimator mTimer = null;

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * _section and the measured text width are taken in density units and multiplied by the
     * density, and _timesec is one pass in seconds. Example: density 2, _section 320 and a
     * 200-unit text give from 640 and to -400, so the text enters at x 640 and leaves fully past
     * the left edge.
     */
    public void init(String _text, float _timesec, int _fontsize, int _color, int _section)
    {
        metrics = getResources().getDisplayMetrics();
        fontsize = _fontsize;
        Paint p = new Paint();
        p.setTextSize(fontsize);
        int width = (int)p.measureText(_text);
        duration = (long)(_timesec*1000.0F);
        value = _text;
        from = _section*metrics.density;
        to = -(float)width*metrics.density;
        position_x = _section*metrics.density;
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextSize(fontsize*metrics.density);
        mPaint.setColor(_color);
        StartTimer();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before init has given the text and metrics.
        if (metrics == null) {
            return;
        }
        canvas.save();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawText(value, position_x, (fontsize-1)*metrics.density, mPaint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the animator again that a detach cancelled, once init has run.
        if (metrics != null && mTimer == null) {
            StartTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        StopTimer();
        super.onDetachedFromWindow();
    }

    // ---------------------------------------
    //   Timer
    // ---------------------------------------
    protected void StartTimer()
    {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new TimeAnimator();
        mTimer.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                if (deltaTime>0L)
                {
                    // total_time starts at 0, so the first frame resets position_x to from and
                    // loads a full period; later frames move by deltaTime/duration of the span,
                    // e.g. a 1040 px span over 5000 ms moves about 3.3 px per 16 ms frame.
                    total_time -= deltaTime;
                    if (total_time <= 0L) {
                        total_time = duration;
                        position_x = from;
                    }else {
                        float adder = (to - from) * (float) deltaTime / (float) duration;
                        position_x += adder;
                    }
                    invalidate();
                }
            }
        });
        mTimer.start();
    }
    protected void StopTimer()
    {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
