/*
 * Shows a character's face scaled to cover the camera, over a hidden 10 by 16 grid of tap cells,
 * and plays a voice line for whichever cell is tapped. init builds the layers in a fixed order:
 * base, face, help sheet, grid, top bar, then a white cover that fades out. change_selection runs
 * inside the bar setup, so the face, sheet and grid must already exist. The saved mode picks a
 * face value, and that face picks each cell's touch category from the database. A tap passes the
 * category to speak_voice, which draws a row from voice_collection and plays it, while
 * is_not_touch and the enable/disable helpers keep the bar and grid locked during playback or
 * while help is open.
 */
package com.lannotro.asgard.lovetun;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.opengl.GLES20;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

/**
 * Also serves as the click listener for the three bar buttons, which onClick tells apart by tags
 * 2000 to 2002.
 */
public class Love_G_MainScene extends KeyListenScene implements OnClickListener {

    /**
     * Character code used in asset paths and table names; the constructor's value is overwritten
     * in init from saved data.
     */
    private String g_code;

    private AnimatedSprite face_sprite, sample_sprite;
    private Sprite base, face_layer, button_layer, selection_title_sprite, front_end, touch_sprite;
    private ButtonSprite close_sprite;

    /**
     * Cursor position of the last random voice pick, so the next random pick in speak_voice can
     * step away from it.
     */
    private int before_point;
    /**
     * True while a voice plays or help is shown, and speak_voice ignores taps while it is set;
     * disable_button sets it and enable_button clears it.
     */
    private boolean is_not_touch;

    /**
     * Grid columns and rows of tap cells; cell tags and touch-table rows are both indexed as y*vx
     * + x.
     */
    private final int vx, vy;

    /**
     * Scale from the 640 by 1136 layout to the camera, set in set_base; every size and offset in
     * the scene is multiplied by it.
     */
    float base_per;

    private MultiSceneActivity g_activity;

    /**
     * Fields are assigned before init because init reads vx, vy and g_activity; the background
     * track starts only after the scene is built.
     */
    public Love_G_MainScene(MultiSceneActivity activity) {
        super(activity);
        vx = 10;
        vy = 16;

        base_per = 1f;
        g_code = "a";

        before_point = 0;
        is_not_touch = false;
        g_activity = activity;
        init();
        g_activity.bgm_start("bgm02_loop", true);
    }

    @Override
    public void init() {
        g_code = A_Data.get_chara_code(g_activity);

        set_base();
        init_face();
        init_etc();
        init_touch_position();
        init_button_sprite();
        frontend_appear();
    }


    /**
     * Takes the larger of the two ratios so the layout fills the camera on both axes and overflows
     * on one. Example: a 720 by 1280 camera gives 1.125 and about 1.127, so base_per is about
     * 1.127 and the base is about 721 wide.
     */
    private void set_base() {
        base = getBaseActivity().getResourceUtil().getSprite("trans.png");
        attachChild(base);

        float x_per = MultiSceneActivity.camera_width / (float)640;
        float y_per = MultiSceneActivity.camera_height / (float)1136;

        base_per = (x_per > y_per) ? x_per:y_per;

        float base_left_margin =  0f * base_per; // 左右のマージンをベースとする、ベースと画像のマージンも含む

        base.setWidth(640*base_per);
        base.setHeight(1136*base_per);
        base.setX(base_left_margin);
        base.setY(0*base_per);
    }

    private void init_face() {

        // エフェクト表示・タッチ判定する前に一旦透明なレイヤを表示する
        // ここにエフェクトを表示する
        face_layer = getBaseActivity().getResourceUtil().getSprite("trans.png");
        face_layer.setWidth(640 *base_per);
        face_layer.setHeight(1136 *base_per);
        base.attachChild(face_layer);

        // The face sheet has two tiles side by side; change_selection picks the tile from the
        // mode's face value.
        face_sprite = getBaseActivity().getResourceUtil().getAnimatedSprite("love_g/" + g_code + "/face.png", 2, 1);
        face_layer.attachChild(face_sprite);
        face_sprite.setWidth(base.getWidth());
        face_sprite.setHeight(base.getHeight());
        face_sprite.setX(0);
        face_sprite.setY(0);

    }

