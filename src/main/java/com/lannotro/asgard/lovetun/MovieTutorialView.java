/*
 * Shows a three-page tutorial as a dialog image over a dimmed backdrop, stepped through with a
 * single button. The count field records which page is shown. Each button release advances the
 * image, the last page turns the button into a close image, and the release after that removes the
 * view from its parent.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

/**
 * チュートリアルウィンドウ
 */
public class MovieTutorialView extends BaseView
{
    CanvasSprite coin_text;
    CanvasSprite button_sprite;
    CanvasSprite dialog_sprite;

    public MovieTutorialView(Context context) {
        super(context);
    }
    public MovieTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MovieTutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(Activity _activity)
    {
        SetActivity(_activity);
        // Resetting the page counter lets a reused view start again from the first page.
        count=0;

        //--- 画像枠
        CanvasSprite background =  Sprite(R.drawable.blackcolor, 0,0, 640, 1136);
        background.SetAlpha(0.5f);
        sprites.add(background);

        //--- 画像枠
        dialog_sprite =  Sprite(R.drawable.tutorial0, 20,200);
        sprites.add(dialog_sprite);

        //--- 次へボタン
        button_sprite =  Sprite(R.drawable.tutorial_next, 20,778);
        button_sprite.intractive = true;
        button_sprite.tag_index=999;
        button_sprite.SetType(CanvasSpriteType.Button);
        sprites.add(button_sprite);

        invalidate();
    }

    /**
     * Page index of 0, 1 or 2, matching the images tutorial0, tutorial1 and tutorial2.
     */
    int count=0;
    @Override
    protected void TouchedUp(CanvasSprite sprite)
    {
        switch (sprite.tag_index)
        {
            case 999://--- 次へボタン
                // A release on the last page closes the view, and earlier releases move one page
                // on. Trace: the first and second releases show pages 1 and 2, and the third
                // removes the view.
                if(count >= 2)
                {
                    ((ViewGroup)getParent()).removeView(this);
                }
                else
                {
                    count++;
                    if(count==1)
                    {
                        dialog_sprite.SetImage(R.drawable.tutorial1);
                    }
                    else if(count ==2 )
                    {
                        dialog_sprite.SetImage(R.drawable.tutorial2);
                        // On the last page the same button gets the close image, so the next tap
                        // dismisses the tutorial.
                        button_sprite.SetImage(R.drawable.get_close);
                    }
                }
                break;
        }
    }
}
