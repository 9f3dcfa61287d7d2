/*
 * Runs a touch-to-hear screen for the selected character: an invisible 10 by 16 grid of buttons
 * covers a face picture, and tapping a cell plays a voice line picked from a SQLite table for the
 * current mode. init builds the scaled layout, the grid and the top bar, and then change_selection
 * reads the saved mode, looks up its face number, gives each grid cell a touch value from the
 * database and swaps the title image. Taps go through speak_voice, which locks the bar and the
 * grid until playback fails or stop_voice unlocks them through enable_button; is_not_touch is the
 * lock flag they share. A white overlay fades out when the scene opens and fades back in before
 * the activity is told to show the title scene.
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

public class Syoya_MainScene extends KeyListenScene implements  OnClickListener {

    private MultiSceneActivity g_activity;
    private Sprite base;
    /**
     * Scale factor from the 640 by 1136 design size to the camera, set in set_base; every later
     * size and position is multiplied by it, so set_base must run before anything that reads it.
     */
    float base_per = (float) 1;
    
    private Sprite touch_sprite;
    private Sprite button_layer;
    private AnimatedSprite face_sprite;
    private Sprite face_layer;
    private Sprite front_end;
    /**
     * Replaced by the saved character code at the start of init; it selects the asset folder and
     * the table suffixes.
     */
    private String g_code = "a";
    
    /**
     * Grid columns (vx) and rows (vy): 160 cells, with tags 10000 to 10159 computed as y * vx + x
     * + 10000.
     */
    private final int vx = 10;
    private final int vy = 16;
    
    private AnimatedSprite sample_sprite;
    private ButtonSprite close_sprite;
    /**
     * Row position chosen by the last random pick in speak_voice, so the next pick can avoid
     * repeating it.
     */
    private int before_point = 0;
    private boolean is_not_touch = false;
	private Sprite selection_title_sprite;

    public Syoya_MainScene(MultiSceneActivity context_activity) {
        super(context_activity);
        g_activity = context_activity;
        // init runs before the music starts, so the scene is fully built first.
        init();
        g_activity.bgm_start("bgm02_loop",true);
    }

    /**
     * Order matters: set_base fixes base_per and the base sprite that the others attach to.
     * change_selection, reached through init_button_sprite, needs the grid, face_sprite and
     * sample_sprite to exist already. front_end is attached last so it draws above everything.
     */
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
    
    private void set_base() {

        base = getBaseActivity().getResourceUtil().getSprite("trans.png");
        attachChild(base);

        // The larger ratio is used so the design fills the screen. Example: a 720 by 1280 camera
        // gives x_per 1.125 and y_per about 1.127, so base_per is about 1.127 and the excess is
        // cropped, not letterboxed.
        float x_per = MultiSceneActivity.camera_width / 640f;
        float y_per = MultiSceneActivity.camera_height / 1136f;

        float base_left_margin = 0;

        if (x_per > y_per) {
            base_per = x_per;
        } else {
            base_per = y_per;
        }

        base.setWidth(640f * base_per);
        base.setHeight(1136f * base_per);
        base.setX(base_left_margin);
        // Shifted down by the 60-unit bar height so the bar in init_button_sprite does not cover
        // the top of the picture.
        base.setY(60f * base_per);
    }

    private void init_face(){
    	  face_layer = getBaseActivity().getResourceUtil().getSprite("trans.png");
          face_layer.setWidth(640f * base_per);
          face_layer.setHeight(1136f * base_per);
          base.attachChild(face_layer);
          
          // The face sheet has 2 by 2 tiles; change_selection picks the tile with the face number.
          face_sprite = getBaseActivity().getResourceUtil().getAnimatedSprite("love_d/" + g_code + "/face.png",2, 2);
          face_layer.attachChild(face_sprite);
          face_sprite.setWidth(base.getWidth());
          face_sprite.setHeight(base.getHeight());
          face_sprite.setX(0);
          face_sprite.setY(0);
    }
    
    private void init_etc(){
        sample_sprite = getBaseActivity().getResourceUtil().getAnimatedSprite("love_d/" + g_code + "/sample.png",2, 2);
        sample_sprite.setTag(1001);
        attachChild(sample_sprite);
        sample_sprite.setWidth(585f * base_per);
        sample_sprite.setHeight(850f * base_per);
        // Centres the 585-wide panel in the 640-wide design: (640 - 585) / 2 = 27.5 units on each
        // side.
        sample_sprite.setX(55f* base_per * .5f);
        sample_sprite.setY(60f * base_per);
        // Starts invisible and fully transparent; the help button fades it in and the close button
        // fades it out again.
        sample_sprite.setAlpha(0);
        sample_sprite.setVisible(false);
        
        close_sprite = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_close.png","love_d/love_d_close_on.png");
        sample_sprite.attachChild(close_sprite);
        close_sprite.setWidth(close_sprite.getWidth() * base_per);
        close_sprite.setHeight(close_sprite.getHeight() * base_per);
        // Pins the close button to the panel's top-right corner with a 2-unit inset.
        close_sprite.setX(sample_sprite.getWidth() - close_sprite.getWidth() - base_per * 2);
        close_sprite.setY(base_per * 2);
        
        close_sprite.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(ButtonSprite pButtonSprite,
                    float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // One-second fade from opaque to clear. The bar and the grid are unlocked, and the
                // panel hidden, only after the fade finishes, so taps cannot reach the grid while
                // the panel is still showing.
                sample_sprite.registerEntityModifier(
                        new AlphaModifier(1f, 1f, 0f, new IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier,
                                    IEntity pItem) {}
                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier,
                                    IEntity pItem) {
                                enable_button();
                                set_touch_enabled(true);
                                sample_sprite.setVisible(false);
                            }
                        }));
            }
        });
        registerTouchArea(close_sprite);
    }
    
    private void init_touch_position(){

        touch_sprite = getBaseActivity().getResourceUtil().getSprite("trans.png");
        touch_sprite.setTag(1000);
        base.attachChild(touch_sprite);
        touch_sprite.setWidth(base.getWidth());
        touch_sprite.setHeight(base.getHeight());
        touch_sprite.setX(0);
        touch_sprite.setY(0);

        for(int y = 0; y < vy; y++){
            for(int x = 0; x < vx; x++ ){
                ButtonSprite touch_button = getBaseActivity().getResourceUtil().getButtonSprite("gray.png","gray.png");
                touch_sprite.attachChild(touch_button);
                // Each cell is 64 units wide (640 / 10) less a 2-unit gap, while positions step by
                // a full 64, which leaves a thin gap between cells. The height uses the width too,
                // so cells are square, and 16 rows cover 1024 of the 1136 design units.
                touch_button.setWidth(base.getWidth() / (float)vx - base_per * 2f);
                touch_button.setHeight(base.getWidth() / (float)vx - base_per * 2f);
                touch_button.setX( x * 64 * base_per);
                touch_button.setY( y * 64 * base_per);
                // Transparent, so the grid only catches taps and the face picture stays visible.
                touch_button.setAlpha(0);
                touch_button.setTag((y * vx) + x + 10000);
                touch_button.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(ButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // The user data is the touch value set by set_touch_tag, so this handler
                        // must not fire before set_touch_tag has run.
                        speak_voice((Integer) pButtonSprite.getUserData());
                    }
                });
                registerTouchArea(touch_button);
            }
        }
    }
    
    /**
     * Reads the touch column of touch_<code> for the given mode and assigns the values to cells in
     * row order, so the query must return at least 160 rows in grid order, or data_arr.get throws.
     */
    private void set_touch_tag(int selection) {
    	final ArrayList<Integer> data_arr = new ArrayList<Integer>();
		A_DB.check_db(g_activity);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		// The mode column is matched against the face number passed in by change_selection, not
		// the raw selection.
		Cursor c = db.rawQuery("select * from touch_" + A_Data.get_chara_code(g_activity) + " where mode = " + selection, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			data_arr.add(c.getInt(c.getColumnIndex("touch")));
			c.moveToNext();
		}
		c.close();
		db.close();
		for(int y = 0; y < vy; y++){
            for(int x = 0; x < vx; x++ ){
                ButtonSprite touch_button = (ButtonSprite) touch_sprite.getChildByTag((y * vx) + x + 10000);
                Integer user_data = data_arr.get((y * vx) + x);
                touch_button.setUserData(user_data);
                
                // Values 0 to 3 make the cell tappable. Value 9 removes it, and the unregister
                // call repeats until it finds nothing left, because the grid setup and each
                // earlier call may each have registered the same cell. Any other value leaves the
                // registration unchanged.
                switch (user_data){
				case 0:
					registerTouchArea(touch_button);
					break;
				case 1:
					registerTouchArea(touch_button);
					break;
				case 2:
					registerTouchArea(touch_button);
					break;
				case 3:
					registerTouchArea(touch_button);
					break;
				case 9:
					while (unregisterTouchArea(touch_button));
					break;
				}
            }
        }
    }
    
    /**
     * Enabling or disabling every grid cell here is separate from registration: a registered cell
     * stays registered but ignores taps while disabled.
     */
    private void set_touch_enabled(boolean flg){
        for(int y = 0; y < vy; y++){
            for(int x = 0; x < vx; x++ ){
                ButtonSprite touch_button = (ButtonSprite) touch_sprite.getChildByTag((y * vx) + x + 10000);
                touch_button.setEnabled(flg);
            }
        }
    }

	private void init_button_sprite() {
		// 選択状態表示上部バー
		button_layer = getBaseActivity().getResourceUtil().getSprite(
				"love_d/love_d_bar.png");
		button_layer.setWidth(640f * base_per);
		button_layer.setHeight(60f * base_per);
		registerTouchArea(button_layer);
		attachChild(button_layer);

		//モード変更ボタン
		ButtonSprite mode_change_button = getBaseActivity()
				.getResourceUtil().getButtonSprite(
						"love_d/love_d_modechange.png",
						"love_d/love_d_modechange_on.png");
		button_layer.attachChild(mode_change_button);
		mode_change_button.setTag(2000);
		mode_change_button.setWidth(mode_change_button.getWidth()
				* base_per);
		mode_change_button.setHeight(mode_change_button.getHeight()
				* base_per);
		// Right-aligned against the camera width, not the base width, because the base can be
		// wider than the screen and is cropped on the right.
		mode_change_button.setX(MultiSceneActivity.camera_width
				- mode_change_button.getWidth());
		mode_change_button.setY(0);
		mode_change_button.setOnClickListener(this);
		
		registerTouchArea(mode_change_button);
		
		//戻るボタン
		ButtonSprite back_button = getBaseActivity()
				.getResourceUtil().getButtonSprite(
						"love_d/love_d_back.png",
						"love_d/love_d_back_on.png");
		button_layer.attachChild(back_button);
		back_button.setTag(2001);
		back_button.setWidth(back_button.getWidth()
				* base_per);
		back_button.setHeight(back_button.getHeight()
				* base_per);
		back_button.setX(0);
		back_button.setY(0);
		back_button.setOnClickListener(this);
		registerTouchArea(back_button);
		
		//ヘルプボタン
		ButtonSprite help_button = getBaseActivity()
				.getResourceUtil().getButtonSprite(
						"love_d/love_d_help.png",
						"love_d/love_d_help_on.png");
		button_layer.attachChild(help_button);
		help_button.setTag(2002);
		help_button.setWidth(help_button.getWidth()
				* base_per);
		help_button.setHeight(help_button.getHeight()
				* base_per);
		// Placed just left of the mode-change button, 2 units apart.
		help_button.setX(mode_change_button.getX() - help_button.getWidth() - 2f * base_per);
		help_button.setY(0);
		help_button.setOnClickListener(this);
		
		registerTouchArea(help_button);
		//選択状態の書き換え
		change_selection();
	}

	@Override
	public void change_selection(){
		Syoya_MainScene.super.change_selection();
		//選択中のモードと言語に応じたvoicepack画像を読み込む
        final int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), 0); 
		final String lng;
        // Any string resource other than "serifu" selects the English image. Example: code "a",
        // mode 3, English gives love_d/a/love_d_voicepack_en_3.png.
        if(!g_activity.getString(R.string.tb_serifu).equals("serifu")){
            lng = "en_";
        }else{
            lng = "";
        }
        final String path = "love_d/" + g_code + "/love_d_voicepack_" + lng + selection + ".png";
        final int face = get_face(selection);
        set_touch_tag(face);
        // The face number doubles as the tile index into both 2 by 2 sheets, so the help panel and
        // the face match the mode.
        sample_sprite.setCurrentTileIndex(face);
        face_sprite.setCurrentTileIndex(face);
		// The old title is detached and the new one attached on AndEngine's update thread, so the
		// scene graph is not changed while the engine is updating it.
		g_activity.getEngine().runOnUpdateThread(new Runnable(){
			@Override
			public void run(){
				if(selection_title_sprite != null){
					selection_title_sprite.detachSelf();
				}
				selection_title_sprite = getBaseActivity()
				.getResourceUtil().getSprite(path);
				selection_title_sprite.setWidth(selection_title_sprite.getWidth() * base_per);
				selection_title_sprite.setHeight(selection_title_sprite.getHeight() * base_per);
				selection_title_sprite.setY(0);
				selection_title_sprite.setX(56f * base_per);
				// Premultiplied-alpha blending for the title image.
				selection_title_sprite.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		        button_layer.attachChild(selection_title_sprite);
			}
		});
	}
	private int get_face(int total_index){
		// Returns the face column of voice_collection_<code> for the given mode; parseInt throws
		// if the stored text is not a number.
		String face = A_DB.return_sql_result(g_activity, "voice_collection_" + g_code, "face", "total_index = " + total_index);
		return Integer.parseInt(face);
	}
    private void frontend_appear() {
    	front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
    	front_end.setWidth(MultiSceneActivity.camera_width);
    	front_end.setHeight(MultiSceneActivity.camera_height);
        attachChild(front_end);
        // One-second fade from opaque white to clear gives the fade-in on entry; go_back reuses
        // the same sprite for the fade-out.
        front_end.registerEntityModifier(new AlphaModifier(1f, 1f, 0f));
    }

	@Override
	public void prepareSoundAndMusic() {

	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		int tag = pButtonSprite.getTag();
		MyLog.show(this, "tag:" + tag);
		// Tags 2000 to 2002 are set in init_button_sprite; no action is taken for other tags.
		switch(tag){
		case 2000:
            // Mode change is handed to the activity via a local broadcast with command
            // show_picker; this method does not change the mode itself.
            Intent intent_2 = new Intent("main_activity");
            intent_2.putExtra("command", "show_picker");
            LocalBroadcastManager.getInstance(g_activity).sendBroadcast(
                    intent_2);
			break;
		case 2001:
			go_back();
			break;
		case 2002:
			// Help locks the bar and the grid before fading the panel in; only the close button's
			// fade-out listener unlocks them again.
			disable_button();
            set_touch_enabled(false);
            sample_sprite.setVisible(true);
            sample_sprite.registerEntityModifier(
                    new AlphaModifier(1f, 0, 1f));
			break;
		}
	}

	private void go_back() {
        // Stops any playing voice through the activity, then locks the bar, so no new voice can
        // start during the fade.
        g_activity.stop_voice();
        disable_button();
        g_activity.s_disappear_frontend();
        front_end.registerEntityModifier(new AlphaModifier(1f,
                        0f, 1f, new IEntityModifierListener() {

                            @Override
                            public void onModifierStarted(
                                    IModifier<IEntity> pModifier,
                                    IEntity pItem) {
                            }

                            @Override
                            public void onModifierFinished(
                                    IModifier<IEntity> pModifier,
                                    IEntity pItem) {

                                // The scene switch is requested only after the fade to white
                                // finishes, so the change is hidden behind the white overlay.
                                Syoya_MainScene.this.Notify("main_activity", "titleScene");
                            }
                        }));
        
	}
	
	@Override
	public void speak_voice(Integer tag) {
		MyLog.show(this, "kitayo" + tag + "  " + is_not_touch);
		// While a voice plays, is_not_touch blocks new requests. It is cleared by enable_button,
		// which runs here when nothing plays or later through stop_voice.
		if(!is_not_touch){
            disable_button();
            set_touch_enabled(false);
			A_DB.check_db(g_activity);
			final int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), 0);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			// The inner join keeps only voice rows with a matching addon row for this mode and
			// touch value. The selected purchased column is not read below.
			Cursor c = db
					.rawQuery(
							"select vc.* ,addon.purchased from voice_collection_"
									+ g_code
									+ " as vc inner join addon on vc.addon_type = addon.addon_type and vc.addon_index = addon.addon_index where vc.total_index = "
									+ selection + " and touch = " + tag + " ; ", null);
			ArrayList<Integer> points = new ArrayList<Integer>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
			    String voice_name = c.getString(c.getColumnIndex("voice"));
			    boolean flg = A_Data.loadBooleanData(g_activity, voice_name, false);
			    // Collects the row positions of voices whose saved "heard" flag is still false.
			    if(!flg) points.add(c.getPosition());
				c.moveToNext();
			}
			// nextInt(100) returns 0 to 99, so unheard voices are given a 30 percent priority; the
			// first unheard row in query order is played.
			if(points.size() > 0 && new Random().nextInt(100) < 30){
				final int point = points.get(0);
				c.moveToPosition(point);
				String voice_name = c.getString(c.getColumnIndex("voice"));
				final String serifu = c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));
				boolean return_boolean = g_activity.speak_voice(voice_name, true, 100, 2000, true);
				if(return_boolean){
                    //翻訳が必要であれば翻訳表示
			           boolean flg = A_Data.loadBooleanData(g_activity, "translation",g_activity.getString(R.string.tb_serifu).equals("serifu_en"));
			            if(flg){
            	            Intent intent = new Intent("main_activity");
            	            intent.putExtra("command", "transration");
            	            intent.putExtra("text", serifu);
            	            LocalBroadcastManager.getInstance(g_activity).sendBroadcast(
            	                    intent);
            	        }
                    // Marked as heard only after playback has started, so a failed attempt can
                    // still count as unheard next time.
                    A_Data.saveBooleanData(g_activity, voice_name, true);
                }else{
                    // Playback did not start and stop_voice will not be called, so the lock is
                    // released here.
                    enable_button();
                    set_touch_enabled(true);
                }
			}else{
				c.moveToFirst();
				if (!c.isAfterLast()) {
					int count = c.getCount();
					Random rnd = new Random();
					int point = rnd.nextInt(count);
					// Avoids repeating the last position. The offset runs from 1 to count / 2, so
					// it can never wrap back to the same row. Example: count 5, point 3 equals
					// before_point; the offset is 1 or 2, giving 4 or 0. With count 2 the offset
					// is always 1. The count > 1 check keeps nextInt's bound at least 1.
					if(point == before_point && count > 1){
						point = (point + rnd.nextInt((int)(count * .5f)) + 1) % count;
					}
					// before_point is shared by all touch values, so it tracks the previous pick
					// from any cell.
					before_point = point;
				    c.moveToPosition(point);
					String voice_name = c.getString(c.getColumnIndex("voice"));
					final String serifu = c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));
					boolean return_boolean = g_activity.speak_voice(voice_name, true, 100, 2000, true);
                    //翻訳が必要であれば翻訳表示
					if(return_boolean){
					    boolean flg = A_Data.loadBooleanData(g_activity, "translation",g_activity.getString(R.string.tb_serifu).equals("serifu_en"));
    		            if(flg){
                		    Intent intent = new Intent("main_activity");
                            intent.putExtra("command", "transration");
                            intent.putExtra("text", serifu);
                            LocalBroadcastManager.getInstance(g_activity).sendBroadcast(
                                    intent);
    		            }
    		        A_Data.saveBooleanData(g_activity, voice_name, true);
    		    }else{
   		            enable_button();
                    set_touch_enabled(true);
    		    }
				}else{
					// No voice rows for this mode and touch value, so the lock is released at
					// once.
					enable_button();
					set_touch_enabled(true);
				}
			}
			c.close();
	        db.close();
	        points.clear();
		}
	}
	@Override
	public void stop_voice(){
		// Unlocks after the base handling, so both the bar and the grid are usable again once a
		// voice ends.
		super.stop_voice();
        enable_button();
        set_touch_enabled(true);
	}
	
	/**
	 * Only the mode-change and help buttons are blocked and dimmed; the back button stays usable
	 * during playback or help.
	 */
	private void disable_button(){
	    is_not_touch = true;
	    ButtonSprite button_0 = (ButtonSprite) button_layer.getChildByTag(2000);
        ButtonSprite button_2 = (ButtonSprite) button_layer.getChildByTag(2002);
        unregisterTouchArea(button_0);
        unregisterTouchArea(button_2);
        button_0.setAlpha(0.5f);
        button_2.setAlpha(0.5f);
	}
	private void enable_button(){
	    is_not_touch = false;
	    ButtonSprite button_0 = (ButtonSprite) button_layer.getChildByTag(2000);
	    ButtonSprite button_1 = (ButtonSprite) button_layer.getChildByTag(2001);
        ButtonSprite button_2 = (ButtonSprite) button_layer.getChildByTag(2002);
        registerTouchArea(button_0);
        registerTouchArea(button_1);
        registerTouchArea(button_2);
        button_0.setAlpha(1f);
        button_2.setAlpha(1f);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns false, so this scene never consumes key events.
		return false;
	}
}
