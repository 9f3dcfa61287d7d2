/*
 * Shows a character face under a 10 by 16 grid of invisible touch cells and plays a recorded voice
 * line from SQLite when a cell is touched. init builds the layers in a fixed order: the scaled
 * base, the face sprites, the help overlay, the grid, and the top bar, whose setup ends in
 * change_selection. change_selection reads the stored mode for the current character code, then
 * picks the touch map, the face overlay, the sample tile and the bar title. Input is locked by
 * disable_button and set_touch_enabled(false) while a voice plays or the help overlay is shown.
 * stop_voice, the overlay's close button, a failed playback or an empty voice query unlock it
 * again.
 */
package com.lannotro.asgard.lovetun;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.opengl.GLES11;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

/**
 * Handles clicks from the three bar buttons, told apart by their tags 2000 to 2002.
 */
public class AmeMuchiMainScene extends KeyListenScene implements ButtonSprite.OnClickListener {
	private MultiSceneActivity 					g_activity;
	private Sprite 								base;
	private Sprite 								touch_sprite;
	private Sprite 								front_end;
	private AnimatedSprite 						sample_sprite;
	private Sprite 								base_face_sprite_ame;
	private Sprite 								base_face_sprite_muchi;
	private Sprite 								selection_title_sprite;
	private Sprite 								face_layer;
	private ButtonSprite						close_sprite;
	private Sprite								button_layer;
	/**
	 * Scale from the 640x1136 design size to the camera, using the larger ratio so the layout
	 * covers the screen. For a 720x1280 camera the ratios are 1.125 and about 1.127, so base_per
	 * is about 1.127.
	 */
	float 										base_per		= 1.0f;
	/**
	 * Character code used in the sample sprite path and the voice table name; init replaces the
	 * default.
	 */
	private String								g_code			= "a";
	/**
	 * The grid is vx columns by vy rows, 160 cells in all, tagged 10000 to 10159.
	 */
	private final int							vx				= 10;
	private final int 							vy				= 16;
	/**
	 * Row index of the last randomly chosen voice, kept so the same row is not picked twice in a
	 * row.
	 */
	private int									before_point	= 0;
	/**
	 * True while input is locked; speak_voice does nothing while it is set.
	 */
	private boolean								is_not_touch	= false;

	public AmeMuchiMainScene(MultiSceneActivity context) {
		super(context);
		g_activity 	= context;
		// The background music starts only after the whole scene has been built.
		init();

		g_activity.bgm_start("bgm02_loop", true);

	}

