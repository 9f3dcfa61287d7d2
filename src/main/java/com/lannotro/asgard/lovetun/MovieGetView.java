/*
 * Builds a full-screen coin-reward popup drawn as canvas sprites over a half-transparent black
 * backdrop. It shows a dialog frame, a coin mark, a number image for the amount won, a close
 * button and the player's stored coin total. init must run before setCoin, because init creates
 * the number sprite that setCoin swaps. Touch handling reacts only to the close button, which
 * takes the popup off its parent view.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

/**
 * コイン獲得ウィンドウ
 */
public class MovieGetView extends BaseView
{
    /**
     * Number image for the amount won; it starts as the one-coin picture until setCoin replaces
     * it.
     */
    CanvasSprite coin_sprite;
    CanvasSprite all_coin_text;

    public MovieGetView(Context context) {
        super(context);
    }
    public MovieGetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MovieGetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Activity _activity)
    {
        SetActivity(_activity);

        //--- 画像枠
        CanvasSprite background =  Sprite(R.drawable.blackcolor, 0,0, 640, 1136);
        background.SetAlpha(0.5f);
        sprites.add(background);

        //--- 画像枠
        CanvasSprite menu_sprite =  Sprite(R.drawable.get_dialog, 20,100,600,771);
        sprites.add(menu_sprite);

        //--- メダル
        CanvasSprite coin_mark_sprite =  Sprite(R.drawable.get_coin, 214,202);
        sprites.add(coin_mark_sprite);

        //--- クローズボタン
        CanvasSprite close_sprite =  Sprite(R.drawable.get_close, 20,800,600,71);
        close_sprite.intractive = true;
        close_sprite.tag_index=999;
        close_sprite.SetType(CanvasSpriteType.Button);
        sprites.add(close_sprite);

        //--- 枚数
        coin_sprite =  Sprite(R.drawable.get_1, 320,202);
        sprites.add(coin_sprite);

        /*--- 所持コイン数 */
        int all_pt=A_Data.loadIntDataGB(activity, "coins", 0);
        TextPaint mTextPaint = new TextPaint();
        // The total is laid out centered in a 256 px wide box so it sits in the middle of the
        // dialog.
        StaticLayout mTextLayout = new StaticLayout(String.format(activity.getString(R.string.mycoin), all_pt),
                mTextPaint, 256, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
        all_coin_text= Text(String.format(activity.getString(R.string.mycoin), all_pt), 22, 0xff000000, 193, 622, mTextLayout);
        sprites.add(all_coin_text);

        invalidate();
        play_se(R.raw.button84);
    }

    /**
     * コイン枚数セット
     * @param val 枚数
     */
    public void setCoin(int val)
    {
        // The index equals the coin count, so val must be from 1 to 10, and MovieView passes 2 to
        // 10. For example, val 4 shows the get_4 picture.
        final int coin_resid[]= new int[]{
                0, R.drawable.get_1, R.drawable.get_2, R.drawable.get_3, R.drawable.get_4,
                R.drawable.get_5, R.drawable.get_6, R.drawable.get_7, R.drawable.get_8, R.drawable.get_9, R.drawable.get_10
        };
        coin_sprite.SetImage(coin_resid[val]);
        invalidate();
    }

    @Override
    protected void TouchedUp(CanvasSprite sprite)
    {
        switch (sprite.tag_index)
        {
            // Tag 999 marks the close button set up in init; the popup removes itself from its
            // parent view.
            case 999://--- クローズボタン
                ((ViewGroup)getParent()).removeView(this);
                break;
        }
    }
}
