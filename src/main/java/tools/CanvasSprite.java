/*
 * Holds one sprite tied to a View, either a bitmap or a text string, and keeps its position, size,
 * rotation and alpha inside an Animator that a TimeAnimator ticks on every animation frame.
 * Constructors and SetSprite decode the bitmap and seed the animator's rect. The Animation* and
 * SetAnim* methods queue an animation on the animator and start the timer when needed, and the
 * Get* methods read the current animated values back. The flip methods chain two half animations
 * through the animator's listener and swap the shown bitmap between src_image and back_image at
 * the midpoint, while SetPause and Detach stop the timer.
 */
package tools;

import android.animation.TimeAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.StaticLayout;
import android.view.View;

public class CanvasSprite {
    private View view;
    /**
     * Bitmap currently shown; the flip callbacks swap it between src_image and back_image, and
     * SetImage replaces it.
     */
    Bitmap image;
    /**
     * Front face, set by SetSprite and put back by AnimationReverseFlip.
     */
    private Bitmap src_image = null;
    /**
     * Back face, decoded only when a back drawable id above -1 is given; AnimationFlip swaps it
     * in.
     */
    private Bitmap back_image = null;
    public boolean is_locked = false;
    public boolean is_rotate = false;
    public boolean intractive = false;
    public boolean is_pushed = false;
    public boolean visible = true;
    public int tag_index = -1;
    public StaticLayout staticlayout = null;
    private String text = "";
    private int textSize;
    private int textColor;
    private CanvasSpriteType sprite_type;
    /**
     * Holds the live rect, rotation and alpha and runs queued animations; every getter and
     * animation method goes through it, so it must exist before they are called.
     */
    private Animator animator;
    /**
     * Milliseconds waited so far against the start delay of the current StartAnimation run.
     */
    private long start_delay = 0;
    private boolean is_pause = false;
    public String filename;
    /**
     * Timer whose ticks drive animator.update; null until StartAnimation runs and again after a
     * pause.
     */
    private TimeAnimator mAnim;

    /**
     * Creates neither view nor animator, so a SetSprite call must come before any method that uses
     * them.
     */
    public CanvasSprite() {
        sprite_type = CanvasSpriteType.Image;
    }

    public CanvasSprite(View _view, int drawable, float x, float y) {
        SetSprite(_view, drawable, -1, (int) x, (int) y);
        sprite_type = CanvasSpriteType.Image;
    }

    public CanvasSprite(View _view, int drawable, float x, float y, float width, float height) {
        SetSprite(_view, drawable, -1, new Rect((int) x, (int) y, (int) (x + width), (int) (y + height)));
        sprite_type = CanvasSpriteType.Image;
    }

    public CanvasSprite(View _view, int drawable, int backdrawable, float x, float y) {
        SetSprite(_view, drawable, backdrawable, (int) x, (int) y);
        sprite_type = CanvasSpriteType.Image;
    }

    public CanvasSprite(View _view, int drawable, Rect rect) {
        SetSprite(_view, drawable, -1, rect);
        sprite_type = CanvasSpriteType.Image;
    }

    public CanvasSprite(View _view, Bitmap bitmap, float x, float y, float width, float height) {
        SetSprite(_view, bitmap, new Rect((int) x, (int) y, (int) (x + width), (int) (y + height)));
        sprite_type = CanvasSpriteType.Image;
    }

    CanvasSprite(View _view, String _text, int _size, int _color, float x, float y) {
        this.view = _view;
        text = _text;
        textSize = _size;
        textColor = _color;
        animator = new Animator();
        // The box is textSize wide per character and textSize high, starting half a textSize below
        // y. For x=10, y=20, size 40 and "abc": left 10, top 40, right 130, bottom 80, so the
        // animator gets 10, 40 with 120 by 40.
        Rect rect = new Rect((int) x, (int) y + (int) (this.textSize * 0.5f), (int) (this.textSize * this.text.length() + x), (int) ((int) (this.textSize * 1.5f) + y));
        animator.setRect((int) rect.left, (int) rect.top, rect.width(), rect.height());
        sprite_type = CanvasSpriteType.Text;
    }

    /**
     * Same box as the plain text constructor, plus a prepared StaticLayout kept in the public
     * field.
     */
    CanvasSprite(View _view, String _text, int _size, int _color, float x, float y, StaticLayout _staticlayout) {
        this.view = _view;
        text = _text;
        textSize = _size;
        textColor = _color;
        animator = new Animator();
        Rect rect = new Rect((int) x, (int) y + (int) (this.textSize * 0.5f), (int) (this.textSize * this.text.length() + x), (int) ((int) (this.textSize * 1.5f) + y));
        animator.setRect((int) rect.left, (int) rect.top, rect.width(), rect.height());
        sprite_type = CanvasSpriteType.Text;
        staticlayout = _staticlayout;
    }