	/**
	 * The order matters. set_base sets base_per and base, which every later step sizes from.
	 * change_selection runs at the end of init_button_sprite and touches the faces, sample_sprite
	 * and grid cells, so those must already exist. frontend_appear comes last so the white cover
	 * is drawn over everything.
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

	@Override
	public void prepareSoundAndMusic() {

	}

	private void set_base() {
		base = getBaseActivity().getResourceUtil().getSprite("trans.png");
		attachChild(base);

		float x_per = MultiSceneActivity.camera_width / 640f;
		float y_per = MultiSceneActivity.camera_height / 1136f;

		base_per	= x_per > y_per ? x_per : y_per;

		float base_left_margin = 0.0f;

		base.setWidth(640f * base_per);
		base.setHeight(1136f * base_per);
		base.setX(base_left_margin);
		// Shifted down by the bar height (60 design pixels) so the bar does not cover the top of
		// the content.
		base.setY(60*base_per);
	}

	private void init_face() {
		face_layer = getBaseActivity().getResourceUtil().getSprite("trans.png");
		face_layer.setWidth(640f*base_per);
		face_layer.setHeight(1136f*base_per);
		base.attachChild(face_layer);

		// Both face images are stretched over base. The muchi face is attached later, so it draws
		// above the ame face, and change_selection shows or hides it to switch faces.
		base_face_sprite_ame = getBaseActivity().getResourceUtil().getSprite("love_c/a/love_c_face_ame.jpg");
		face_layer.attachChild(base_face_sprite_ame);
		base_face_sprite_ame.setWidth(base.getWidth());
		base_face_sprite_ame.setHeight(base.getHeight());
		base_face_sprite_ame.setX(0);
		base_face_sprite_ame.setY(0);

		base_face_sprite_muchi = getBaseActivity().getResourceUtil().getSprite("love_c/a/love_c_face_muchi.jpg");
		face_layer.attachChild(base_face_sprite_muchi);
		base_face_sprite_muchi.setWidth(base.getWidth());
		base_face_sprite_muchi.setHeight(base.getHeight());
		base_face_sprite_muchi.setX(0);
		base_face_sprite_muchi.setY(0);


	}



	private void init_etc() {
		//サンプル画像
		sample_sprite = getBaseActivity().getResourceUtil().getAnimatedSprite("love_c/" + g_code + "/sample.png", 2, 1);
		sample_sprite.setTag(1001);
		attachChild(sample_sprite);
		sample_sprite.setWidth(585f * base_per);
		sample_sprite.setHeight(850f * base_per);
		sample_sprite.setX(55 * base_per * 0.5f);
		sample_sprite.setY(60 * base_per);
		sample_sprite.setAlpha(0.0f);
		sample_sprite.setVisible(false);

		//閉じるボタン
		close_sprite = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_close.png", "love_c/love_c_close_on.png");
		// Attached as a child of the overlay, so it fades and hides with it. It sits at the
		// overlay's top-right corner with a 2*base_per margin.
		sample_sprite.attachChild(close_sprite);
		close_sprite.setWidth(close_sprite.getWidth() * base_per);
		close_sprite.setHeight(close_sprite.getHeight() * base_per);
		close_sprite.setX(sample_sprite.getWidth() - close_sprite.getWidth() - 2 * base_per);
		close_sprite.setY(2 * base_per);
		close_sprite.setOnClickListener(new ButtonSprite.OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Fades the overlay from 1 to 0 over one second. Only when the fade ends are the
				// bar and grid unlocked and the overlay hidden.
				sample_sprite.registerEntityModifier(new AlphaModifier(1.0f, 1, 0, new IEntityModifier.IEntityModifierListener() {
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
	 * Loads the touch values for map 0 or 1 and assigns them row by row in query order. For
	 * example, cell x=3, y=2 has tag 10023 and takes list entry 23. The query must return at least
	 * 160 rows, or data_arr.get fails. Each value becomes the cell's user data, which the cell
	 * passes to speak_voice as the touch key.
	 */
	private void set_touch_tag(int selection) {
		ArrayList<Integer> data_arr = new ArrayList<Integer>();


		A_DB.check_db(g_activity);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from touch_" + A_Data.get_chara_code(g_activity) + " where mode = " + selection, null);

		c.moveToFirst();
		while (!c.isAfterLast()) {
			data_arr.add(c.getInt(c.getColumnIndex("touch")));
			c.moveToNext();
		}
		c.close();
		db.close();

		for (int y = 0; y < vy; y++) {
			for (int x = 0; x < vx; x++) {
				ButtonSprite sprite = (ButtonSprite) touch_sprite.getChildByTag(y*vx + x + 10000);
				Integer user_data = data_arr.get(y * vx + x);
				sprite.setUserData(user_data);
				// Values 0 to 3 make the cell touchable and 9 removes it. Any other value leaves
				// the cell's registration as it was.
				switch (user_data) {
					case 0:
						registerTouchArea(sprite);
						break;
					case 1:
						registerTouchArea(sprite);
						break;
					case 2:
						registerTouchArea(sprite);
						break;
					case 3:
						registerTouchArea(sprite);
						break;
					case 9:
						while (unregisterTouchArea(sprite));
						break;
				}
			}
		}
	}

	/**
	 * Only enables or disables the cells; their touch registrations stay as set_touch_tag left
	 * them.
	 */
	private void set_touch_enabled(boolean flg) {
		for (int y = 0; y < vy; y++) {
			for (int x = 0; x < vx; x++) {
				ButtonSprite sprite 		= (ButtonSprite) touch_sprite.getChildByTag(y * vx + x + 10000);
				sprite.setEnabled(flg);
			}
		}
	}

