/*
 * Builds a title screen as an AndEngine scene with several layers: a white base scaled from a
 * 640x1136 design, a character background, a transparent menu holding four bottom buttons and a
 * centred play button, a hidden profile overlay, a hidden sound-check dialog, and a white cover
 * that fades out on entry. Every button reports to onClick, which branches on the integer tag set
 * when the button was built. Overlays are shown and hidden by changing which sprites are
 * registered as touch areas and whether this scene is its own touch listener. A quick tap on the
 * scene toggles the back and settings buttons. Leaving sets not_click, fades the cover back in,
 * and switches scene only when that fade ends.
 */
package com.lannotro.asgard.lovetun;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;

public class KinenbiTitleScene extends KeyListenScene implements ButtonSprite.OnClickListener, IOnSceneTouchListener {

    //ベース
    private Sprite base; // 全体のベース
    private Sprite[] body;
    /**
     * Set in set_base before any other sprite is sized; every later size and offset in design
     * pixels is multiplied by it.
     */
    float base_per = 1.0f; // 基本サイズに対するmaxテクスチャサイズの比率
    /**
     * Only indices 0 to 3 are filled, by init_button_sprite; their tags 1000 to 1003 are how
     * onClick and button_set_touch_area tell them apart.
     */
    private ButtonSprite[] button = new ButtonSprite[6];

    //フロントテクスチャ
    private Sprite front_end;

    //キャラ
    private final int chara_count = 1;
    private final String[] chara_code = {"a"};

    //メニュー
    private Sprite menu;

    //プロフィール
    private Sprite profile_base;
    private Sprite[] profile;

    //その他
    private boolean not_click = false;
    /**
     * Time in milliseconds of the last ACTION_DOWN, or 0 after an up or cancel; onSceneTouchEvent
     * uses it to tell a tap from a drag.
     */
    private long bak_time = 0;
    /**
     * Holds the down x relative to base's x; base stays at 0 here, so in practice it is the raw
     * down x.
     */
    private float vx = 0; // スクロール移動距離バックアップ

    // サウンドチェック
    private Sprite sound_check;

    // 親

    private MultiSceneActivity g_activity;

    /**
     * Index into profile used by appear_profile and disappear_profile; nothing in this class
     * changes it from 0.
     */
    private int selected_chara = 0;
    private ButtonSprite back_button;
    private ButtonSprite setting_button;

    /**
     * init runs inside the constructor, so the scene is fully built and the entry fade has started
     * by the time it is returned.
     */
    public KinenbiTitleScene(MultiSceneActivity context) {
        super(context);
        g_activity = context;
        init();
    }

    /**
     * The order matters. set_base must run first because it computes base_per. frontend_appear
     * comes after the other builders, so the white cover is attached last and drawn above them,
     * and its finished fade starts the opening voice.
     */
    @Override
    public void init() {
        setBackground(new Background(1f, 1f, 1f, 1f));
        setBackgroundEnabled(true);
        set_base(); // 全体のベース設定
        init_button_sprite(); // ボタンセットアップ
        make_profile();
        make_sound_check();
        frontend_appear();
        on_off_bgm();
    }

    /**
     * Takes the larger axis ratio so the 640x1136 design fills the whole camera and the other axis
     * is cropped. Example: on a 720x1136 camera x_per is 1.125 and y_per is 1.0, so each body
     * becomes 720x1278 and is centred at y (1136-1278)*0.5 = -71.
     */
    private void set_base() {
        float x_per = MultiSceneActivity.camera_width / 640f; //x軸比率
        float y_per = MultiSceneActivity.camera_height / 1136f; //y軸比率
        //次にどちらが大きいかの比較
        if (x_per > y_per) {
            base_per = x_per;//x軸比率が大きかったら採用
        } else {
            base_per = y_per;//y軸比率が大きかったら採用
        }

        //全体のベース
        base = getBaseActivity().getResourceUtil().getSprite("white.png");
        attachChild(base);
        base.setWidth(640f * base_per * 1f); // 画像2枚ぶんの幅を普段の幅に
        base.setHeight(1136f * base_per);
        base.setX(0f);
        base.setY(0f);

        // 各キャラの背景
        body = new Sprite[chara_count];
        for (int i = 0; i < chara_count; i++) {
            body[i] = getBaseActivity().getResourceUtil().getSprite(A_Data.get_app_code(g_activity) + "/" + chara_code[i] + "/top.jpg");
            base.attachChild(body[i]);
            body[i].setWidth(640f * base_per);
            body[i].setHeight(1136f * base_per);
            // Characters sit side by side, one full width apart; with chara_count 1 only x 0 is
            // used.
            body[i].setX(body[i].getWidth() * i + 0f);
            body[i].setY((MultiSceneActivity.camera_height - body[i].getHeight()) * 0.5f);
        }
    }

