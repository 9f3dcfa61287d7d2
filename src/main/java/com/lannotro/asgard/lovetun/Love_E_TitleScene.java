/*
 * Shows a title screen where the user swipes or steps through four character pages laid side by
 * side on one wide strip, then opens a profile, the shop, the album, the official page, or a sound
 * check before play starts. init builds the layers in a fixed order, and the order matters: the
 * scale factor comes first, the strip before the buttons, select_situation needs both, and the
 * white cover goes on last so it sits on top. Touch handling is shared state: each panel registers
 * and unregisters touch areas and the scene touch listener so that only the visible controls
 * react. Leaving the screen sets not_click, fades the white cover back in, and only then switches
 * scene.
 */
package com.lannotro.asgard.lovetun;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuadOut;

/**
 * Acts as its own click listener for every ButtonSprite and as the scene touch listener for
 * swipes; onClick tells buttons apart by the tag each one is given at creation.
 */
public class Love_E_TitleScene extends KeyListenScene implements ButtonSprite.OnClickListener, IOnSceneTouchListener {

    /**
     * Bottom menu buttons, stored at indexes 0 to 3 and tagged 1000 + index.
     */
    private ButtonSprite[] button = new ButtonSprite[6];
    private Sprite menu;
    /**
     * base is the strip holding all character pages side by side; front_end is the full-screen
     * white cover used for fade-in and fade-out.
     */
    private Sprite base, front_end;
    private Sprite profile_base;
    private ButtonSprite back_button, setting_button, prev_button, next_button;
    private Sprite[] body, profile;
    /**
     * Scale from the 640x1136 design size to the camera; it stays 1 until set_base runs.
     */
    float base_per = 1;
    /**
     * Sound check panel, with its yes (6000) and no (6001) buttons as children.
     */
    private Sprite sound_check;

    private final int chara_count = 4;

    /**
     * One code per page, in page order; index i here is page i on the strip and in profile.
     */
    private final String[] chara_code = {"a", "b", "c", "d"};

    private MultiSceneActivity g_activity;

    /**
     * Set once a scene change starts, so that onClick ignores every later button press.
     */
    private boolean not_click = false;

    /**
     * Time in milliseconds of the last touch-down, used to tell a tap from a drag.
     */
    private long bak_time = 0;

    /**
     * Distance from the strip's left edge to the finger at touch-down, kept so a drag moves the
     * strip without a jump.
     */
    private float vx = 0;

    /**
     * Index of the character page being shown, matching chara_code and the strip position.
     */
    private int selected_chara = 0;

    public Love_E_TitleScene(MultiSceneActivity context) {
        super(context);
        g_activity = context;
        init();
    }

    /**
     * Call order matters: set_base sets base_per, which every later layout uses, and
     * select_situation needs both base and the prev/next buttons.
     */
    @Override
    public void init() {
        setBackground(new Background(1.0f, 1.0f, 1.0f, 1.0f));
        setBackgroundEnabled(true);
        set_base();
        init_button_sprite();
        make_profile();
        select_situation();
        make_sound_check();
        frontend_appear();
        on_off_bgm();
    }

    private void set_base() {
        float x_per;
        float y_per;
        // base_per takes the larger of the two ratios so each page covers the whole camera. For a
        // 720x1280 camera, x_per = 1.125 and y_per ≈ 1.127, so one page is about 721 by 1280.
        x_per = MultiSceneActivity.camera_width / 640f;
        y_per = MultiSceneActivity.camera_height / 1136f;
        base_per = (x_per > y_per) ? x_per : y_per;
        base = getBaseActivity().getResourceUtil().getSprite("white.png");
        attachChild(base);
        // The strip is chara_count pages wide, so one page is a quarter of its width; the swipe
        // code relies on this quarter.
        base.setWidth(base_per * 640f * chara_count);
        base.setHeight(base_per * 1136f);
        base.setX(0);
        base.setY(0);
        body = new Sprite[chara_count];
        for (int i = 0; i < chara_count; i++) {
            body[i] = getBaseActivity().getResourceUtil().getSprite(A_Data.get_app_code(g_activity) + "/" + chara_code[i] + "/top.jpg");
            base.attachChild(body[i]);
            body[i].setWidth(base_per * 640f);
            body[i].setHeight(base_per * 1136f);
            // Places page i at i page-widths, so showing page i means setting base x to minus i
            // page-widths.
            body[i].setX(body[i].getWidth() * i + 0);
            // Centres the page vertically. The offset is zero or negative, because base_per is at
            // least the height ratio.
            body[i].setY((MultiSceneActivity.camera_height - body[i].getHeight()) * 0.5f);
        }
    }

