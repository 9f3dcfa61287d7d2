/*
 * Holds one sprite's frame (position, size, scale, alpha, rotation) and runs one linear tween on
 * it at a time. animation() arms the tween, and update() must then be called with the elapsed
 * milliseconds: it moves value toward the target, writes it into the property that anim_type names
 * and invalidates the view. One-shot tweens snap to their target at the end and either stop or,
 * when a listener is set, enter a completion phase where set_completion waits out the
 * setAfterDelay time before calling complete(). BLINK and SCALEUP_DOWN bounce between their ends
 * until replaced. getRect gives the drawn bounds, grown about the centre by the scale.
 */
package tools;

import android.graphics.Rect;
import android.view.View;

//////////////////////////////////////////////////
// Animator
//////////////////////////////////////////////////
public class Animator {
    /**
     * Top-left corner and unscaled size; getRect enlarges them about the centre by scaleX and
     * scaleY.
     */
    float x, y, width, height;
    private float alpha = 1.0F;
    /**
     * True from animation() until a one-shot tween stops, which with a listener happens only after
     * the completion delay; BLINK and SCALEUP_DOWN never clear it themselves.
     */
    boolean is_anime = false;
    private AnimType anim_type = AnimType.BLANK;
    private float scaleX = 1.0F, scaleY = 1.0F;
    // フレームの値
    private float value, from, to;
    // 全体の時間
    private float total_time, duration;
    // 回転角度
    int rotate;

    /**
     * Set when a tween with a listener has reached its target; while set, update only counts the
     * delay and neither animates nor invalidates.
     */
    private boolean is_completion = false;

    /**
     * Milliseconds to wait after the target is reached before the listener runs; after_delay adds
     * up elapsed frame time toward it.
     */
    private long delay_time = 0L;
    private long after_delay = 0L;
    CanvasSprite.AnimatorListener listener = null;

    /**
     * Grows the rect by half the extra scaled size on each side, e.g. width 100 at scaleX 1.5
     * gives v1x 25, so the rect spans x-25 to x+125, 150 wide and centred on the same point.
     */
    Rect getRect()
    {
        float v1x = width*(scaleX-1.0F)*0.5F, v1y = height*(scaleY-1.0F)*0.5F;
        return new Rect((int)(x-v1x),(int)(y-v1y),(int)(x+width+v1x),(int)(y+height+v1y));
    }
    void setRect(float _x, float _y, float _width, float _height)
    {
        x = _x;
        y = _y;
        width = _width;
        height = _height;
    }
    float getAlpha()
    {
        return alpha;
    }
    void setAlpha(float value)
    {
        alpha = value;
    }

