/*
 * Base for full-screen game views that lay out CanvasSprite objects in a fixed 640 by 1136 space
 * scaled to the display width. Subclasses fill sprites, call StartTimer so Update gets each
 * frame's elapsed milliseconds, and override Touched and TouchedUp, which the touch handlers call
 * for the topmost interactive sprite under the finger. onDraw paints sprites in list order, so
 * later ones lie on top and are hit first. A local broadcast receiver pauses and resumes sprites
 * and timer, and Notify, RemoveAd and the fade helpers send commands on the game_activity action.
 * SetActivity must run before anything that uses activity.
 */
package tools;

import android.animation.TimeAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public  class BaseView extends View
{
    // 基準画面サイズ
    private int base_width = 640, base_height = 1136;

    /**
     * Display height in pixels, not base units; getEnableContentHeight converts it.
     */
    protected int app_height = base_height;

    Paint mPaint = new Paint();
    /**
     * Horizontal offset in screen pixels, added to the origin that touch points are measured from.
     */
    float g_vx = 0.0F;
    /**
     * Half-transparent black drawn only over the sprite's own pixels, darkening a pressed sprite
     * while its transparent area stays clear.
     */
    ColorFilter pushed_filter = new PorterDuffColorFilter(Color.argb(0x80, 0x00, 0x00, 0x00), PorterDuff.Mode.SRC_ATOP);

    // インスタンス変数
    protected ArrayList<CanvasSprite> sprites = new ArrayList<CanvasSprite>();
    protected Activity activity;
    // 拡大率
    protected float mPer = 1.0F;

    /**
     * The command extra selects the action and the paused extra gives the state applied to every
     * sprite and to this view's timer.
     */
    private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("command");
            switch (command) {
                case "backkey_touch":
                    BackKeyTouch();
                    // 続けて一時停止状態を反映する
                case "background":
                    boolean flg = intent.getBooleanExtra("paused",false);
                    for (CanvasSprite sprite : sprites) {
                        sprite.SetPause(flg);
                    }
                    SetPause(flg);
                    break;
                default:
                    break;
            }
        }
    };

    // コンストラクター
    public BaseView(Context context) {
        super(context); create(context);
    }
    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);create(context);
    }
    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);create(context);
    }
    /**
     * mPer is display width over 640, so one base unit is mPer pixels; a 1080-pixel-wide display
     * gives 1.6875 and base x 320 lands at pixel 540.
     */
    private void create(Context context)
    {
        LocalBroadcastManager.getInstance(context).registerReceiver(mCommandRecivier, new IntentFilter("baseview"));
        mPer  = Util.getDisplaySize(context).x / (float)base_width;
        app_height  = Util.getDisplaySize(context).y;
    }

    /////////////////////////////////////////////////
    //    描画系
    /////////////////////////////////////////////////
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        canvas.drawColor(Color.TRANSPARENT);
        // From here on all drawing uses base coordinates.
        canvas.scale(mPer,mPer);
        canvas.translate(0, 0);
        // 各スプライトをコンテキストの変換を適用し描画
        for (CanvasSprite sprite : sprites) {
            if (sprite.visible)
            {
                Rect r_draw = sprite.GetRect();
                // Sprite alpha 0..1 becomes paint alpha 0..255; one paint draws every sprite, so
                // alpha and filter are set again for each.
                mPaint.setAlpha((int) (sprite.GetAlpha() * 255.0F));
                if (sprite.intractive && sprite.is_pushed) {
                    mPaint.setColorFilter(pushed_filter);
                } else {
                    mPaint.setColorFilter(null);
                }
                // Rotated sprites turn about their centre and draw only their bitmap; text is not
                // drawn on this path.
                if (sprite.is_rotate) {
                    canvas.save();
                    canvas.rotate(sprite.GetRotate(), sprite.GetX() + (sprite.GetWidth() / 2.0F), sprite.GetY() + (sprite.GetHeight() / 2.0F));
                    if (sprite.image != null)
                        canvas.drawBitmap(sprite.image, null, r_draw, mPaint);
                    canvas.restore();
                }else {
                    if (sprite.GetType()==CanvasSpriteType.Text)
                    {
                        // Without a StaticLayout the text is a single line whose baseline sits at
                        // the sprite's y.
                        if (sprite.staticlayout==null)
                        {
                            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                            mPaint.setTextSize(sprite.GetTextSize());
                            mPaint.setColor(sprite.GetTextColor());
                            // setColor replaced the alpha, so the sprite's alpha is applied again.
                            mPaint.setAlpha((int) (sprite.GetAlpha() * Color.alpha(sprite.GetTextColor())));
                            canvas.drawText(sprite.GetText(), sprite.GetX(), sprite.GetY(), mPaint);
                        }else{
                            canvas.save();
                            // A StaticLayout draws from its own origin, so the canvas is moved to
                            // the sprite's corner and restored afterwards.
                            canvas.translate(sprite.GetX(), sprite.GetY());
                            TextPaint paint = sprite.staticlayout.getPaint();
                            paint.setStyle(Paint.Style.FILL_AND_STROKE);
                            paint.setAntiAlias(true);
                            paint.setTextSize(sprite.GetTextSize());
                            paint.setColor(sprite.GetTextColor());
                            // The layout's paint is set again each frame with the combined alpha,
                            // e.g. sprite alpha 0.5 on an opaque colour gives 127.
                            paint.setAlpha((int) (sprite.GetAlpha() * Color.alpha(sprite.GetTextColor())));
                            sprite.staticlayout.draw(canvas);
                            canvas.restore();
                        }
                    }else
                    {
                        if (sprite.image!=null) {
                            canvas.drawBitmap(sprite.image, null, r_draw, mPaint);
                        }
                    }
                }
            }
        }
        canvas.restore();
    }
    /////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////
    //   ライフサイクル用メソッド
    /////////////////////////////////////////////
    @Override
    protected  void onDetachedFromWindow()
    {
        // Releases sprite resources, the sound and the timer; the receiver is unregistered through
        // activity, so SetActivity must have been called.
        releaseBitmap();
        stop_se();
        if (mTimer != null) {
            mTimer.cancel();
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mCommandRecivier);
        super.onDetachedFromWindow();
    }
    private void releaseBitmap()
    {
        for (CanvasSprite sprite : sprites)
        {
            sprite.Detach();
        }
    }
    /////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////
   //    共通サブルーチン
   /////////////////////////////////////////////
    private Point getCurrentPoint()
    {
        // Base-unit x of the touch origin: half the width beyond 640 base units plus g_vx in base
        // units. With the view as wide as the display and g_vx 0 it is 0, so a touch at pixel 540
        // on a 1080-wide display maps to base x 320.
        int left = (int)(((float)getWidth()/mPer- (float)base_width)*0.5F+g_vx/mPer);
        return new Point(left,0);
    }
    /////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////
    //    メッセージ送信
    /////////////////////////////////////////////////
    MediaPlayer player = null;
    protected  void play_se(int res)
    {
        play_se(res,null);
    }
    /**
     * Releases the player and clears the reference, so the next play_se() creates a new player.
     */
    protected void stop_se()
    {
        if (player!=null)
        {
            player.stop();
            player.release();
            player = null;
        }
    }
    /**
     * One MediaPlayer is reused, so a new sound resets it and cuts off one still playing. The
     * resource id becomes an android.resource URI for the app's package and is prepared
     * synchronously before start; if loading throws IOException it is only printed and nothing
     * plays.
     */
    protected  void play_se(int res, MediaPlayer.OnCompletionListener listener)
    {
        try {
            if (player == null)
            {
                player = new MediaPlayer();
            }else
            {
                player.reset();
            }
            Uri mediaUri = Uri.parse("android.resource://" + activity.getPackageName() + "/" + res);
            player.setDataSource(activity, mediaUri);
            player.prepare();
            player.setOnCompletionListener(listener);
            player.start();
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    /**
     * Stops any sound, then sends scene as the command on game_activity; with fade the broadcast
     * waits until the white cover from DisappearFrontend is fully opaque, otherwise it goes at
     * once.
     */
    protected void Notify(String scene, boolean fade)
    {
        stop_se();
        final Intent intent = new Intent("game_activity");
        intent.putExtra("command", scene);
        if (fade) {
            DisappearFrontend(intent);
        }else
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
    protected  void RemoveAd()
    {
        final Intent intent = new Intent("game_activity");
        intent.putExtra("command", "RemoveAd");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
    /**
     * A 16 by 16 white bitmap stretched over the whole 640 by 1136 base area fades from opaque to
     * clear in 0.5 s, then its listener removes it from sprites. Added last, it covers every
     * sprite added before it.
     */
    protected void AppearFrontend()
    {
        final Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        final CanvasSprite sprite = new CanvasSprite(this,bmp,0.0F,0.0F,(float)base_width,(float)base_height);
        sprite.SetAnimation(AnimType.ALPHA, 1.0F, 0.0F, 0.5F);
        sprite.SetListener(new CanvasSprite.AnimatorListener() {
            @Override
            public void complete() {
                sprites.remove(sprite);
            }
        });
        sprites.add(sprite);
        sprite.StartAnimation();
    }
    /**
     * The white cover fades from clear to opaque in 0.5 s and stays in sprites. With a null intent
     * no listener is set, so the tween just stops at full white.
     */
    protected void DisappearFrontend(final Intent intent)
    {
        final Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        final CanvasSprite sprite = new CanvasSprite(this,bmp,0.0F,0.0F,(float)base_width,(float)base_height);
        sprite.SetAnimation(AnimType.ALPHA, 0.0F, 1.0F, 0.5F);
        if (intent!=null) {
            sprite.SetListener(new CanvasSprite.AnimatorListener() {
                @Override
                public void complete() {
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            });
        }
        sprites.add(sprite);
        sprite.StartAnimation();
        invalidate();
    }
    protected  void SetActivity(Activity _activity)
    {
        activity = _activity;
    }
    ///////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////
    //    画像用サブルーチン
    /////////////////////////////////////////////
    protected int getEnableContentHeight()
    {
        // Converts app_height to base units, e.g. 1920 pixels on a 1080-wide display gives 1137.
        return (int)((float)app_height*640.0F/Util.getDisplaySize(activity).x);
    }
    protected int getCenterLeftMargin(float width)
    {
        // Left offset that centres a width within 640 base units; a width above 640 gives a
        // negative margin.
        return (int)((float)(base_width-width)*0.5F);
    }
    private float _base_left = 0.0F, _base_top = 0.0F, _base_per= 1.0F;
    /**
     * Sets the transform that later Sprite and Text factories apply until EndPerRect: content
     * designed for content_height is shrunk to fit enable_height and centred horizontally. A ratio
     * below 0 or above 1 becomes 1, so content is never enlarged. Example: enable 900 with content
     * 640 by 1136 gives about 0.792, a scaled width near 507 and a left offset of 66.
     */
    protected void BeginPerRect(float start_top,float enable_height, float content_width ,float content_height)
    {
        float r_per = enable_height/content_height;
        if (r_per<0.0F || r_per>1.0F) r_per = 1.0F;
        _base_left = getCenterLeftMargin(content_width*r_per);
        _base_top = start_top;
        _base_per = r_per;
    }
    protected void EndPerRect()
    {
        // Returns to the identity transform so sprites made later keep their own coordinates.
        _base_left = _base_top = 0.0F; _base_per= 1.0F;
    }
    protected Rect PerRect(float left, float top, float width, float height)
    {
        // Each term is truncated on its own, so right and bottom come from the truncated offsets
        // plus the scaled size, not from a scaled right edge.
        return new Rect((int)_base_left+(int)(_base_per*left),
                        (int)_base_top+(int)(_base_per*top),
                        (int)(_base_per*width)+(int)_base_left+(int)(_base_per*left),
                        (int)(_base_per*height)+(int)_base_top+(int)(_base_per*top));
    }
    /**
     * Replaces the sprite's rect with its image under the current per-rect transform.
     */
    protected void SetPerRect(CanvasSprite sprite)
    {
        Rect r = sprite.GetRect();
        sprite.SetRect(PerRect((float)r.left,(float)r.top,(float)r.width(),(float)r.height()));
    }
    protected CanvasSprite Sprite(int drawable,float left, float top)
    {
        CanvasSprite sprite =  new CanvasSprite(this,drawable,left,top);
        SetPerRect(sprite);
        return sprite;
    }
    protected CanvasSprite Sprite(int drawable,float left, float top, float width, float height)
    {
        CanvasSprite sprite =  new CanvasSprite(this,drawable,left,top,width,height);
        SetPerRect(sprite);
        return sprite;
    }
    protected CanvasSprite Sprite(int drawable,Rect r)
    {
        CanvasSprite sprite =  new CanvasSprite(this,drawable,(float)r.left,(float)r.top,(float)r.width(),(float)r.height());
        SetPerRect(sprite);
        return sprite;
    }
    protected CanvasSprite Text(String text, int font_size,int color,float left, float top)
    {
        // The font size is scaled by the same ratio as the rect, so text keeps its size relative
        // to the shrunk layout.
        CanvasSprite sprite =  new CanvasSprite(this,text,(int)((float)font_size*_base_per),color,left,top);
        SetPerRect(sprite);
        return sprite;
    }
    protected CanvasSprite Text(String text, int font_size,int color,float left, float top, StaticLayout layout)
    {
        CanvasSprite sprite =  new CanvasSprite(this,text,(int)((float)font_size*_base_per),color,left,top,layout);
        SetPerRect(sprite);
        return sprite;
    }
    protected CanvasSprite Sprite(Bitmap bitmap,float left, float top, float width, float height)
    {
        CanvasSprite sprite =  new CanvasSprite(this,bitmap,left,top,width,height);
        SetPerRect(sprite);
        return sprite;
    }
    /////////////////////////////////////////////////////////////////////////////

    // ---------------------------------------
    //   Timer
    // ---------------------------------------
    TimeAnimator mTimer = null;
    /**
     * A running animator is cancelled first, so repeated calls never leave two of them driving
     * Update; frames with zero delta are skipped.
     */
    protected void StartTimer()
    {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new TimeAnimator();
        mTimer.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                if (deltaTime>0L) {
                    Update(deltaTime);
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
    /**
     * Hook for subclasses, called once per frame with the elapsed milliseconds while the timer
     * runs.
     */
    protected void Update(long deltaTime)
    {
    }

    // -----------------------------------------
    // タッチ無効フラグ
    // -----------------------------------------
    private boolean is_locked = false;
    /**
     * While locked, new presses are ignored, but release and other events are still handled.
     */
    protected void TouchLocked(boolean flg)
    {
        is_locked = flg;
    }

    ///////////////////////////////////////////////////////////////////////////
    //  タッチイベント
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer index bits; pointer down and up, move and cancel all fall to
        // the default branch.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                if(!is_locked) check_touched(event);
                break;
            case MotionEvent.ACTION_UP:
                check_touched_up(event);
                break;
            default:
                check_touched_other(event);
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }
    /**
     * Walks sprites from the top, passing over locked and non-interactive ones; the first whose
     * rect holds the point gets Touched, so at most one sprite reacts. Only Button sprites are
     * marked pushed, which drives the dark filter and check_touched_up.
     */
    private void check_touched(MotionEvent event)
    {
        for (CanvasSprite sprite : Reversed.reversed(sprites))
        {
            if (!sprite.is_locked) {
                if (sprite.intractive) {
                    Rect r = sprite.GetRect();
                    // The touch is converted from pixels to base units and shifted by the origin
                    // before the test.
                    if (r.contains((int)((float)event.getX()/mPer)-getCurrentPoint().x,(int)((float)event.getY()/mPer)-getCurrentPoint().y))
                    {
                        Touched(sprite);
                        if (sprite.GetType()==CanvasSpriteType.Button) {
                            sprite.is_pushed = true;
                            invalidate();
                        }
                        break;
                    }
                }
            }
        }
    }
    /**
     * Clears pressed state from the top down and stops at the first sprite of any kind whose rect
     * holds the point; that sprite and those below keep theirs, so sliding off a button releases
     * it.
     */
    private void check_touched_other(MotionEvent event)
    {
        for (CanvasSprite sprite : Reversed.reversed(sprites))
        {
            Rect r = sprite.GetRect();
            if (r.contains((int)((float)event.getX()/mPer)-getCurrentPoint().x, (int)((float)event.getY()/mPer)-getCurrentPoint().y)) break;
            sprite.is_pushed = false;
            invalidate();
        }
    }
    /**
     * TouchedUp fires only when the finger lifts over the topmost interactive sprite under it and
     * that sprite is still pushed. is_locked is not checked, so a press made before locking can
     * still finish.
     */
    private void check_touched_up(MotionEvent event)
    {
        for (CanvasSprite sprite : Reversed.reversed(sprites))
        {
            if (sprite.intractive)
            {
                Rect r = sprite.GetRect();
                if (r.contains((int)((float)event.getX()/mPer)-getCurrentPoint().x, (int)((float)event.getY()/mPer)-getCurrentPoint().y))
                {
                    if (sprite.is_pushed)
                    {
                        TouchedUp(sprite);
                        sprite.is_pushed = false;
                        invalidate();
                    }
                    break;
                }
            }
        }
    }
    protected void Touched(CanvasSprite sprite)
    {
    }
    protected void TouchedUp(CanvasSprite sprite)
    {
    }
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    //  Util
    ///////////////////////////////////////////////////////////////////////////
    private boolean is_pause = false;
    /**
     * Pausing acts only while a timer exists, and resuming only after a pause here stopped it, so
     * a view whose timer was never started is not started by a resume.
     */
    protected void SetPause(boolean flg)
    {
        if (flg==false)
        {
            if (is_pause)
            {
                StartTimer();
                is_pause = false;
            }
        }else
        {
            if (mTimer != null)
            {
                is_pause = true;
                StopTimer();
            }
        }
    }
    /**
     * Returns the first sprite whose tag_index matches, or null when none does.
     */
    protected CanvasSprite GetSprite(int i)
    {
        CanvasSprite ret = null;
        boolean bl = false;
        for (CanvasSprite sprite : sprites)
        {
            if (sprite.tag_index == i)
            {
                bl = true;
                ret = sprite;
                break;
            }
        }
        if (bl) {
            return ret;
        }else
            return null;
    }
    protected void UrlOpen(String url)
    {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW,uri);
        activity.startActivity(i);
    }
    protected boolean NotPressKey = false;
    /**
     * Sets NotPressKey once while touch is unlocked; nothing here clears it again.
     */
    protected void BackKeyTouch()
    {
        if (!NotPressKey)
        {
            if (!is_locked) NotPressKey = true;
            else return;
        }
    }
    ///////////////////////////////////////////////////////////////////////////
}//// end of BaseView Class  ///////////