    private void init_button_sprite() {
        float x;

        menu = getBaseActivity().getResourceUtil().getSprite("trans.png");
        menu.setWidth(MultiSceneActivity.camera_width);
        menu.setHeight(MultiSceneActivity.camera_height);
        attachChild(menu);
        String[] image = {"love_e_profile", "love_e_shop", "love_e_album", "love_e_official"};
        x = 0;
        // Lays the four menu buttons left to right from x = 0, each starting where the previous
        // one ends, all aligned to the bottom edge.
        for (int i = 0; i < 4; i++) {
            button[i] = getBaseActivity().getResourceUtil()
                    .getButtonSprite("love_e/" + image[i] + "_off.png",
                            "love_e/" + image[i] + "_on.png");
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
        // The play button is centred horizontally and sits 36 scaled units above the menu row.
        ButtonSprite start_button = getBaseActivity().getResourceUtil()
                .getButtonSprite("love_e/love_e_play_off.png",
                        "love_e/love_e_play_on.png");
        menu.attachChild(start_button);
        start_button.setTag(2000);
        start_button.setWidth(start_button.getWidth() * base_per);
        start_button.setHeight(start_button.getHeight() * base_per);
        start_button.setX((MultiSceneActivity.camera_width - start_button.getWidth()) / 2f);
        start_button.setY(button[0].getY() - start_button.getHeight() - 36f * base_per);
        start_button.setOnClickListener(this);
        registerTouchArea(start_button);
        // Back and settings start hidden and get no touch area here; tap_screen shows them and
        // registers them together.
        back_button = getBaseActivity().getResourceUtil()
                .getButtonSprite("love_e/love_e_top_back.png",
                        "love_e/love_e_top_back_on.png");
        attachChild(back_button);
        back_button.setTag(3000);
        back_button.setWidth(back_button.getWidth() * base_per);
        back_button.setHeight(back_button.getHeight() * base_per);
        back_button.setX(20f * base_per);
        back_button.setY(10f * base_per);
        back_button.setOnClickListener(this);
        back_button.setVisible(false);
        setting_button = getBaseActivity().getResourceUtil()
                .getButtonSprite("love_e/love_e_settings.png",
                        "love_e/love_e_settings_on.png");
        attachChild(setting_button);
        setting_button.setTag(4000);
        setting_button.setWidth(setting_button.getWidth() * base_per);
        setting_button.setHeight(setting_button.getHeight() * base_per);
        setting_button.setX(MultiSceneActivity.camera_width - setting_button.getWidth() - base_per * 30f);
        setting_button.setY(10f * base_per);
        setting_button.setVisible(false);
        setting_button.setOnClickListener(this);
        // Prev and next are 94 scaled units square, pinned to the side edges and raised 30 units
        // above the vertical centre. Their touch areas are registered in frontend_appear.
        prev_button = getBaseActivity().getResourceUtil()
                .getButtonSprite("love_e/love_e_chara_select_prev.png",
                        "love_e/love_e_chara_select_prev_on.png");
        attachChild(prev_button);
        prev_button.setTag(7000);
        prev_button.setWidth(base_per * 94f);
        prev_button.setHeight(base_per * 94f);
        prev_button.setX(0);
        prev_button.setY((MultiSceneActivity.camera_height - prev_button.getHeight()) * 0.5f - base_per * 30f);
        prev_button.setVisible(true);
        prev_button.setOnClickListener(this);
        next_button = getBaseActivity().getResourceUtil()
                .getButtonSprite("love_e/love_e_chara_select_next.png",
                        "love_e/love_e_chara_select_next_on.png");
        attachChild(next_button);
        next_button.setTag(7001);
        next_button.setWidth(base_per * 94f);
        next_button.setHeight(base_per * 94f);
        next_button.setX(MultiSceneActivity.camera_width - next_button.getWidth());
        next_button.setY((MultiSceneActivity.camera_height - next_button.getHeight()) * 0.5f - base_per * 30f);
        next_button.setVisible(true);
        next_button.setOnClickListener(this);
    }

    /**
     * Turns on swipe handling and the page arrows, then lays a white cover over the whole scene
     * that fades from opaque to clear over one second. After one more second it plays the opening
     * voice.
     */
    private void frontend_appear() {
        setOnSceneTouchListener(this);
        registerTouchArea(prev_button);
        registerTouchArea(next_button);
        front_end = getBaseActivity().getResourceUtil()
                .getSprite("white.png");
        front_end.setWidth(MultiSceneActivity.camera_width);
        front_end.setHeight(MultiSceneActivity.camera_height);
        // This is attached after every other layer, so it draws on top of all of them; start_scene
        // reuses it to fade the screen out.
        attachChild(front_end);
        front_end.registerEntityModifier(
                new SequenceEntityModifier(
                        new AlphaModifier(1.0f, 1.0f, 0.0f),
                        new DelayModifier(1.0f, new IEntityModifier.IEntityModifierListener() {

                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                opening_voice();
                            }
                        })
                ));
    }