    /**
     * Pausing cancels and discards the timer and records the pause only if a timer existed;
     * resuming restarts it through StartAnimation with no delay, so any unfinished start delay is
     * dropped.
     */
    public void SetPause(boolean flg) {
        if (flg == false) {
            if (is_pause == true) {
                StartAnimation();
                is_pause = false;
            }
        } else {
            if (mAnim != null) {
                mAnim.cancel();
                mAnim = null;
                is_pause = true;
            }
        }
    }

    public void StartAnimation() {
        StartAnimation(0);
    }

    public void StartAnimation(float _delay) {
        // The delay arrives in seconds; 0.5 becomes 500 ms.
        final long delay = (long) (1000f * _delay);
        // Reset so that every run waits its full delay again.
        start_delay = 0;
        // One timer per sprite: the previous one is cancelled before a new one replaces it.
        if (mAnim != null) {
            mAnim.cancel();
        }
        // Pushes a zero-time update before the timer's first tick.
        if (animator != null && animator.is_anime == true) {
            animator.update(view, 0);
        }
        mAnim = new TimeAnimator();
        mAnim.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime,
                                     long deltaTime) {
                if (animator != null && animator.is_anime == true) {
                    // Negative frame times are clamped so neither the delay count nor the animator
                    // steps backwards.
                    if (deltaTime < 0) deltaTime = 0;
                    // Ticks are spent counting the delay until it reaches the target. With a 500
                    // ms delay and 16 ms frames, the count reaches 512 on the 32nd tick and the
                    // animator first moves on the 33rd.
                    if (delay > 0 && start_delay < delay) {
                        start_delay += deltaTime;
                    } else {
                        animator.update(view, deltaTime);
                    }
                }
            }
        });
        mAnim.start();
    }

    /**
     * Stops the timer and drops the sprite's bitmap references without recycling the bitmaps.
     */
    public void Detach() {
        if (mAnim != null) {
            mAnim.cancel();
        }
        if (image != null) {
            image = null;
        }
        if (src_image != null) {
            src_image = null;
        }
        if (back_image != null) {
            back_image = null;
        }
    }

    /**
     * Decodes both faces downsampled toward the rect's size and seeds the animator with that rect;
     * a backdrawable of -1 means no back face.
     */
    public void SetSprite(View _view, int drawable,int backdrawable, Rect _rect) {
        this.view = _view;
        image = decodeSampledBitmapFromResource(view.getResources(), drawable, _rect.width(),_rect.height());
        src_image = image;
        if ( backdrawable > -1 ){
            back_image = decodeSampledBitmapFromResource(view.getResources(), backdrawable, _rect.width(),_rect.height());
        }
        animator = new Animator();
        animator.setRect((int) _rect.left, (int) _rect.top, (int)_rect.width(),(int) _rect.height());
    }

    /**
     * Uses the given bitmap as is for the front face and leaves back_image unchanged.
     */
    public void SetSprite(View _view, Bitmap bitmap, Rect _rect) {
        this.view = _view;
        image = bitmap;
        src_image = image;
        animator = new Animator();
        animator.setRect((int) _rect.left, (int) _rect.top, (int)_rect.width(),(int) _rect.height());
    }


    /**
     * Decodes at full resolution and takes the sprite's size from the bitmap's own width and
     * height.
     */
    public void SetSprite(View _view, int drawable, int backdrawable, int _x, int _y) {
        this.view = _view;
        image = BitmapFactory.decodeResource(view.getResources(), drawable);
        src_image = image;
        if( backdrawable > -1 ){
            back_image = BitmapFactory.decodeResource(view.getResources(), backdrawable);
        }
        animator = new Animator();
        animator.setRect(_x, _y, image.getWidth(), image.getHeight());
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, reads only the image dimensions
     * into options, and the second decodes the pixels at the chosen power-of-two sample size.
     */
    private Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Doubles the sample size while both halved dimensions divided by it still exceed the request,
     * so the decoded image stays larger than requested on both axes. For a 2000x1000 image and a
     * 300x200 rect, the halves are 1000 and 500; the size goes 1, 2, 4, then stops because
     * 500/4=125 is not above 200, and it decodes at 500x250. An image no larger than the request
     * gets 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The first half scales X from→to. Its completion callback shows back_image, removes itself so
     * the second half does not trigger it again, and scales back to→from. The timer is started
     * only when none exists.
     */
    public void AnimationFlip(final float from, final float to, final float duration) {
        if (mAnim == null) {
            StartAnimation();
        }
        animator.listener = new AnimatorListener() {
            @Override
            public void complete() {
                image = back_image;
                animator.listener = null;
                animator.animation(AnimType.SCALE_X, to, from, duration);
            }
        };
        animator.animation(AnimType.SCALE_X, from, to, duration);
    }

    /**
     * Mirror of AnimationFlip that swaps src_image back in at the midpoint.
     */
    public void AnimationReverseFlip(final float from, final float to, final float duration){
        if( mAnim == null ){
            StartAnimation();
        }
        animator.listener = new AnimatorListener() {
            @Override
            public void complete() {
                image = src_image;
                animator.listener = null;
                animator.animation(AnimType.SCALE_X, to, from, duration);
            }
        };
        animator.animation(AnimType.SCALE_X, from, to, duration);
    }

    /**
     * Pulses the scale from 1 to 1.5 and back, 0.2 per leg, chained through the listener the same
     * way.
     */
    public void AnimationScaleup(){
        if( mAnim == null ){
            StartAnimation();
        }
        animator.listener = new AnimatorListener() {
            @Override
            public void complete() {
                animator.listener = null;
                animator.animation(AnimType.SCALE, 1.5f, 1f, 0.2f);
            }
        };
        animator.animation(AnimType.SCALE, 1f, 1.5f, 0.2f);
    }

    public void SetListener(AnimatorListener _listener) {
        animator.listener = _listener;
    }

    /**
     * after_delay is given in seconds and passed on in milliseconds, so 0.25 becomes 250.
     */
    public void SetListener(AnimatorListener _listener,float after_delay) {
        animator.listener = _listener;
        animator.setAfterDelay((long)(1000f*after_delay));
    }

    /**
     * Only queues the animation on the animator; nothing moves until a timer is running.
     */
    public void SetAnimation(AnimType _type, float _from, float _to, float _duration) {
        animator.animation(_type, _from, _to, _duration);
    }

    public Rect GetRect() {
        return animator.getRect();
    }

    public float GetX() {
        return animator.x;
    }

    public float GetY() {
        return animator.y;
    }

    public float GetWidth() {
        return animator.width;
    }

    public float GetHeight() {
        return animator.height;
    }

    public float GetRotate(){
        return animator.rotate;
    }

    public float GetAlpha() {
        return animator.getAlpha();
    }

    public void SetAlpha(float value) {
        animator.setAlpha(value);
    }

    public void ClearAnime() {
        animator.clear();
    }

    public void SetWidth(float value) {
        animator.width = value;
    }

    public interface AnimatorListener {
        void complete();
    }

    public void SetText(String _text) {
        text = _text;
    }

    public int GetTextSize() {
        return textSize;
    }

    public int GetTextColor() {
        return textColor;
    }

    public String GetText() {
        return text;
    }

    public void SetType(CanvasSpriteType _type){
        sprite_type = _type;
    }

    /**
     * Looks the resource id up in the shared ImageCache; on a miss, decodes it downsampled to the
     * sprite's current animated size and caches it. The key is only the id, so later sprites reuse
     * the first decoded size. Invalidates the view to force a redraw.
     */
    public void SetImage(int drawable){
        Bitmap bitmap = ImageCache.GetCache(drawable);
        if( bitmap != null ){
            image = bitmap;
        }else{
            image = decodeSampledBitmapFromResource(view.getResources(), drawable, (int)animator.width,(int)animator.height);
            ImageCache.SetCache(drawable,image);
        }
        view.invalidate();
    }

    /**
     * Unlike SetImage, this does not invalidate the view.
     */
    public void SetImageBitmap( Bitmap bitmap){
        image = bitmap;
    }

    public CanvasSpriteType GetType(){
        return sprite_type;
    }

    public void SetAnimToX(float _add,float _duration){
        this.SetAnimToX(_add,_duration,0);
    }

    /**
     * Moves from the current X to X plus _add and replaces any running timer; _delay is in
     * seconds.
     */
    public void SetAnimToX(float _add,float _duration,float _delay){
        this.SetAnimation(AnimType.TRANSLATE_X, GetX(), GetX() + _add, _duration);
        this.StartAnimation(_delay);
    }

    public void SetAnimFromX(float _add,float _duration){
        this.SetAnimFromX(_add,_duration,0);
    }

    /**
     * Starts _add away from the current X and ends at it; with X 100 and _add -50 it runs from 50
     * to 100.
     */
    public void SetAnimFromX(float _add,float _duration,float _delay){
        this.SetAnimation(AnimType.TRANSLATE_X, GetX()+_add, GetX(), _duration);
        this.StartAnimation(_delay);
    }

    public void SetRect(Rect rect){
        animator.setRect(rect.left,rect.top,rect.width(),rect.height());
    }

    /**
     * Turns width and height into right and bottom for the Rect overload, which turns them back;
     * each value is truncated to int, so x 1.5 with width 2.6 gives left 1 and width 3.
     */
    public void SetRect(float x,float y,float width,float height){
        SetRect(new Rect((int)x,(int)y,(int)(x+width),(int)(y+height)));
    }
}