    Sprite pagecurl;

    /**
     * menu is a full-screen transparent holder, so a single setVisible hides every menu button.
     * Back and settings are attached to the scene itself, start hidden and stay unregistered until
     * tap_screen shows them.
     */
    private void init_button_sprite() {
        menu = getBaseActivity().getResourceUtil().getSprite("trans.png");
        menu.setWidth(MultiSceneActivity.camera_width);
        menu.setHeight(MultiSceneActivity.camera_height);
        attachChild(menu);

        String[] image = {"love_b_profile", "love_b_shop", "love_b_album", "love_b_official"};
        float x = 0f;
        // Lays the four buttons left to right along the bottom edge; each starts where the
        // previous scaled width ended.
        for (int i = 0; i < 4; i++) {
            button[i] = getBaseActivity().getResourceUtil().getButtonSprite("love_b/" + image[i] + "_off.png", "love_b/" + image[i] + "_on.png");
            menu.attachChild(button[i]);
            button[i].setTag(1000 + i);
            button[i].setWidth(button[i].getWidth() * base_per);
            button[i].setHeight(button[i].getHeight() * base_per);
            button[i].setX(x);
            x += button[i].getWidth();
            button[i].setY(MultiSceneActivity.camera_height - button[i].getHeight());
            button[i].setOnClickListener(this);
            registerTouchArea(button[i]);
        }

        // play
        ButtonSprite start_button = getBaseActivity().getResourceUtil().getButtonSprite("love_b/love_b_play.png", "love_b/love_b_play_on.png");
        menu.attachChild(start_button);
        start_button.setTag(2000);
        start_button.setWidth(start_button.getWidth() * base_per);
        start_button.setHeight(start_button.getHeight() * base_per);
        start_button.setX((MultiSceneActivity.camera_width - start_button.getWidth()) / 2f);
        // Play sits 36 design pixels above button[0]'s top, horizontally centred.
        start_button.setY(button[0].getY() - start_button.getHeight() - 36f * base_per);
        start_button.setOnClickListener(this);
        registerTouchArea(start_button);

        back_button = getBaseActivity().getResourceUtil().getButtonSprite("love_b/love_b_top_back.png", "love_b/love_b_top_back_on.png");
        attachChild(back_button);
        back_button.setTag(3000);
        back_button.setWidth(back_button.getWidth() * base_per);
        back_button.setHeight(back_button.getHeight() * base_per);
        back_button.setX(20f * base_per);
        back_button.setY(10f * base_per);
        back_button.setOnClickListener(this);
        back_button.setVisible(false);

        setting_button = getBaseActivity().getResourceUtil().getButtonSprite("love_b/love_b_settings.png", "love_b/love_b_settings_on.png");
        attachChild(setting_button);
        setting_button.setTag(4000);
        setting_button.setWidth(setting_button.getWidth() * base_per);
        setting_button.setHeight(setting_button.getHeight() * base_per);
        setting_button.setX(MultiSceneActivity.camera_width - setting_button.getWidth() - 30f * base_per);
        setting_button.setY(10f * base_per);
        setting_button.setVisible(false);
        setting_button.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return false;
    }

    @Override
    public void prepareSoundAndMusic() {

    }