    /**
     * Builds a one-page profile layer above the menu and arrows. Every profile image starts fully
     * transparent, and appear_profile later fades in only the selected one.
     */
    private void make_profile() {
        profile_base = getBaseActivity().getResourceUtil().getSprite("trans.png");
        attachChild(profile_base);
        profile_base.setWidth(base_per * 640f);
        profile_base.setHeight(base_per * 1136f);
        profile_base.setX(0);
        profile_base.setY(0);
        profile = new Sprite[chara_count];
        for (int i = 0; i < chara_count; i++) {
            profile[i] = getBaseActivity().getResourceUtil()
                    .getSprite("love_e/" + chara_code[i] + "/profile.jpg");
            profile_base.attachChild(profile[i]);
            profile[i].setWidth(base_per * 640f);
            profile[i].setHeight(base_per * 1136f);
            profile[i].setX(0);
            profile[i].setY((MultiSceneActivity.camera_height - profile[i].getHeight()) * 0.5f);
            profile[i].setAlpha(0f);
        }
        // A clear button covering the profile below the top 100 units; tapping it shows or hides
        // the profile back button.
        ButtonSprite touch_bt = getBaseActivity().getResourceUtil().getButtonSprite("trans.png", "trans.png");
        profile_base.attachChild(touch_bt);
        touch_bt.setTag(5100);
        touch_bt.setWidth(base_per * 640f);
        touch_bt.setHeight(1036f * base_per);
        touch_bt.setX(0);
        touch_bt.setY(100f * base_per);
        touch_bt.setOnClickListener(this);
        touch_bt.setAlpha(0f);
        // The profile back button sits in the top band that touch_bt leaves uncovered. It starts
        // hidden and with no touch area.
        ButtonSprite button = getBaseActivity().getResourceUtil().getButtonSprite("love_e/love_e_top_back.png", "love_e/love_e_top_back_on.png");
        profile_base.attachChild(button);
        button.setTag(5000);
        button.setWidth(button.getWidth() * base_per);
        button.setHeight(button.getHeight() * base_per);
        button.setX(base_per * 20f);
        button.setY(base_per * 20f);
        button.setOnClickListener(this);
        button.setVisible(false);
    }

    /**
     * Builds the sound check panel and its two buttons, all fully transparent and untouchable
     * until appear_sound_check fades them in and registers them.
     */
    private void make_sound_check() {
        sound_check = getBaseActivity().getResourceUtil().getSprite("love_e/love_e_soundcheck_frame.png");
        attachChild(sound_check);
        sound_check.setWidth(559f * base_per);
        sound_check.setHeight(496f * base_per);
        sound_check.setX((MultiSceneActivity.camera_width - sound_check.getWidth()) / 2f);
        // The panel's bottom edge sits above the screen bottom by twice the value
        // g_activity.get_height() returns.
        sound_check.setY(MultiSceneActivity.camera_height - sound_check.getHeight() - g_activity.get_height() * 2f);
        sound_check.setAlpha(0f);
        ButtonSprite button_0 = getBaseActivity().getResourceUtil().getButtonSprite("love_e/love_e_yes_off.png", "love_e/love_e_yes_on.png");
        sound_check.attachChild(button_0);
        button_0.setTag(6000);
        button_0.setWidth(button_0.getWidth() * base_per);
        button_0.setHeight(button_0.getHeight() * base_per);
        button_0.setX(base_per * 80f);
        button_0.setY(sound_check.getHeight() - button_0.getHeight() - base_per * 20f);
        button_0.setOnClickListener(this);
        button_0.setAlpha(0f);

        ButtonSprite button_1 = getBaseActivity().getResourceUtil().getButtonSprite("love_e/love_e_no_off.png", "love_e/love_e_no_on.png");
        sound_check.attachChild(button_1);
        button_1.setTag(6001);
        button_1.setWidth(button_1.getWidth() * base_per);
        button_1.setHeight(button_1.getHeight() * base_per);
        button_1.setX(sound_check.getWidth() - button_1.getWidth() - base_per * 80f);
        button_1.setY(sound_check.getHeight() - button_1.getHeight() - base_per * 20f);
        button_1.setOnClickListener(this);
        button_1.setAlpha(0f);
    }