	/**
	 * Each cell is 64*base_per - 2*base_per wide and square, and cells repeat every 64*base_per,
	 * leaving a 2*base_per gap. The 16 rows span 1024 design pixels, so the lowest 112 of base's
	 * 1136 are not covered.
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
				ButtonSprite sprite = getBaseActivity().getResourceUtil().getButtonSprite("gray.png", "gray.png");
				touch_sprite.attachChild(sprite);
				sprite.setWidth(base.getWidth() / vx - 2*base_per);
				sprite.setHeight(base.getWidth() / vx - 2*base_per);
				sprite.setX(x * 64 * base_per);
				sprite.setY(y * 64 * base_per);
				// Alpha 0 makes the cell invisible, but it still receives touches.
				sprite.setAlpha(0f);
				sprite.setTag(y*vx + x + 10000);
				sprite.setOnClickListener(new ButtonSprite.OnClickListener() {
					@Override
					public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						speak_voice((Integer)pButtonSprite.getUserData());
					}
				});

				registerTouchArea(sprite);
			}
		}
	}

	/**
	 * The bar is attached to the scene rather than to base, so it stays at the top while base
	 * starts 60*base_per below it.
	 */
	private void init_button_sprite() {
		button_layer = getBaseActivity().getResourceUtil().getSprite("love_c/love_c_bar.png");
		button_layer.setWidth(640f * base_per);
		button_layer.setHeight(60f * base_per);
		registerTouchArea(button_layer);
		attachChild(button_layer);

		ButtonSprite mode_change_button = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_modechange.png", "love_c/love_c_modechange_on.png");
		button_layer.attachChild(mode_change_button);
		mode_change_button.setTag(2000);
		mode_change_button.setWidth(mode_change_button.getWidth() * base_per);
		mode_change_button.setHeight(mode_change_button.getHeight() * base_per);
		// Placed against the camera's right edge, not base's.
		mode_change_button.setX(MultiSceneActivity.camera_width - mode_change_button.getWidth());
		mode_change_button.setY(0);
		mode_change_button.setOnClickListener(this);
		registerTouchArea(mode_change_button);


		ButtonSprite back_button = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_back.png", "love_c/love_c_back_on.png");
		button_layer.attachChild(back_button);
		back_button.setTag(2001);
		back_button.setWidth(back_button.getWidth() * base_per);
		back_button.setHeight(back_button.getHeight() * base_per);
		back_button.setX(0);
		back_button.setY(0);
		back_button.setOnClickListener(this);
		registerTouchArea(back_button);



		//sample
		ButtonSprite help_button = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_help.png", "love_c/love_c_help_on.png");
		button_layer.attachChild(help_button);
		help_button.setTag(2002);
		help_button.setWidth(help_button.getWidth() * base_per);
		help_button.setHeight(help_button.getHeight() * base_per);
		// The help button sits just left of the mode button, with a 2*base_per gap.
		help_button.setX(mode_change_button.getX() - help_button.getWidth() - 2 * base_per);
		help_button.setY(0);
		help_button.setOnClickListener(this);
		registerTouchArea(help_button);

		change_selection();
	}

