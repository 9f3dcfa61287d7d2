/*
 * Builds a dialog over a half-transparent black backdrop that shows two numbers: the coin value
 * passed to init and the player's coin total read from storage under "coins". Both numbers are
 * right-aligned in 50 px wide layouts placed 32 px apart on the dialog. setCoin replaces only the
 * first number. Releasing the close button removes the view from its parent.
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
 * コイン不足ウィンドウ
 */
public class NoCoinView extends BaseView
{
    /**
     * Text sprite for the value passed to init, and the only number setCoin can change.
     */
    CanvasSprite coin_text;

    public NoCoinView(Context context) {
        super(context);
    }
    public NoCoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NoCoinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Activity _activity, int coin)
    {
        SetActivity(_activity);

        //--- 画像枠
        CanvasSprite background =  Sprite(R.drawable.blackcolor, 0,0, 640, 1136);
        background.SetAlpha(0.5f);
        sprites.add(background);

        //--- ダイアログ枠
        CanvasSprite menu_sprite =  Sprite(R.drawable.shop_not_coin, 20,314);
        sprites.add(menu_sprite);

        //--- クローズボタン
        CanvasSprite close_sprite =  Sprite(R.drawable.get_close, 20,642);
        close_sprite.intractive = true;
        close_sprite.tag_index=999;
        close_sprite.SetType(CanvasSpriteType.Button);
        sprites.add(close_sprite);

        // テキスト描画
        TextPaint mTextPaint = new TextPaint();
        // ALIGN_OPPOSITE in a 50 px width keeps numbers of different lengths against the same
        // right edge, so 5 and 120 end at one point.
        StaticLayout mTextLayout = new StaticLayout(""+coin, mTextPaint, 50, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
        coin_text= Text(""+coin, 22, 0xff000000, 360, 480, mTextLayout);
        sprites.add(coin_text);

        //--- 所持コイン数
        int all_pt=A_Data.loadIntDataGB(activity, "coins", 0);
        // The total is read once here, so later changes to the stored coins are not shown while
        // the dialog stays open.
        TextPaint mAllTextPaint = new TextPaint();
        StaticLayout mAllTextLayout = new StaticLayout(""+all_pt, mAllTextPaint, 50, Layout.Alignment.ALIGN_OPPOSITE, 1, 0, true);
        CanvasSprite all_coin_text= Text(""+all_pt, 22, 0xff000000, 360, 512, mAllTextLayout);
        sprites.add(all_coin_text);

        invalidate();
    }

    public void setCoin(int val)
    {
        coin_text.SetText(""+val);
        invalidate();
    }

    @Override
    protected void TouchedUp(CanvasSprite sprite)
    {
        switch (sprite.tag_index)
        {
            // Tag 999 is the close button; the dialog removes itself from its parent.
            case 999://--- クローズボタン
                ((ViewGroup)getParent()).removeView(this);
                break;
        }
    }
}