    /**
     * Returns false, so this scene consumes no key event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return false;
    }

    @Override
    public void prepareSoundAndMusic() {

    }

    /**
     * Plays the concept voice for whichever character code A_Data holds now, so a page change made
     * before the voice starts is reflected.
     */
    private void opening_voice() {
        String code = A_Data.get_chara_code(g_activity);
        g_activity.speak_voice("love_e_" + code + "_concept", true, 0, 100, true);
    }

    @Override
    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                        float pTouchAreaLocalY) {
        // Once go_back or start_binetsu_main has begun a scene change, every press is dropped, so
        // a second transition cannot start.
        if (!not_click) {
            int tag = pButtonSprite.getTag();
            switch (tag) {
                case 1000:
                    appear_profile();
                    break;
                case 1001:
                    // The shop, album and play buttons share one rule: when
                    // g_activity.check_file() returns true, they show the download alert with the
                    // app title instead of going on.
                    if (g_activity.check_file()) {
                        g_activity.download_alert(A_Data.get_title(g_activity));
                    } else {
                        g_activity.s_purchase_activity();
                    }
                    break;
                case 1002:
                    if (g_activity.check_file()) {
                        g_activity.download_alert(A_Data.get_title(g_activity));
                    } else {
                        g_activity.s_album_activity();
                    }
                    break;
                case 1003:
                    g_activity.s_official_activity();
                    break;

                case 2000:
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
                    // Back(プロフィール表示状態)
                    disappear_profile();
                    break;
                case 5100:
                    // 画面
                    ButtonSprite back_button = (ButtonSprite) profile_base.getChildByTag(5000);
                    // The back button's visibility is the toggle state, and its touch area is kept
                    // in step with it so it can't be pressed while hidden.
                    if (!back_button.isVisible()) {
                        back_button.setVisible(true);
                        registerTouchArea(back_button);
                    } else {
                        back_button.setVisible(false);
                        unregisterTouchArea(back_button);
                    }
                    break;

                case 6000:
                    start_setsumei();
                    break;
                case 6001:
                    start_binetsu_main();
                    break;

                // Both arrows hide during the slide; select_situation shows the right ones again
                // when the move ends.
                case 7000:
                    MyLog.show(this, "7000");
                    prev_button.setVisible(false);
                    next_button.setVisible(false);
                    flick_left();
                    break;
                case 7001:
                    MyLog.show(this, "7001");
                    prev_button.setVisible(false);
                    next_button.setVisible(false);
                    flick_right();
                    break;
            }
        }
    }

    /**
     * Blocks further clicks and swipes, then fades out and returns to scene 0.
     */
    private void go_back() {
        not_click = true;
        setOnSceneTouchListener(null);
        start_scene(0);
    }

    /**
     * Sends a "setting_activity" command to the "main_activity" broadcast action. It does not
     * change the music itself.
     */
    private void click_bgm_on_off() {
        Intent intent = new Intent("main_activity");
        intent.putExtra("command", "setting_activity");
        LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
    }

    /**
     * Starts or stops background music from the saved "bgm_on_off" flag. When nothing has been
     * saved, the flag defaults to on.
     */
    private void on_off_bgm() {
        boolean flg = A_Data.loadBooleanData(g_activity, "bgm_on_off", true);
        if (flg) {
            g_activity.bgm_start("bgm", true);
        } else {
            g_activity.bgm_stop();
        }
    }

    /**
     * Turns the screen into profile mode: the menu buttons and arrows lose their touch areas, and
     * the scene listener is removed so swipes no longer move the strip. The selected profile fades
     * in over one second, and the web view is told to hide.
     */
    private void appear_profile() {
        menu.setVisible(false);
        button_set_touch_area(false);
        // Only the selected character's profile fades in; the other profile images stay at alpha
        // 0.
        profile[selected_chara].registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
        setOnSceneTouchListener(null);
        ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
        registerTouchArea(touch_bt);
        //Webview画面消去
        Intent intent = new Intent("main_activity");
        intent.putExtra("command", "web_disappear");
        LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
        unregisterTouchArea(prev_button);
        unregisterTouchArea(next_button);
    }

    /**
     * Undoes appear_profile step by step: it restores the menu, swipes and arrows, fades the
     * profile out, removes the profile's own touch areas, and asks for the web view to reappear.
     */
    private void disappear_profile() {
        menu.setVisible(true);
        button_set_touch_area(true);
        profile[selected_chara].registerEntityModifier(new AlphaModifier(1f, 1f, 0f));
        ButtonSprite b = (ButtonSprite) profile_base.getChildByTag(5000);
        unregisterTouchArea(b);
        b.setVisible(false);
        setOnSceneTouchListener(this);

        ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
        unregisterTouchArea(touch_bt);
        //Webview画面出現
        Intent intent = new Intent("main_activity");
        intent.putExtra("command", "web_appear");
        LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
        registerTouchArea(prev_button);
        registerTouchArea(next_button);
    }

    /**
     * Opens the sound check. The menu, swipes and arrows are disabled, then the panel and both
     * buttons fade in over one second and become touchable.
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
        unregisterTouchArea(prev_button);
        unregisterTouchArea(next_button);
    }

    /**
     * Dims the yes button and removes its touch area so the sample voice can't be started twice,
     * then asks the activity to play it.
     */
    private void start_setsumei() {
        ButtonSprite sprite = (ButtonSprite) sound_check.getChildByTag(6000);
        sprite.setAlpha(0.5f);
        unregisterTouchArea(sprite);
        g_activity.speak_sample_voice();
    }

    /**
     * Closes the sound check at once, without a fade. The panel and its buttons return to alpha 0
     * and lose their touch areas, and the menu, swipes and arrows work again.
     */
    public void stop_setsumei() {
        menu.setVisible(true);
        setOnSceneTouchListener(this);
        button_set_touch_area(true);
        sound_check.setAlpha(0f);
        ButtonSprite sprite_0 = (ButtonSprite) sound_check.getChildByTag(6000);
        sprite_0.setAlpha(0f);
        unregisterTouchArea(sprite_0);
        ButtonSprite sprite_1 = (ButtonSprite) sound_check.getChildByTag(6001);
        sprite_1.setAlpha(0f);
        unregisterTouchArea(sprite_1);
        registerTouchArea(prev_button);
        registerTouchArea(next_button);
    }

    /**
     * Chosen by the sound check's no button. It blocks further clicks, stops any voice, and fades
     * out to the main scene.
     */
    @Override
    public void start_binetsu_main() {
        super.start_binetsu_main();
        not_click = true;
        g_activity.stop_voice();
        start_scene(1);
    }


    /**
     * Fades the white cover from clear to opaque over one second; the scene switch waits until the
     * screen is fully white. Tag 0 selects scene 0 through the activity, and tag 1 sends a
     * "mainScene" notification to "main_activity".
     */
    private void start_scene(final int tag) {
        g_activity.s_disappear_frontend();
        front_end.registerEntityModifier(new AlphaModifier(1.0f, 0.0f, 1.0f, new IEntityModifier.IEntityModifierListener() {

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
     * Registers or unregisters the four menu buttons and the play button, which it finds by tag
     * under menu. When enabling, back and settings come back only if back_button is visible, since
     * tap_screen shows them together. When disabling, both are removed whatever their state.
     */
    private void button_set_touch_area(boolean flg) {
        ButtonSprite sprite;
        for (int i = 0; i < 4; i++) {
            sprite = (ButtonSprite) menu.getChildByTag(1000 + i);
            if (flg) {
                registerTouchArea(sprite);
            } else {
                unregisterTouchArea(sprite);
            }
        }
        sprite = (ButtonSprite) menu.getChildByTag(2000);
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

    /*
     * フリック操作関係
     */

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // A press shorter than 150 ms counts as a tap and toggles the back and settings buttons. A
        // longer press drags the strip, and on release the strip always snaps to a page through
        // flick_move. Returns false, so the event is not marked as consumed.
        float x = pSceneTouchEvent.getX();
        if (pSceneTouchEvent.isActionDown()) {
            // Stores the finger's distance from the strip edge. With the strip at -721 and a touch
            // at x = 200, vx is 921.
            vx = x - base.getX();
            bak_time = System.currentTimeMillis();
        } else if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
            // Both branches after the tap test call flick_move, so any release after 150 ms snaps
            // to the nearest page.
            if (System.currentTimeMillis() - bak_time < 150) {
                MyLog.show(this, "Clickきたよ");
                tap_screen();
            } else if (Math.abs(vx - x) > 100) {
                MyLog.show(this, "フリック");
                flick_move();
            } else {
                MyLog.show(this, "調整");
                flick_move();
            }
            bak_time = 0;
            vx = 0;
        } else if (pSceneTouchEvent.isActionMove()) {
            MyLog.show(this, "ムーブ");
            // Dragging starts only after 150 ms, so a quick tap does not nudge the strip.
            if (System.currentTimeMillis() - bak_time >= 150) {
                base.setX(x - vx);
                // Clamps the strip between the first page (x = 0) and the last page (minus three
                // quarters of its width).
                if (base.getX() > 0) {
                    base.setX(0);
                } else if (base.getX() < -base.getWidth() / 4f * 3) {
                    base.setX(-base.getWidth() / 4f * 3);
                }
            }
        } else {
            MyLog.show(this, "kitayo");
        }
        return false;
    }

    /**
     * Shows or hides back and settings together, keeping their touch areas in step with their
     * visibility.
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

    /**
     * Rebuilds the view from the character code saved in A_Data: it sets selected_chara, snaps the
     * strip to that page, and shows only the arrows that lead somewhere. If the code matches no
     * entry, selected_chara and the strip stay as they were.
     */
    public void select_situation() {
        String code = A_Data.get_chara_code(g_activity);
        MyLog.show(this, "code" + code);
        for (int i = 0; i < chara_code.length; i++) {
            if (chara_code[i].equals(code)) {
                selected_chara = i;
                base.setX(-base.getWidth() / 4f * i);
                break;
            }
        }
        // The first page hides prev and the last page hides next; every page in between shows
        // both.
        if (selected_chara == 0) {
            prev_button.setVisible(false);
            next_button.setVisible(true);
        } else if (selected_chara == chara_count - 1) {
            prev_button.setVisible(true);
            next_button.setVisible(false);
        } else {
            next_button.setVisible(true);
            prev_button.setVisible(true);
        }
    }

    /**
     * Slides the strip one page right over 0.3 s to show the previous character.
     */
    private void flick_left() {
        base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), base.getX() + base.getWidth() / 4f,
                base.getY(), base.getY(), new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                // The index stops at 0. The chosen code is saved at the start of the slide, so
                // select_situation can read it back when the slide ends.
                if (selected_chara > 0) {
                    selected_chara--;
                }
                A_Data.init_chara_data(g_activity, chara_code[selected_chara]);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                select_situation();
            }
        }, EaseQuadOut.getInstance()));
    }

    /**
     * Slides the strip one page left over 0.3 s to show the next character; the index stops at the
     * last page.
     */
    private void flick_right() {
        base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), base.getX() - base.getWidth() / 4f,
                base.getY(), base.getY(), new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                if (selected_chara < chara_count - 1) {
                    selected_chara++;
                }
                A_Data.init_chara_data(g_activity, chara_code[selected_chara]);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                select_situation();
            }
        }, EaseQuadOut.getInstance()));
    }

    /**
     * Snaps the strip to a whole page after a drag, then saves the chosen character and refreshes
     * the view as the flicks do.
     */
    private void flick_move() {
        float pos = base.getX();
        float block = base.getWidth() / 4f;
        // Round the current offset to the nearest character page
        int point = (int) ((pos - 0.5f * block) / block);
        MyLog.show(this, "point:" + point);
        // A positive result is clamped to page 0, and a result one past the end is clamped to the
        // last page.
        if (-point < 0) {
            point = 0;
        } else if (-point == chara_count) {
            point = -(chara_count - 1);
        }
        final int pt = point;
        base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), pt * base.getWidth() / 4f,
                base.getY(), base.getY(), new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                // Page numbers are negative multiples of the page width, so the page index is -pt.
                selected_chara = -pt;
                A_Data.init_chara_data(g_activity, chara_code[selected_chara]);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                select_situation();
            }
        }, EaseQuadOut.getInstance()));
    }
}