	@Override
	public void change_selection() {
		super.change_selection();

		int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), 0);
		final String path = "love_c/a/love_c_voicepack_" + selection + ".png";

		if (selection > 4) {
			set_touch_tag(1);
			base_face_sprite_muchi.setVisible(true);
			sample_sprite.setCurrentTileIndex(1);
		}else{
			set_touch_tag(0);
			base_face_sprite_muchi.setVisible(false);
			sample_sprite.setCurrentTileIndex(0);
		}


		// The title swap is queued on the engine's update thread. The old title is detached before
		// the new one is attached, so only one title shows.
		g_activity.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (selection_title_sprite != null) {
					selection_title_sprite.detachSelf();
				}
				selection_title_sprite = getBaseActivity().getResourceUtil().getSprite(path);
				selection_title_sprite.setWidth(selection_title_sprite.getWidth() * base_per);
				selection_title_sprite.setHeight(selection_title_sprite.getHeight() * base_per);
				selection_title_sprite.setY(0);
				selection_title_sprite.setX(56 * base_per);
				// Blends with the premultiplied-alpha function GL_ONE, GL_ONE_MINUS_SRC_ALPHA.
				selection_title_sprite.setBlendFunction(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
				button_layer.attachChild(selection_title_sprite);
			}
		});

	}

	/**
	 * A full-screen white sprite fades from opaque to clear over one second to reveal the scene;
	 * go_back fades the same sprite back in.
	 */
	private void frontend_appear() {
		front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		attachChild(front_end);
		front_end.registerEntityModifier(new AlphaModifier(1, 1, 0));
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		int tag = pButtonSprite.getTag();

		MyLog.show(this, "tag:"+tag);
		switch (tag) {
			case 2001:
				go_back();
				break;
			// Only asks the activity to show the mode picker; the new mode takes effect when
			// change_selection runs again.
			case 2000:
				Intent intent = new Intent("main_activity");
				intent.putExtra("command", "show_picker");
				LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
				break;
			// The bar and grid are locked before the overlay fades in, so no voice or mode change
			// can start while it is shown; the close button undoes this.
			case 2002:
				disable_button();
				set_touch_enabled(false);
				sample_sprite.setVisible(true);
				sample_sprite.registerEntityModifier(new AlphaModifier(1.0f, 0, 1));
				break;
		}
	}

	/**
	 * Stops any voice and locks the bar before fading to white. The title scene is requested only
	 * after the one-second fade finishes.
	 */
	private void go_back() {
		g_activity.stop_voice();
		disable_button();
		g_activity.s_disappear_frontend();

		front_end.registerEntityModifier(new AlphaModifier(1, 0, 1, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				Notify("main_activity", "titleScene");
			}
		}));
	}

	@Override
	public void speak_voice(Integer tag) {
		MyLog.show(this, "kitayo"+tag+"  "+is_not_touch);
		// Blocks overlapping playback. The flag is cleared by enable_button, either in stop_voice
		// or when nothing plays.
		if (!is_not_touch) {
			disable_button();
			set_touch_enabled(false);

			A_DB.check_db(g_activity);
			int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), 0);

			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select vc.* ,addon.purchased from voice_collection_" + g_code + " as vc inner join addon on vc.addon_type = addon.addon_type and vc.addon_index = addon.addon_index where vc.total_index = "+selection+" and touch = " + tag + " ; ", null);
			int point				= 0;
			ArrayList<Integer> points = new ArrayList<Integer>();

			c.moveToFirst();
			while (!c.isAfterLast()) {
				String voice_name			= c.getString(c.getColumnIndex("voice"));
				boolean flg				= A_Data.loadBooleanData(g_activity, voice_name, false);
				if (!flg) {
					points.add(c.getPosition());
				}
				c.moveToNext();
			}

			if (points.size()>0 && new Random().nextInt(100)<30) {
				point				= points.get(0);

				c.moveToPosition(point);
				String voice_name			= c.getString(c.getColumnIndex("voice"));
				String s	= "love_c/a/love_c_face_" + c.getString(c.getColumnIndex("face")) + ".jpg";
				// The dialogue column name comes from a string resource. The translation setting
				// defaults to on when that name is "serifu_en".
				String serifu				= c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));

				// A voice is marked heard only when playback starts; if it fails, input is
				// unlocked at once.
				if (g_activity.speak_voice(voice_name, true, 100, 2000, true)) {
					boolean flg = A_Data.loadBooleanData(g_activity, "translation", g_activity.getString(R.string.tb_serifu).equals("serifu_en"));
					if(flg) {
						Intent intent = new Intent("main_activity");
						intent.putExtra("command", "transration");
						intent.putExtra("text", serifu);
						LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
					}

					A_Data.saveBooleanData(g_activity, voice_name, true);
				} else {
					enable_button();
					set_touch_enabled(true);
				}
			}else{
				c.moveToFirst();
				if (!c.isAfterLast()) {
					int count					= c.getCount();
					Random rnd					= new Random();
					point				= rnd.nextInt(count);

					// avoid repeating the previous voice when there is another to choose
					if (point == before_point && count > 1) {
						point				= point + rnd.nextInt((int)(count*0.5f)) + 1;
						point				= point % count;
					}
					before_point		= point;


					c.moveToPosition(point);
					String voice_name			= c.getString(c.getColumnIndex("voice"));
					String s	= "love_c/a/love_c_face_" + c.getString(c.getColumnIndex("face")) + ".jpg";
					String serifu				= c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));

					if (g_activity.speak_voice(voice_name, true, 100, 2000, true)) {
						boolean flg = A_Data.loadBooleanData(g_activity, "translation", g_activity.getString(R.string.tb_serifu).equals("serifu_en"));
						if(flg) {
							Intent intent = new Intent("main_activity");
							intent.putExtra("command", "transration");
							intent.putExtra("text", serifu);
							LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
						}

						A_Data.saveBooleanData(g_activity, voice_name, true);
					} else {
						enable_button();
						set_touch_enabled(true);
					}
				} else {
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
	public void stop_voice() {
		super.stop_voice();
		enable_button();
		set_touch_enabled(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		return false;
	}

	/**
	 * Locks only the mode and help buttons and dims them to half alpha. The back button stays
	 * touchable, so the user can leave during playback.
	 */
	private void disable_button() {
		is_not_touch 				= true;
		ButtonSprite button_0		= (ButtonSprite) button_layer.getChildByTag(2000);
		ButtonSprite button_2		= (ButtonSprite) button_layer.getChildByTag(2002);
		unregisterTouchArea(button_0);
		unregisterTouchArea(button_2);
		button_0.setAlpha(0.5f);
		button_2.setAlpha(0.5f);
	}

	/**
	 * Registers all three bar buttons, including back, which disable_button never removes.
	 */
	private void enable_button() {
		is_not_touch				= false;
		ButtonSprite button_0		= (ButtonSprite) button_layer.getChildByTag(2000);
		ButtonSprite button_1		= (ButtonSprite) button_layer.getChildByTag(2001);
		ButtonSprite button_2		= (ButtonSprite) button_layer.getChildByTag(2002);
		registerTouchArea(button_0);
		registerTouchArea(button_1);
		registerTouchArea(button_2);
		button_0.setAlpha(1f);
		button_2.setAlpha(1f);
	}
}