    /**
     * Replaces any running tween; _duration is in seconds. Because delay_time is zeroed here,
     * setAfterDelay must be called after this, not before.
     */
    void animation(AnimType _type, float _from, float _to, float _duration)
    {
        anim_type = _type;
        from = _from;
        to = _to;
        duration = _duration;
        total_time = _duration;
        value = _from;
        is_anime = true;
        // A completion still waiting from the previous tween is dropped, so this tween runs.
        is_completion = false;
        after_delay = 0L;
        delay_time = 0L;
    }
    void clear()
    {
        anim_type = AnimType.BLANK;
        is_anime = false;
        is_completion = false;
    }
    /**
     * value moves by the share of (to - from) that deltaMs is of the duration, and total_time
     * counts the remaining seconds down. Example: 0 to 100 over 0.5 s with 16 ms frames adds 3.2
     * per frame and ends on the 32nd frame.
     */
    void update(View _view, long deltaMs)
    {
        // The completion phase is checked first, so a finished tween does not advance while it
        // waits.
        if (is_completion)
        {
            set_completion(deltaMs);
        }else
        if (is_anime)
        {
            float adder = (to - from) * deltaMs / (duration * 1000.0f);
            value += adder;
            total_time -= 0.001F * (float) deltaMs;
            switch(anim_type) {
                case TRANSLATE_X:
                    // The coordinate is truncated to whole pixels while value keeps the fraction,
                    // so slow tweens still progress.
                    x = (int)value;
                    // On the last frame the property snaps to the exact target, which overshoot or
                    // truncation would miss; without a listener the tween stops at once.
                    if (total_time <= 0.0F) {
                        total_time = 0.0F; duration = 0.0F;
                        x = (int)to;
                        if (listener != null) {
                            is_completion = true;
                        }else
                            is_anime = false;
                    }
                    break;
                case TRANSLATE_Y:
                    y = (int)value;
                    if (total_time <= 0.0F) {
                        total_time = 0.0F; duration = 0.0F;
                        y = (int)to;
                        if (listener != null) {
                            is_completion = true;
                        }else
                            is_anime = false;
                    }
                    break;
                case SCALE:
                    scaleX = value;
                    scaleY = value;
                    if (total_time <= 0.0F) {
                        total_time = 0.0F; duration = 0.0F;
                        scaleX = to;
                        scaleY = to;
                        if (listener != null) {
                            is_completion = true;
                        }else
                            is_anime = false;
                    }
                    break;
                case BLINK:
                    // The clamp is written back to value as well, so overshoot past 0 or 1 does
                    // not build up across frames.
                    if (value > 1.0F)
                        alpha = value = 1.0F;
                    else if (value < 0.0F)
                        alpha = value = 0.0F;
                    else
                        alpha = value;
                    // At each end the direction is reversed and the timer reloaded with the
                    // unchanged duration, so the fade runs back and forth until clear() or a new
                    // animation(); the listener is never reached.
                    if (total_time <= 0.0F) {
                        total_time = 0.0F;
                        alpha = value;
                        alpha = to;
                        is_anime = false;
                        float tmp  = from;
                        from = to; to = tmp;
                        total_time = duration;
                        is_anime = true;
                    }
                    break;
                case SCALE_X:
                    scaleX = value;
                    if (total_time <= 0.0F) {
                        total_time = 0.0F; duration = 0.0F;
                        scaleX = to;
                        if (listener != null) {
                            is_completion = true;
                        }else
                            is_anime = false;
                    }
                    break;
                case SCALE_Y:
                    scaleY = value;
                    if (total_time <= 0.0F) {
                        total_time = 0.0F; duration = 0.0F;
                        scaleY = to;
                        if (listener != null) {
                            is_completion = true;
                        }else
                            is_anime = false;
                    }
                    break;
                case SCALEUP_DOWN:
                    // Same bounce as BLINK but applied to both scale factors, also limited to
                    // 0..1.
                    if (value > 1.0F)
                        scaleX = scaleY = value = 1.0F;
                    else if (value < 0.0F)
                        scaleX = scaleY = value = 0.0F;
                    else
                        scaleX = scaleY = value;
                    if (total_time <= 0.0F) {
                        total_time = 0.0F;
                        scaleX = value;
                        scaleX = to;
                        scaleY = to;
                        is_anime = false;
                        float tmp  = from;
                        from = to; to = tmp;
                        total_time = duration;
                        is_anime = true;
                    }
                    break;
                case ROTATE:
                    rotate = (int)value;
                    if (total_time <= 0.0F) {
                        total_time = 0.0F; duration = 0.0F;
                        rotate = (int)to;
                        if (listener != null) {
                            is_completion = true;
                        }else
                            is_anime = false;
                    }
                    break;
                case ALPHA:
                    if (value > 1.0F)
                        alpha = value = 1.0F;
                    else if (value < 0.0F)
                        alpha = value = 0.0F;
                    else
                        alpha = value;
                    if (total_time <= 0.0F) {
                        total_time = 0.0F; duration = 0.0F;
                        alpha = to;
                        if (listener != null) {
                            is_completion = true;
                        }else
                            is_anime = false;
                    }
                    break;
                default: break;
            }
            // Redraws on every animating frame, including the BLANK default case.
            _view.invalidate();
        }
    }
    /**
     * Applies only to the completion that follows the current animation(), which resets it to
     * zero.
     */
    void setAfterDelay(long _delay)
    {
        delay_time = _delay;
    }

    /**
     * Example: with a 300 ms delay and 16 ms frames, after_delay reaches 304 on the 19th call and
     * complete() runs on the 20th; with no delay it runs on the first update after the target is
     * reached.
     */
    private void set_completion(long deltaMs)
    {
        if (delay_time > 0L && after_delay < delay_time)
        {
            after_delay+=deltaMs;
        }else
        {
            // Flags are cleared before complete() so a listener that starts a new animation() is
            // not undone afterwards.
            is_anime = false;
            is_completion = false;
            listener.complete();
        }
    }
}