    /**
     * The cover starts opaque and fades to clear over 1s. After a further 1s delay, the listener
     * on the DelayModifier plays the opening voice. It also makes this scene its own touch
     * listener, enabling tap_screen.
     */
    private void frontend_appear() {
        setOnSceneTouchListener(this);
        front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
        front_end.setWidth(MultiSceneActivity.camera_width);
        front_end.setHeight(MultiSceneActivity.camera_height);
        attachChild(front_end);
        front_end.registerEntityModifier(
                new SequenceEntityModifier(new AlphaModifier(1f, 1f, 0f), new DelayModifier(1f, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        // オープニング音声
                        opening_voice();
                    }
                })));
    }

    /**
     * Builds the profile overlay. It is hidden through alpha 0 rather than setVisible, so nothing
     * on it takes touches until appear_profile registers touch_bt. touch_bt covers everything
     * below the top 100 design pixels, which leaves the back button's area at y 20 free, and
     * pressing it toggles that button (tag 5000).
     */
    private void make_profile() {

        profile_base = getBaseActivity().getResourceUtil().getSprite("trans.png");
        attachChild(profile_base);
        profile_base.setWidth(640f * base_per); // 画像2枚ぶんの幅を普段の幅に
        profile_base.setHeight(1136f * base_per);
        profile_base.setX(0f);
        profile_base.setY(0f);

        profile = new Sprite[chara_count + 1];
        for (int i = 0; i < chara_count; i++) {
            profile[i] = getBaseActivity().getResourceUtil().getSprite("love_b/" + chara_code[i] + "/profile.jpg");
            profile_base.attachChild(profile[i]);
            profile[i].setWidth(640f * base_per);
            profile[i].setHeight(1136f * base_per);
            profile[i].setX(profile[i].getWidth() * i + 0f);
            profile[i].setY((MultiSceneActivity.camera_height - profile[i].getHeight()) * 0.5f);
            profile[i].setAlpha(0f);
        }

        ButtonSprite touch_bt = getBaseActivity().getResourceUtil().getButtonSprite("trans.png", "trans.png");
        profile_base.attachChild(touch_bt);
        touch_bt.setTag(5100);
        touch_bt.setWidth(640f * base_per);
        touch_bt.setHeight(1036f * base_per);
        touch_bt.setX(0f);
        touch_bt.setY(100f * base_per);
        touch_bt.setOnClickListener(this);
        touch_bt.setAlpha(0f);

        ButtonSprite button = getBaseActivity().getResourceUtil().getButtonSprite("love_b/love_b_top_back.png", "love_b/love_b_top_back_on.png");
        profile_base.attachChild(button);
        button.setTag(5000);
        button.setWidth(button.getWidth() * base_per);
        button.setHeight(button.getHeight() * base_per);
        button.setX(20f * base_per);
        button.setY(20f * base_per);
        button.setOnClickListener(this);
        button.setVisible(false);
    }

    /**
     * The dialog and its yes (6000) and no (6001) buttons start at alpha 0 and unregistered;
     * appear_sound_check fades them in and registers them. The frame is centred horizontally and
     * sits 116 design pixels above the bottom edge.
     */
    private void make_sound_check() {
        sound_check = getBaseActivity().getResourceUtil().getSprite("love_b/love_b_soundcheck_frame.png");
        attachChild(sound_check);
        sound_check.setWidth(532f * base_per);
        sound_check.setHeight(570f * base_per);
        sound_check.setX((MultiSceneActivity.camera_width - sound_check.getWidth()) / 2f);
        sound_check.setY(MultiSceneActivity.camera_height - sound_check.getHeight() - 116f * base_per);
        sound_check.setAlpha(0f);

        ButtonSprite button_0 = getBaseActivity().getResourceUtil().getButtonSprite("love_b/love_b_yes_off.png", "love_b/love_b_yes_on.png");
        sound_check.attachChild(button_0);
        button_0.setTag(6000);
        button_0.setWidth(button_0.getWidth() * base_per);
        button_0.setHeight(button_0.getHeight() * base_per);
        button_0.setX(20f * base_per);
        button_0.setY(sound_check.getHeight() - button_0.getHeight() - 20f * base_per);
        button_0.setOnClickListener(this);
        button_0.setAlpha(0f);

        ButtonSprite button_1 = getBaseActivity().getResourceUtil().getButtonSprite("love_b/love_b_no_off.png", "love_b/love_b_no_on.png");
        sound_check.attachChild(button_1);
        button_1.setTag(6001);
        button_1.setWidth(button_1.getWidth() * base_per);
        button_1.setHeight(button_1.getHeight() * base_per);
        button_1.setX(sound_check.getWidth() - button_1.getWidth() - 20f * base_per);
        button_1.setY(sound_check.getHeight() - button_1.getHeight() - 20f * base_per);
        button_1.setOnClickListener(this);
        button_1.setAlpha(0f);

    }

    private void opening_voice() {
        g_activity.speak_voice("kinenbi_concept", true, 0, 100, true);
    }

    /**
     * Dispatches on the tag each button was given when built.
     */
    @Override
    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {

        if (not_click) {
            return;
        }

        int tag = pButtonSprite.getTag();
        switch (tag) {
            case 1000: // プロフィール
                appear_profile();
                break;
            case 1001: // ショップ
                // check_file gates shop, album and play; when it returns true, a download alert
                // titled with the app title is shown instead.
                if (g_activity.check_file()) {
                    g_activity.download_alert(A_Data.get_title(g_activity));
                } else {
                    g_activity.s_purchase_activity();
                }
                break;
            case 1002: // アルバム
                if (g_activity.check_file()) {
                    g_activity.download_alert(A_Data.get_title(g_activity));
                } else {
                    g_activity.s_album_activity();
                }
                break;
            case 1003: // オフィシャルサイト
                g_activity.s_official_activity();
                break;
            case 2000: // プレイ
                if (g_activity.check_file()) {
                    g_activity.download_alert(A_Data.get_title(g_activity));
                } else {
                    appear_sound_check();
                }
                break;
            case 3000:
                go_back();
                break;
            case 4000:
                click_bgm_on_off();
                break;
            case 5000:
                disappear_profile();
                break;
            case 5100:
                // Pressing the profile image toggles its back button, registering it only while
                // visible so a hidden button cannot be pressed.
                ButtonSprite button = (ButtonSprite) profile_base.getChildByTag(5000);
                if (!button.isVisible()) {
                    button.setVisible(true);
                    registerTouchArea(button);
                } else {
                    button.setVisible(false);
                    unregisterTouchArea(button);
                }
                break;

            case 6000:
                start_setsumei();
                break;
            case 6001:
                start_binetsu_main();
                break;
            case 7000:
                MyLog.show(this, "7000");
                break;
            case 7001:
                MyLog.show(this, "7001");
                break;
        }
    }

    /**
     * Clicks and scene touches are blocked before the fade so nothing reacts mid-transition;
     * start_scene(0) then calls s_select_scene(0).
     */
    private void go_back() {
        not_click = true;
        setOnSceneTouchListener(null);
        start_scene(0);
    }

    /**
     * Sends a local broadcast with action main_activity and command setting_activity for the
     * activity to handle.
     */
    private void click_bgm_on_off() {
        Intent intent = new Intent("main_activity");
        intent.putExtra("command", "setting_activity");
        LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
    }

    /**
     * Reads the stored bgm_on_off flag, which defaults to true when unset, and starts or stops the
     * activity's BGM to match.
     */
    private void on_off_bgm() {
        // BGMの制御
        boolean flg = A_Data.loadBooleanData(g_activity, "bgm_on_off", true);
        if (flg) {
            g_activity.bgm_start("bgm", true);
        } else {
            g_activity.bgm_stop();
        }
    }

    /**
     * Hides the menu and unregisters the menu, play, back and settings touch areas, so touch_bt is
     * the only live area under the overlay. The scene listener is removed so a quick tap cannot
     * toggle back and settings behind it. It also broadcasts web_disappear to the activity.
     */
    private void appear_profile() {
        menu.setVisible(false);
        button_set_touch_area(false); // ボタンからタッチエリア領域を削除
        profile[selected_chara].registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
        setOnSceneTouchListener(null);
        ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
        registerTouchArea(touch_bt);

        Intent intent = new Intent("main_activity");
        intent.putExtra("command", "web_disappear");
        LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
    }

    /**
     * Undoes appear_profile and broadcasts web_appear. The profile back button is unregistered and
     * hidden, so the next opening starts with it hidden.
     */
    private void disappear_profile() {
        menu.setVisible(true);
        button_set_touch_area(true); // ボタンにタッチエリア領域を追加
        profile[selected_chara].registerEntityModifier(new AlphaModifier(1f, 1f, 0f));

        // 戻るボタンはいらない
        ButtonSprite sprite = (ButtonSprite) profile_base.getChildByTag(5000);
        unregisterTouchArea(sprite);
        sprite.setVisible(false);

        // タッチイベント設置
        setOnSceneTouchListener(this);

        // 透明なタッチ用ボタン
        ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
        unregisterTouchArea(touch_bt);

        Intent intent = new Intent("main_activity");
        intent.putExtra("command", "web_appear");
        LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);

    }

    /**
     * Hides the menu, drops the scene listener and the menu touch areas, then fades in the dialog
     * and registers only its yes and no buttons.
     */
    private void appear_sound_check() {
        menu.setVisible(false);
        setOnSceneTouchListener(null);
        button_set_touch_area(false);

        sound_check.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));

        ButtonSprite sprite_0 = (ButtonSprite) sound_check.getChildByTag(6000);
        sprite_0.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
        registerTouchArea(sprite_0);

        ButtonSprite sprite_1 = (ButtonSprite) sound_check.getChildByTag(6001);
        sprite_1.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
        registerTouchArea(sprite_1);

    }

    /**
     * Yes plays a sample voice. The button is dimmed to half alpha and unregistered so it is taken
     * only once, while no stays live to move on.
     */
    private void start_setsumei() {

        ButtonSprite sprite = (ButtonSprite) sound_check.getChildByTag(6000);
        sprite.setAlpha(0.5f);
        unregisterTouchArea(sprite);

        g_activity.speak_sample_voice();
    }

    /**
     * The superclass version runs first; then clicks are blocked, any playing voice is stopped and
     * the fade to the main scene starts.
     */
    @Override
    public void start_binetsu_main() {
        super.start_binetsu_main();
        not_click = true;
        g_activity.stop_voice();
        start_scene(1);
    }

    /**
     * Fades the white cover from clear to opaque over 1s and switches only when it ends. Tag 0
     * calls s_select_scene(0) and tag 1 notifies main_activity with mainScene; any other tag
     * leaves the cover opaque.
     */
    private void start_scene(final int tag) {
        g_activity.s_disappear_frontend();
        front_end.registerEntityModifier(new AlphaModifier(1f, 0f, 1f, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                switch (tag) {
                    case 0:
                        g_activity.s_select_scene(0);
                        break;
                    case 1:
                        Notify("main_activity", "mainScene");
                        break;
                }
            }
        }));
    }

    /**
     * Registers (true) or unregisters (false) the four menu buttons and play, found by tag. On
     * true, back and settings are registered again only if back_button is visible, keeping them in
     * step with tap_screen. On false, both are always unregistered.
     */
    private void button_set_touch_area(boolean flg) {
        for (int i = 0; i < 4; i++) {
            ButtonSprite sprite = (ButtonSprite) menu.getChildByTag(1000 + i);
            if (flg) {
                registerTouchArea(sprite);
            } else {
                unregisterTouchArea(sprite);
            }
        }
        ButtonSprite sprite = (ButtonSprite) menu.getChildByTag(2000);
        if (flg) {
            registerTouchArea(sprite);
            if (back_button.isVisible()) {
                registerTouchArea(back_button);
                registerTouchArea(setting_button);
            }
        } else {
            unregisterTouchArea(sprite);
            unregisterTouchArea(back_button);
            unregisterTouchArea(setting_button);
        }
    }

    /**
     * Classifies a gesture on up or cancel. Less than 150 ms since down counts as a tap and calls
     * tap_screen; anything longer is only logged, as a flick if it moved over 100 pixels. Example:
     * down at x 200 and up at x 350 after 400 ms gives |200-350| = 150 > 100, a flick. An up with
     * no recorded down has bak_time 0, so the elapsed time is huge and it is never a tap.
     */
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

        float x = pSceneTouchEvent.getX();

        if (pSceneTouchEvent.isActionDown()) {
            vx = x - base.getX();
            bak_time = System.currentTimeMillis();
        } else if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
            // 0.15秒未満でクリック
            if (System.currentTimeMillis() - bak_time < 150) {
                MyLog.show(this, "Clickきたよ");
                tap_screen();
            } else {
                // 方向チェック
                if (Math.abs(vx - x) > 100) {
                    // Flick
                    MyLog.show(this, "フリック");
                } else {
                    MyLog.show(this, "調整");
                }
            }

            // Reset after every up or cancel so the next gesture is measured from its own down.
            bak_time = 0;
            vx = 0;
        } else if (pSceneTouchEvent.isActionMove()) {
            MyLog.show(this, "ムーブ");
        }

        return false;
    }

    /**
     * Shows or hides back and settings together, registering them only while visible so hidden
     * ones ignore presses.
     */
    private void tap_screen() {
        if (!back_button.isVisible()) {
            back_button.setVisible(true);
            setting_button.setVisible(true);
            registerTouchArea(back_button);
            registerTouchArea(setting_button);
        } else {
            back_button.setVisible(false);
            setting_button.setVisible(false);
            unregisterTouchArea(back_button);
            unregisterTouchArea(setting_button);
        }

    }
}
