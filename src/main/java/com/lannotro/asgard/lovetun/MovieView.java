/*
 * Draws the home screen's top bar: a menu button, the player's coin count in four digits, and a
 * rewarded video button that alternates with a 15-minute countdown. A VAMP ad instance is loaded
 * in init, and its listener calls video_reward_setup whenever an ad arrives. video_reward_setup
 * chooses between a lit or dimmed video button and a ticking countdown, based on the play time
 * saved under "video_time". Watching an ad to completion and closing it runs get_medal, which adds
 * 2 to 10 coins to storage, restarts the countdown and opens a MovieGetView showing the award 700
 * ms later. The handler and runnable fields hold the single countdown ticker and are cleared
 * together whenever it stops.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Locale;
import java.util.Random;

import jp.supership.vamp.AdvancedListener;
import jp.supership.vamp.VAMP;
import jp.supership.vamp.VAMPError;
import jp.supership.vamp.VAMPListener;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

/**
 * ホーム上部の動画・メニュー表示
 */
public class MovieView extends BaseView
{
    CanvasSprite coin_text;
    CanvasSprite menu_sprite;

    //--- movie
    CanvasSprite home_movie_sprite;
    CanvasSprite home_movie_time;
    CanvasSprite time_text;

    Handler handler = null;
    Runnable runnable = null;
    /**
     * True only while the video button is lit and an ad is ready; Touched ignores the button
     * otherwise.
     */
    boolean is_movie_play = false;

    public static final String VAMP_AD_ID = "YOUR_VAMP_AD_ID";

    //--- 獲得コイン数
    int pt=0;

