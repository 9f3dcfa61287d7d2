/*
 * Extends MediaPlayer so that the end of playback is reported to an A_OnCompletionListener with an
 * integer tag, either at once or after a delay in milliseconds. Tag, delay and listener are set
 * before start(); start() hooks the player's own completion callback only when a listener is
 * present, and onCompletion then runs CustomCompletion directly or through a Handler. A playing
 * flag set in start() and cleared after the callback keeps isPlaying() true through any delay, and
 * reset() returns every setting to its default.
 */
package com.lannotro.asgard.lovetun;

import android.media.MediaPlayer;
import android.os.Handler;

/**
 * A_CustomPlayer
 */
public class A_CustomPlayer
    extends MediaPlayer
    implements MediaPlayer.OnCompletionListener
{
    // ディレイ時間(ゼロだと即実行)
    private int delay_time = 0;


    // コールバックインスタンス
    private A_OnCompletionListener listener = null;


    // プレイヤータグ
    private int player_tag = -1;


    // 再生中フラッグ
    private boolean g_now_playing = false;


    // 再生済みフラッグ
    private boolean g_already_play = false;


    /**
     * (再生開始)
     *
     *
     *
     */
    @Override
    public void start()
    {
        // 再生済みフラッグ
        g_already_play = true;


        // リスナーがセットされたメディアプレイヤーなら
        if ( listener != null )
        {
            // 完了リスナーの設定
            setOnCompletionListener( this );


            // 再生中フラッグ
            g_now_playing = true;
        }
        else
        {
            // Without a listener the completion hook is cleared, so no callback fires and
            // isPlaying() is left to MediaPlayer.
            setOnCompletionListener( null );


            // 再生中フラッグ
            g_now_playing = false;
        }


        // メディアプレイヤースーパー
        super.start();
    }


    /**
     * (リセット)
     *
     *
     *
     */
    @Override
    public void reset()
    {
        // メディアプレイヤーのリセット
        super.reset();


        // プレイヤータグ
        player_tag = -1;


        // ディレイ時間
        delay_time = 0;


        // コールバックインスタンス
        listener = null;


        // 再生中フラッグ
        g_now_playing = false;


        // 再生済みフラッグ
        g_already_play = false;
    }


    /**
     * (ディレイタイム セット)
     *
     *
     *
     *
     */
    public void setDelayTime( int milliTime )
    {
        // Zero or a negative value makes onCompletion call back at once.
        delay_time = milliTime;
    }


    /**
     * (タグ セット)
     *
     *
     *
     *
     */
    public void setTag( int tag )
    {
        player_tag = tag;
    }


    /**
     * (コールバックインスタンス セット)
     *
     *
     *
     *
     */
    public void setListener( A_OnCompletionListener listener )
    {
        // The listener is checked in start(), so one set after start() is only used from the next
        // start().
        this.listener = listener;
    }


    /**
     * (コールバックインスタンス 削除)
     *
     *
     *
     *
     */
    public void removeListener()
    {
        listener = null;
    }


    /**
     * (メディアプレイヤー削除)
     *
     *
     *
     */
    public void self_remove()
    {
        // 停止
        stop();


        // リリース
        release();
    }


    /**
     * (再生中？)
     *
     *
     *
     */
    @Override
    public boolean isPlaying()
    {
        // True from a start() with a listener until CustomCompletion runs, even after the media
        // has ended while a delay is pending; otherwise MediaPlayer's own state answers.
        if ( !g_now_playing ) { return super.isPlaying(); }


        return g_now_playing;
    }


    /**
     * (再生完了)
     *
     *
     *
     */
    @Override
    public void onCompletion( MediaPlayer mp )
    {
        // ディレイタイム
        if ( delay_time > 0 )
        {
            // ハンドラーインスタンス
            final Handler handler = new Handler();


            Runnable runnable = new Runnable()
            {
                // ランアブル
                @Override
                public void run()
                {
                    // 自分を削除
                    handler.removeCallbacks( this );


                    // Fires delay_time ms after completion on the Looper of the thread that
                    // created the Handler; e.g. a delay of 500 calls back half a second after the
                    // media ends.
                    CustomCompletion();
                }
            };


            // ハンドラーセット
            handler.postDelayed( runnable, delay_time );
        }
        else
        {
            // CustomCompletion clears the playing flag only after the listener returns, so
            // isPlaying() still reports true inside the listener.
            CustomCompletion();
        }
    }


    /**
     * (カスタム完了)
     *
     *
     *
     */
    public void CustomCompletion()
    {
        // 完了したよ
        if ( listener != null )
        {
            // コールバック
            listener.onCustomCompletion( player_tag );


            // 再生中フラッグ
            g_now_playing = false;
        }
    }


    /**
     * (サウンドインスタンス プレイ済み)
     *
     *
     *
     */
    public boolean getAlreadyPlay()
    {
        // Set by every start() and cleared only by reset(), so it stays true after playback ends
        // or stops.
        return g_already_play;
    }
}