    private void init_etc() {
        // Help sheet, tag 1001, starts hidden and fully transparent until the help button fades it
        // in.
        sample_sprite = getBaseActivity().getResourceUtil().getAnimatedSprite("love_g/" + g_code + "/sample.png", 2, 1);
        sample_sprite.setTag(1001);
        attachChild(sample_sprite);
        sample_sprite.setWidth(585 *base_per);
        sample_sprite.setHeight(850 *base_per);
        // Centres the 585-wide sheet in the 640-wide layout: (640 - 585) / 2 = 27.5 units of left
        // margin.
        sample_sprite.setX(55 * base_per * 0.5f);
        sample_sprite.setY(60* base_per);
        sample_sprite.setAlpha(0);
        sample_sprite.setVisible(false);

        close_sprite = getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_close.png", "love_g/love_g_close_on.png");
        sample_sprite.attachChild(close_sprite);
        close_sprite.setWidth(close_sprite.getWidth()*base_per);
        close_sprite.setHeight(close_sprite.getHeight()*base_per);
        // The close button is a child of the sheet, so these coordinates are relative to it:
        // right-aligned with a 2-unit gap.
        close_sprite.setX(sample_sprite.getWidth() - close_sprite.getWidth() - (2*base_per));
        close_sprite.setY(2*base_per);

        close_sprite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Fades the sheet from 1 to 0 over one second, and only when the fade ends
                // restores the bar and grid and hides the sheet, so taps stay blocked during the
                // fade.
                sample_sprite.registerEntityModifier(new AlphaModifier(1f, 1f, 0f, new IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        enable_button();
                        set_touch_enabled(true);
                        sample_sprite.setVisible(false);
                    }
                }));
            }
        });
        registerTouchArea(close_sprite);
    }

    /**
     * Cells are 62 units square on a 64-unit pitch, leaving 2-unit gaps; 10 columns span the 640
     * width and 16 rows cover the top 1024 of the 1136 height. Example: with base_per 1, the cell
     * at x 3, y 2 sits at (192, 128) with tag 2*10 + 3 + 10000 = 10023.
     */
    private void init_touch_position() {
        touch_sprite = getBaseActivity().getResourceUtil().getSprite("trans.png");
        touch_sprite.setTag(1000);
        base.attachChild(touch_sprite);
        touch_sprite.setWidth(base.getWidth());
        touch_sprite.setHeight(base.getHeight());
        touch_sprite.setX(0);
        touch_sprite.setY(0);

        for (int y = 0; y < vy; y++) {
            for (int x = 0; x < vx; x++) {
                ButtonSprite touch_button_sprite = getBaseActivity().getResourceUtil().getButtonSprite("gray.png",  "gray.png");
                touch_sprite.attachChild(touch_button_sprite);
                // Height reuses the width so each cell is square: 640 / 10 - 2 = 62 units.
                touch_button_sprite.setWidth((base.getWidth()/vx) - (2*base_per));
                touch_button_sprite.setHeight((base.getWidth()/vx) - (2*base_per));
                touch_button_sprite.setX((x*64*base_per));
                touch_button_sprite.setY((y*64*base_per));
                // Cells stay invisible; only their touch areas matter.
                touch_button_sprite.setAlpha(0);
                touch_button_sprite.setTag((y*vx) + x + 10000);
                touch_button_sprite.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                        // User data is the touch category from set_touch_tag; change_selection
                        // runs during init, so it is filled before any tap.
                        speak_voice((Integer)pButtonSprite.getUserData());
                    }
                });
                registerTouchArea(touch_button_sprite);
            }
        }
    }

    /**
     * Reads the touch column of every touch_<code> row whose mode equals the given face, in cursor
     * order, and gives the n-th value to cell n. The query must return at least vx*vy = 160 rows
     * for the index lookup below.
     */
    private void set_touch_tag(int selection) {
        ArrayList<Integer> data_arr = new ArrayList<Integer>();
        A_DB.check_db(g_activity);
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        Cursor c = db.rawQuery("select * from touch_" + A_Data.get_chara_code(g_activity) +" where mode = " + selection , null);

        c.moveToFirst();
        while(!c.isAfterLast()) {

            data_arr.add(c.getInt(c.getColumnIndex("touch")));
            c.moveToNext();
        }
        c.close();
        db.close();

        for (int y = 0; y < vy; y++) {
            for (int x = 0; x < vx; x++) {

                ButtonSprite button_sprite = (ButtonSprite)touch_sprite.getChildByTag((y*vx) + x + 10000);

                Integer user_data = data_arr.get((y*vx) + x);
                button_sprite.setUserData(user_data);

                // Categories 0 to 3 make a cell tappable, 9 removes it, and any other value leaves
                // its registration as it was; since each call registers again, a cell can be
                // listed more than once.
                switch (user_data) {
                    case 0:
                        registerTouchArea(button_sprite);
                        break;
                    case 1:
                        registerTouchArea(button_sprite);
                        break;
                    case 2:
                        registerTouchArea(button_sprite);
                        break;
                    case 3:
                        registerTouchArea(button_sprite);
                        break;
                    // Unregisters repeatedly until nothing is removed, so every copy added by
                    // earlier registrations is cleared.
                    case 9:
                        while (unregisterTouchArea(button_sprite));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Enables or disables all 160 grid cells without changing their touch registration.
     */
    private void set_touch_enabled(boolean flg) {
        for (int y = 0; y < vy; y++) {
            for (int x = 0; x < vx; x++) {
                ButtonSprite button_sprite = (ButtonSprite)touch_sprite.getChildByTag((y*vx) + x + 10000);
                button_sprite.setEnabled(flg);
            }
        }
    }

    /**
     * Builds the 60-unit top bar: back at the left, mode change flush with the camera's right
     * edge, help just left of it with a 2-unit gap. It ends with change_selection, which needs the
     * bar for the title image.
     */
    private void init_button_sprite() {
        button_layer = getBaseActivity().getResourceUtil().getSprite("love_g/love_g_bar.png");
        button_layer.setWidth(640*base_per);
        button_layer.setHeight(60*base_per);
        registerTouchArea(button_layer);
        attachChild(button_layer);

        ButtonSprite mode_change_button = getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_modechange.png", "love_g/love_g_modechange_on.png");
        button_layer.attachChild(mode_change_button);
        mode_change_button.setTag((2000));
        mode_change_button.setWidth(mode_change_button.getWidth() * base_per);
        mode_change_button.setHeight(mode_change_button.getHeight() * base_per);
        mode_change_button.setX(MultiSceneActivity.camera_width - mode_change_button.getWidth());
        mode_change_button.setY(0);
        mode_change_button.setOnClickListener(this);
        registerTouchArea(mode_change_button);

        ButtonSprite back_button = getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_back.png", "love_g/love_g_back_on.png");
        button_layer.attachChild(back_button);
        back_button.setTag((2001));
        back_button.setWidth(back_button.getWidth()*base_per);
        back_button.setHeight(back_button.getHeight()*base_per);
        back_button.setX(0);
        back_button.setY(0);
        back_button.setOnClickListener(this);
        registerTouchArea(back_button);

        ButtonSprite help_button = getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_help.png", "love_g/love_g_help_on.png");
        button_layer.attachChild(help_button);
        help_button.setTag((2002));
        help_button.setWidth(help_button.getWidth() * base_per);
        help_button.setHeight(help_button.getHeight() * base_per);
        help_button.setX(mode_change_button.getX() - help_button.getWidth() - (2 * base_per));
        help_button.setY(0);
        help_button.setOnClickListener(this);
        registerTouchArea(help_button);

        change_selection();
    }

    /**
     * Reloads the scene for the saved mode of the current character, default 0: the mode's face
     * value sets the grid categories and both sprites' tile, and the bar title image is swapped.
     * Example: mode 3 with tb_serifu not equal to serifu loads love_g_voicepack_en_3.png.
     */
    @Override
    public void change_selection() {
        super.change_selection();

        int selection =  A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), 0);

        String lng = "";
        if (!g_activity.getString(R.string.tb_serifu).equals("serifu")) {
            lng = "en_";
        }

        String path ="love_g/" + g_code + "/love_g_voicepack_"+ lng + selection + ".png";

        final int face = get_face(selection);
        set_touch_tag(face);
        sample_sprite.setCurrentTileIndex(face);
        face_sprite.setCurrentTileIndex(face);

        // The old title is detached and the new one attached on the engine's update thread rather
        // than on the caller's thread.
        g_activity.getEngine().runOnUpdateThread(new Runnable() {
            public void run() {
                if(selection_title_sprite != null)selection_title_sprite.detachSelf();

                selection_title_sprite = getBaseActivity().getResourceUtil().getSprite(path);
                selection_title_sprite.setWidth(selection_title_sprite.getWidth()*base_per);
                selection_title_sprite.setHeight(selection_title_sprite.getHeight()*base_per);
                selection_title_sprite.setY(0);
                selection_title_sprite.setX(56*base_per);
                // Premultiplied-alpha blending for the title image.
                selection_title_sprite.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                button_layer.attachChild(selection_title_sprite);
            }
        });
    }

    /**
     * Reads the face column of the voice_collection row whose total_index equals the mode and
     * parses it as an int; the result serves as both a tile index and the mode key of the touch
     * table.
     */
    private int get_face(int total_index) {
        String face = A_DB.return_sql_result(g_activity, "voice_collection_" + g_code, "face", "total_index = " +  total_index);
        return Integer.parseInt(face);
    }

    /**
     * Attached last so the white cover lies above everything, then faded from opaque to clear over
     * one second as the scene opens.
     */
    private void frontend_appear() {
        front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
        front_end.setWidth(MultiSceneActivity.camera_width);
        front_end.setHeight(MultiSceneActivity.camera_height);
        attachChild(front_end);

        front_end.registerEntityModifier(new AlphaModifier(1, 1, 0));
    }

    @Override
    public void prepareSoundAndMusic() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns false so key events are not consumed by this scene.
        return false;
    }

    /**
     * Bar buttons: 2000 asks the activity by local broadcast to show the mode picker, 2001 leaves
     * the scene, and 2002 locks the bar and grid and fades the help sheet in over one second. Only
     * the close button's fade-out unlocks them again.
     */
    @Override
    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        int tag = pButtonSprite.getTag();
        MyLog.show(this, "tag:" + tag);
        switch (tag) {
            case 2000:
                Intent intent = new Intent("main_activity");
                intent.putExtra("command",	"show_picker");
                LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
                break;
            case 2001:
                go_back();
                break;
            case 2002:
                disable_button();
                set_touch_enabled(false);
                sample_sprite.setVisible(true);
                sample_sprite.registerEntityModifier(new AlphaModifier(1, 0, 1));
                break;
            default:
                break;
        }
    }

    /**
     * Stops any voice, locks the bar, then fades the white cover back to opaque over one second;
     * only once it is fully white is the activity told to switch to the title scene.
     */
    private void go_back() {

        g_activity.stop_voice();

        disable_button();

        g_activity.s_disappear_frontend();
        front_end.registerEntityModifier(new AlphaModifier(1, 0, 1, new
                IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier,
                                                  IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        Notify("main_activity", "titleScene");
                    }
                }));
    }

    /**
     * Plays one voice for a touch category under the current mode, using rows of
     * voice_collection_<code> joined to addon on type and index and filtered by total_index and
     * touch. On a successful play the voice is marked heard and the controls stay locked until
     * stop_voice; with no rows or a failed play they unlock at once.
     */
    @Override
    public void speak_voice(Integer tag) {
        MyLog.show(this, "kitayo" + tag + "  " + is_not_touch);

        // A tap while locked does nothing.
        if (!is_not_touch) {

            disable_button();
            set_touch_enabled(false);

            A_DB.check_db(g_activity);

            int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), 0);
            SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

            StringBuilder sb = new StringBuilder();
            sb.append("select vc.* ");
            sb.append(",addon.purchased ");
            sb.append("from voice_collection_" + g_code +" as vc ");

            sb.append("inner join addon on vc.addon_type = addon.addon_type and vc.addon_index = addon.addon_index ");
            sb.append("where vc.total_index = " + selection);
            sb.append(" and touch = " + tag + " ; ");

            Cursor c = db.rawQuery(sb.toString(), null);

            ArrayList<Integer> points = new ArrayList<Integer>();
            c.moveToFirst();
            while(!c.isAfterLast()) {
                String voice_name = c.getString(c.getColumnIndex("voice"));
                boolean flg = A_Data.loadBooleanData(g_activity, voice_name, false);

                // Row positions whose voice has no saved true flag, in cursor order, so
                // points.get(0) is the earliest unheard row.
                if (flg == false) points.add(c.getPosition());
                c.moveToNext();
            }

            // About 30 % of the time the first unheard row plays, through the same steps as a random pick.
            boolean unheard_first = points.size() > 0 && new Random().nextInt(100) < 30;
            {
                c.moveToFirst();
                if(!c.isAfterLast()) {
                    int count = c.getCount();
                    Random rnd = new Random();
                    int point = rnd.nextInt(count);

                    // avoid repeating the previous voice when there is more than one
                    if (point == before_point && count > 1) {
                        // Steps forward 1 to count/2 places with wrap, so the new position always
                        // differs. Example: count 5 at before_point 2 gives add 1 or 2, so point 3
                        // or 4; count 2 always gives add 1.
                        int add = rnd.nextInt((int)(count * 0.5f)) + 1;
                        point = (point + add) % count;
                    }
                    // An unheard pick overrides the random one and leaves before_point untouched,
                    // so only random picks are remembered.
                    if (unheard_first) point = points.get(0); else before_point = point;
                    c.moveToPosition(point);
                    String voice_name = c.getString(c.getColumnIndex("voice"));
                    // The text column is named by the tb_serifu string, so the text's language
                    // follows that resource.
                    String serifu = c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));

                    // On success the text is broadcast for display when the saved translation
                    // setting is on; that setting defaults to on only when tb_serifu is serifu_en.
                    if(g_activity.speak_voice(voice_name, true, 100, 2000, true)) {
                        boolean temp_flg = A_Data.loadBooleanData(g_activity, "translation",
                                g_activity.getString(R.string.tb_serifu).equals("serifu_en"));
                        if (temp_flg) {
                            Intent intent = new Intent("main_activity");
                            intent.putExtra("command",	"transration");
                            intent.putExtra("text",	serifu);
                            LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
                        }
                        // Marks this voice heard so it leaves the unheard list next time.
                        A_Data.saveBooleanData(g_activity, voice_name, true);
                    }else {
                        enable_button();
                        set_touch_enabled(true);
                    }

                }else {
                    enable_button();
                    set_touch_enabled(true);
                }
            }
            c.close();
            db.close();
            points.clear();
        }
    }

    /**
     * Unlocks the bar and grid after the parent stops playback.
     */
    @Override
    public void stop_voice(){
        super.stop_voice();
        enable_button();
        set_touch_enabled(true);
    }

    /**
     * Locks mode change and help by unregistering and dimming them; back stays registered so the
     * user can still leave while a voice plays.
     */
    private void disable_button(){
        is_not_touch = true;
        ButtonSprite mode_change_button = (ButtonSprite)button_layer.getChildByTag((2000));
        ButtonSprite help_button = (ButtonSprite)button_layer.getChildByTag((2002));
        unregisterTouchArea(mode_change_button);
        unregisterTouchArea(help_button);
        mode_change_button.setAlpha(0.5f);
        help_button.setAlpha(0.5f);
    }

    /**
     * Registers all three bar buttons again, back included, and restores full opacity.
     */
    private void enable_button(){
        is_not_touch = false;
        ButtonSprite mode_change_button = (ButtonSprite)button_layer.getChildByTag((2000));
        ButtonSprite back_button = (ButtonSprite)button_layer.getChildByTag((2001));
        ButtonSprite help_button = (ButtonSprite)button_layer.getChildByTag((2002));
        registerTouchArea(mode_change_button);
        registerTouchArea(back_button);
        registerTouchArea(help_button);
        mode_change_button.setAlpha(1f);
        help_button.setAlpha(1f);
    }
}