    public MovieView(Context context) {
        super(context);
    }
    public MovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Activity _activity)
    {
        SetActivity(_activity);

        //--- 画像枠
        home_movie_sprite =  Sprite(R.drawable.home_movie, 220,7, 400,85);
        home_movie_sprite.intractive = true;
        home_movie_sprite.SetType(CanvasSpriteType.Button);
        // The video button stays hidden until video_reward_setup first runs, which happens when
        // the ad listener reports a received ad.
        home_movie_sprite.visible =false;
        home_movie_sprite.tag_index=998;
        sprites.add(home_movie_sprite);

        //--- タイム表示
        home_movie_time =  Sprite(R.drawable.home_movie_time, 220,7, 400,85);
        home_movie_time.visible = false;
        sprites.add(home_movie_time);

        //--- 画像枠
        menu_sprite =  Sprite(R.drawable.home_menu, 16,25, 50,50);
        menu_sprite.intractive = true;
        menu_sprite.tag_index=999;
        menu_sprite.SetType(CanvasSpriteType.Button);
        sprites.add(menu_sprite);

        CanvasSprite coin_sprite =  Sprite(R.drawable.home_coin, 60,33,76,34);
        sprites.add(coin_sprite);

        /*--- コイン数 */
        int all_pt=A_Data.loadIntDataGB(activity, "coins", 0);
        // The count is zero-padded to four digits, so 37 coins shows as 0037. The stored total is
        // capped at 9999, so it never needs a fifth digit.
        coin_text= Text(""+String.format(Locale.US, "%04d",all_pt), 24, Color.BLACK, 150, 45,null);
        sprites.add(coin_text);

        /*--- テキスト時間 */
        time_text= Text("", 20, Color.BLACK, 517, 47,null);
        sprites.add(time_text);

        invalidate();

        //--- VAMP初期化
        vamp = VAMP.getVampInstance(activity, VAMP_AD_ID);
        // The listeners are attached after every sprite exists because their callbacks update the
        // video sprites.
        vamp.setVAMPListener(new AdListener());
        vamp.setAdvancedListner(new AdvListener());
        vamp.load();
    }
    private VAMP vamp;

    /**
     * メダルテキストセット
     * @param str 枚数表示
     */
    public void setCoin(String str)
    {
        // Shows the string exactly as given, unlike refreshCoin, which reloads and pads the stored
        // total.
        coin_text.SetText(str);
        invalidate();
    }
    public void refreshCoin()
    {
        /*--- コイン数 */
        int all_pt=A_Data.loadIntDataGB(activity, "coins", 0);
        coin_text.SetText(String.format(Locale.US, "%04d",all_pt));
        invalidate();
    }

    @Override
    protected void Touched(CanvasSprite sprite)
    {
        switch (sprite.tag_index)
        {
            case 999://--- メニューボタン
                Notify("menu_open", false);
                break;
            // The play time is saved before the ad is shown, so the cooldown counts from the
            // moment of play. isReward is cleared so that only a completion of this ad grants
            // coins.
            case 998://--- 動画再生ボタン
                if(is_movie_play)
                {
                    A_Data.saveString(activity, "video_time", ""+System.currentTimeMillis());
                    isReward=false;
                    vamp.show();
                }
                break;
        }
    }

    /**
     * コインを獲得できるかをチェックしてセット
     */
    boolean isReward=false;
    private void video_reward_setup()
    {
        // Any running ticker is stopped first so that two countdowns never post at once.
        if(handler != null)
        {
            handler.removeCallbacks(runnable);
            runnable=null;
            handler=null;
        }

        // With no saved time, the default 0 makes the elapsed time huge, so a first run offers the
        // video whenever an ad is ready.
        final long movie_time = Long.parseLong(A_Data.loadString(activity, "video_time", "0"));
        long now_time = System.currentTimeMillis();

        // 15 * 60 * 1000 = 900000 ms, the cooldown between rewarded plays.
        if(now_time - movie_time > 15 * 60 * 1000)
        {
            time_text.visible=false;
            if(vamp == null)
            {
                vamp = VAMP.getVampInstance(activity, VAMP_AD_ID);
                vamp.setVAMPListener(new AdListener());
                vamp.setAdvancedListner(new AdvListener());
                vamp.load();
            }

            Log.v("Comment", "vamp.isReady()"+vamp.isReady());
            // A ready ad lights the button. Otherwise the button is shown at 20% opacity and made
            // untouchable until onReceive runs this method again.
            if(vamp.isReady())
            {
                home_movie_sprite.visible =true;
                home_movie_sprite.intractive = true;
                home_movie_time.visible =false;
                home_movie_sprite.SetAlpha(1f);
                is_movie_play=true;
            }
            else
            {
                home_movie_sprite.visible =true;
                home_movie_sprite.intractive = false;
                home_movie_time.visible =false;
                home_movie_sprite.SetAlpha(0.2f);
                Log.v("Comment","AD NOTING");
                is_movie_play=false;
            }
        }
        else
        {
            //--- 動画再生不可
            is_movie_play=false;
            home_movie_sprite.visible =false;

            //--- 無料動画再生タイム
            home_movie_time.visible =true;
            time_text.visible=true;
            // The time is drawn once right away, then refreshed every second by the runnable.
            set_video_time(movie_time);

            handler = new Handler();
            runnable = new Runnable() {
                public void run() {
                    set_video_time(movie_time);
                    // The null check stops re-posting once set_video_time has ended the countdown
                    // and cleared the handler during this same tick.
                    if(handler != null) handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(runnable,1000);
        }
        invalidate();
    }


    /**
     * メダル獲得
     */
    private void get_medal()
    {
        // nextInt(9) gives 0 to 8, so pt is 2 to 10, the range MovieGetView.setCoin can show.
        pt=new Random().nextInt(9)+2;
        int all_pt=A_Data.loadIntDataGB(activity, "coins", 0);
        all_pt+=pt;
        // The total is capped at 9999 to fit the four-digit display; for example, 9995 plus 8 is
        // stored as 9999.
        if(all_pt> 9999) { all_pt = 9999; }
        A_Data.saveIntDataGB(activity, "coins", all_pt);
        coin_text.SetText(String.format(Locale.US, "%04d",all_pt));

        // video_time was saved when the ad started, so this call switches the bar to the
        // countdown.
        video_reward_setup();

        //--- ポップアップ表示
        Handler getview_handler = new Handler();
        // The runnable reads pt when it runs, 700 ms later.
        getview_handler.postDelayed(getview_runnable,700);
    }

    Runnable getview_runnable = new Runnable() {
        @Override
        public void run() {
            //--- 追加
            MovieGetView getview = new MovieGetView(activity);
            // The new total was saved before this runs, so the popup's total already includes the
            // award.
            getview.init(activity);
            getview.setCoin(pt);
            activity.addContentView(getview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };

    /**
     * 再生時間をセット
     * @param movie_time 動画再生時間
     */
    private void set_video_time(long movie_time)
    {
        // end is the remaining ms of the cooldown. Example: 125000 ms after play, end is 775000,
        // byou is 775 and fun is 12, so the text reads 12:55.
        final long end = 15 * 60 * 1000 - (System.currentTimeMillis() - movie_time);
        final long byou = end / 1000;
        final long fun = byou / 60;
        // Once the cooldown has passed, the ticker is cleared and video_reward_setup switches back
        // to the video button. It starts no new ticker, because the elapsed time is now over the
        // limit.
        if(end < 0)
        {
            handler.removeCallbacks(runnable);
            runnable=null;
            handler=null;

            video_reward_setup();
        }
        else
        {
            String time = String.format(Locale.US, "%02d:%02d", (int)fun,(int)(byou-fun*60));
            time_text.SetText(time);

            invalidate();
        }
    }

    public void SetMenu(boolean flg)
    {
        menu_sprite.visible = flg;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the ticker so no callbacks reach this view after it leaves the window.
        if(handler != null)
        {
            handler.removeCallbacks(runnable);
            runnable=null;
            handler=null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * リスナー登録
     */
    private class AdListener implements VAMPListener
    {
        @Override
        public void onReceive(String tagID, String adnwName)
        {
            Log.v("Comment", "onReceive(" + adnwName + ")");
            // A newly received ad may make the video button playable, so the bar state is rebuilt.
            video_reward_setup();
        }

        @Override
        public void onFail(String tagID, VAMPError error)
        {
            Log.v("Comment", "onFail() " + error);
        }

        @Override
        public void onComplete(String tagID, String adnwName)
        {
            Log.v("Comment", "onComplete(" + adnwName + ")");
            // Only a completed view sets the flag, and onClose reads it to decide whether coins
            // are granted.
            isReward = true;
        }

        @Override
        public void onClose(String tagID, String adnwName)
        {
            Log.v("Comment","onClose(" + adnwName + ")");
            // Coins are granted in the close callback rather than on completion, so the award
            // follows the ad's close.
            if(isReward)
            {
                get_medal();
            }
            // The shown ad is used up: the next one loads now, so the button lights again once
            // the cooldown ends.
            vamp.load();
        }

        @Override
        public void onExpired(String tagID)
        {
            Log.v("Comment", "onExpired()");
        }
    }

    private class AdvListener implements AdvancedListener
    {
        @Override
        public void onLoadStart(String slotID, String adnwName) {
            Log.v("Comment", "onLoadStart(" + adnwName + ")");
        }

        @Override
        public void onLoadResult(String slotID, boolean result, String adnwName, String error) {
            Log.v("Comment","onLoadResult(" + adnwName + ") " + error);
        }
    }
}
