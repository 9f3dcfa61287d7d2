/*
 * Shows a character face over a 10 by 16 grid of invisible touch cells, and plays a voice line
 * from the SQLite tables when a cell is tapped. The line is chosen for the current character code
 * and the saved mode. The constructor runs init, which builds the base, face, help sample, touch
 * grid and top bar in that order. The bar's setup calls change_selection, which reads the mode,
 * picks a face tile and stores each cell's touch tag from the database as that cell's user data.
 * speak_voice, the help and close buttons, and stop_voice share is_not_touch and the
 * disable_button/enable_button pair to lock input while a voice plays or the help overlay is open.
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
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class Love_F_MainScene extends KeyListenScene implements
		ButtonSprite.OnClickListener {
	private MultiSceneActivity g_activity;
	private Sprite base;
	private Sprite face_layer;
	private AnimatedSprite sample_sprite;
	private Sprite touch_sprite;
	private Sprite button_layer;
	private Sprite front_end;
	/**
	 * Set by disable_button and cleared by enable_button; while it is true, speak_voice returns at
	 * once.
	 */
	private boolean is_not_touch;
	private AnimatedSprite face_sprite;
	private ButtonSprite close_sprite;
	private Sprite selection_title_sprite;
	/**
	 * Scale from the 640x1136 design size to the camera, set in set_base and used by every later
	 * layout step, so set_base must run before any of them.
	 */
	float base_per = 1.0f;
	/**
	 * Character code, used both in asset paths and in the names of the database tables.
	 */
	private String g_code = "a";
	/**
	 * Grid columns and rows; each cell is tagged 10000 + y*vx + x, so the 160 cells carry tags
	 * 10000 to 10159.
	 */
	private final int vx = 10, vy = 16;
	/**
	 * Cursor row of the last random pick in speak_voice, shared across all cells and modes.
	 */
	private int before_point = 0;

	public Love_F_MainScene(MultiSceneActivity activity) {
		super(activity);
		is_not_touch = false;
		g_activity = activity;
		init();
		g_activity.bgm_start("bgm02_loop", true);
	}

	@Override
	public void init() {
		// g_code must be read first because init_face and init_etc build asset paths from it.
		// init_touch_position must come before init_button_sprite, because change_selection looks
		// up the grid cells by tag. frontend_appear comes last so the white cover is attached on
		// top of everything.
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
		float x_per = MultiSceneActivity.camera_width / 640f;
		float y_per = MultiSceneActivity.camera_height / 1136f;
		// Example: a 720x1280 camera gives x_per 1.125 and y_per about 1.127, so base_per is about
		// 1.127 and the base can overflow one axis slightly.
		base_per = (x_per > y_per) ? x_per : y_per; // 拡張率はどちらか大きい方
		float base_left_margin = 0;
		base.setWidth(640f * base_per);
		base.setHeight(1136f * base_per);
		base.setX(base_left_margin);
		// The base starts 60 scaled units down, under the 60-unit-high button bar.
		base.setY(60 * base_per);
	}

	/**
	 * 表情を配置
	 */
	private void init_face() {
		face_layer = getBaseActivity().getResourceUtil().getSprite("trans.png");
		face_layer.setWidth(640f * base_per);
		face_layer.setHeight(1136f * base_per);
		base.attachChild(face_layer);
		// The face sheet is split 3 by 1 into three tiles; change_selection picks the tile from
		// get_face.
		face_sprite = getBaseActivity().getResourceUtil().getAnimatedSprite(
				"love_f/" + g_code + "/face.png", 3, 1);
		face_layer.attachChild(face_sprite);
		face_sprite.setWidth(base.getWidth());
		face_sprite.setHeight(base.getHeight());
		face_sprite.setX(0);
		face_sprite.setY(0);
	}

	/**
	 * 選択したときのユーザー用サンプル画面を配置
	 */
	private void init_etc() {
		sample_sprite = getBaseActivity().getResourceUtil().getAnimatedSprite(
				"love_f/" + g_code + "/sample.png", 2, 2);
		sample_sprite.setTag(1001);
		attachChild(sample_sprite);
		// The overlay is 585x850 design units, offset 27.5 units from the left (55 * 0.5).
		sample_sprite.setWidth(585f * base_per);
		sample_sprite.setHeight(850f * base_per);
		sample_sprite.setX(55 * base_per * 0.5f);
		sample_sprite.setY(60 * base_per);
		// Starts hidden and transparent; the help button shows it and fades it in.
		sample_sprite.setAlpha(0f);
		sample_sprite.setVisible(false);

		close_sprite = getBaseActivity().getResourceUtil().getButtonSprite(
				"love_f/love_f_close.png", "love_f/love_f_close_on.png");
		sample_sprite.attachChild(close_sprite);
		close_sprite.setWidth(close_sprite.getWidth() * base_per);
		close_sprite.setHeight(close_sprite.getHeight() * base_per);
		// Coordinates are relative to sample_sprite, so this puts the close button at its
		// top-right corner with a 2-unit margin.
		close_sprite.setX(sample_sprite.getWidth() - close_sprite.getWidth()
				- base_per * 2);
		close_sprite.setY(base_per * 2);
		close_sprite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Fades the overlay out over one second; input is unlocked only when the fade
				// finishes, so taps stay blocked during it.
				sample_sprite.registerEntityModifier(new AlphaModifier(1f, 1f,
						0f, new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {

							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {
								enable_button();
								set_touch_enabled(true);
								sample_sprite.setVisible(false);
							}

						}));
			}
		});
		registerTouchArea(close_sprite);
	}

	private void init_touch_position() {
		touch_sprite = getBaseActivity().getResourceUtil().getSprite(
				"trans.png");
		touch_sprite.setTag(1000);
		base.attachChild(touch_sprite);
		touch_sprite.setWidth(base.getWidth());
		touch_sprite.setHeight(base.getHeight());
		touch_sprite.setX(0);
		touch_sprite.setY(0);

		// Cells are spaced 64 design units apart, and 640/10 = 64, so ten columns span the base
		// width; sixteen rows cover 1024 of the 1136 design units of height.
		for (int y = 0; y < vy; y++)
			for (int x = 0; x < vx; x++) {
				ButtonSprite sprite = getBaseActivity().getResourceUtil()
						.getButtonSprite("gray.png", "gray.png");
				touch_sprite.attachChild(sprite);
				// Square cells one column wide minus 2 units, so at base_per 1 each cell is 62
				// units wide and leaves a 2-unit gap.
				sprite.setWidth(base.getWidth() / vx - base_per * 2);
				sprite.setHeight(base.getWidth() / vx - base_per * 2);
				sprite.setX(x * 64 * base_per);
				sprite.setY(y * 64 * base_per);
				// Fully transparent, so the cells act only as hit areas over the face.
				sprite.setAlpha(0f);
				// Example: x=3, y=2 gives tag 10023.
				sprite.setTag(y * vx + x + 10000);
				sprite.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						// Passes the touch tag that set_touch_tag stored as this cell's user data.
						speak_voice((Integer) pButtonSprite.getUserData());
					}
				});
				registerTouchArea(sprite);
			}
	}

	// セリフを変更するごとにtouchを変更
	private void set_touch_tag(int selection) {
		// Reads the touch column of every touch_<code> row for the given mode, in cursor order.
		// Entry y*vx+x feeds cell (x, y), so fewer than 160 rows makes data_arr.get throw
		// IndexOutOfBoundsException.
		ArrayList<Integer> data_arr = new ArrayList<Integer>();
		A_DB.check_db(g_activity);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from touch_"
				+ A_Data.get_chara_code(g_activity) + " where mode = "
				+ selection + "", null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			data_arr.add(c.getInt(c.getColumnIndex("touch")));
			c.moveToNext();
		}
		c.close();
		db.close();
		for (int y = 0; y < vy; y++)
			for (int x = 0; x < vx; x++) {
				ButtonSprite sprite = (ButtonSprite) touch_sprite
						.getChildByTag(y * vx + x + 10000);
				Integer user_data = data_arr.get(y * vx + x);
				sprite.setUserData(user_data);
				// Tags 0 to 3 make the cell tappable and 9 removes it; any other value leaves its
				// registration as it was.
				switch (user_data) { // タッチタグに従って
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

	/**
	 * touchを統括して有効化するもの
	 */
	private void set_touch_enabled(boolean flg) {
		// Walks all 160 cells by tag; setEnabled only toggles the buttons and does not change
		// which touch areas are registered.
		for (int y = 0; y < vy; y++)
			for (int x = 0; x < vx; x++) {
				ButtonSprite sprite = (ButtonSprite) touch_sprite
						.getChildByTag(y * vx + x + 10000);
				sprite.setEnabled(flg);
			}
	}

	private void init_button_sprite() {
		// ボタン表示用
		button_layer = getBaseActivity().getResourceUtil().getSprite(
				"love_f/love_f_bar.png");
		button_layer.setWidth(640f * base_per);
		button_layer.setHeight(60f * base_per);
		registerTouchArea(button_layer);
		attachChild(button_layer);

		// モード変更
		ButtonSprite mode_change_button = getBaseActivity()
				.getResourceUtil()
				.getButtonSprite("love_f/love_f_modechange.png",
						"love_f/love_f_modechange_on.png");
		button_layer.attachChild(mode_change_button);
		mode_change_button.setTag(2000);
		mode_change_button.setWidth(mode_change_button.getWidth() * base_per);
		mode_change_button
				.setHeight(mode_change_button.getHeight() * base_per);
		// Placed flush with the right edge of the camera, which is not the scaled base width.
		mode_change_button.setX(MultiSceneActivity.camera_width
				- mode_change_button.getWidth());
		mode_change_button.setY(0);
		mode_change_button.setOnClickListener(this);
		registerTouchArea(mode_change_button);

		// 戻る
		ButtonSprite back_button = getBaseActivity()
				.getResourceUtil()
				.getButtonSprite("love_f/love_f_back.png",
						"love_f/love_f_back_on.png");
		button_layer.attachChild(back_button);
		back_button.setTag(2001);
		back_button.setWidth(back_button.getWidth() * base_per);
		back_button.setHeight(back_button.getHeight() * base_per);
		back_button.setX(0);
		back_button.setY(0);
		back_button.setOnClickListener(this);
		registerTouchArea(back_button);

		// ヘルプボタン
		ButtonSprite help_button = getBaseActivity()
				.getResourceUtil()
				.getButtonSprite("love_f/love_f_help.png",
						"love_f/love_f_help_on.png");
		button_layer.attachChild(help_button);
		help_button.setTag(2002);
		help_button.setWidth(help_button.getWidth() * base_per);
		help_button.setHeight(help_button.getHeight() * base_per);
		// Sits to the left of the mode-change button with a 2-unit gap, so the mode-change button
		// must be placed first.
		help_button.setX(mode_change_button.getX() - help_button.getWidth()
				- 2f * base_per);
		help_button.setY(0);
		help_button.setOnClickListener(this);
		registerTouchArea(help_button);
		// Runs only after the bar and the grid exist, since change_selection attaches the title to
		// button_layer and retags the cells.
		change_selection();
	}

	@Override
	public void change_selection() {
		super.change_selection();
		// Mode saved per character, defaulting to 0. Example: mode 2 with a non-"serifu" tb_serifu
		// gives love_f/<code>/love_f_voicepack_en_2.png.
		int selection = A_Data.loadIntData(g_activity, "selected_mode_"
				+ A_Data.get_chara_code(g_activity), 0);
		String lng = "";
		if (!g_activity.getString(R.string.tb_serifu).equals("serifu"))
			lng = "en_";
		final String path = "love_f/" + g_code + "/love_f_voicepack_" + lng + ""
				+ selection + ".png";
		// One face index drives the touch-table mode, the sample tile (2x2 sheet) and the face
		// tile (3x1 sheet).
		int face = get_face(selection);
		set_touch_tag(face);
		sample_sprite.setCurrentTileIndex(face);
		face_sprite.setCurrentTileIndex(face);

		// The old title sprite is swapped on the engine's update thread, so the scene graph is not
		// changed during an update pass.
		g_activity.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (selection_title_sprite != null)
					selection_title_sprite.detachSelf();
				selection_title_sprite = getBaseActivity().getResourceUtil()
						.getSprite(path);
				selection_title_sprite
						.setWidth(selection_title_sprite.getWidth()
								* base_per);
				selection_title_sprite
						.setHeight(selection_title_sprite.getHeight()
								* base_per);
				selection_title_sprite.setY(0);
				selection_title_sprite.setX(56f * base_per);
				// Premultiplied-alpha blending for the title image.
				selection_title_sprite.setBlendFunction(
						GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				button_layer.attachChild(selection_title_sprite);
			}
		});
	}

	/**
	 * Reads the face column of the voice_collection_<code> row whose total_index matches; text
	 * that is not a number makes parseInt throw NumberFormatException.
	 */
	private int get_face(int total_index) {
		String face = A_DB.return_sql_result(g_activity, "voice_collection_"
				+ g_code, "face", "total_index = " + total_index);
		return Integer.parseInt(face);
	}

	/**
	 * ロード画面の表示
	 */
	private void frontend_appear() {
		front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		attachChild(front_end);
		// The white cover goes from opaque to transparent over one second, revealing the scene;
		// go_back reverses this.
		front_end.registerEntityModifier(new AlphaModifier(1.0f, 1.0f, 0.0f));
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// タグから種類を判断
		int tag = pButtonSprite.getTag();
		MyLog.show(this, "tag:" + tag);
		// Tags 2000, 2001 and 2002 are the mode-change, back and help buttons set in
		// init_button_sprite.
		switch (tag) {
		case 2000:
			// The scene does not change the mode itself; it asks the main_activity receiver to
			// show its picker.
			Intent intent = new Intent("main_activity");
			intent.putExtra("command", "show_picker");
			LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
			break;
		case 2001:
			go_back();
			break;
		case 2002:
			// Locks the bar and the grid and fades the overlay in over one second; the
			// close_sprite handler undoes each step.
			disable_button();
			set_touch_enabled(false);
			sample_sprite.setVisible(true);
			sample_sprite.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
			break;
		}
	}

	/**
	 * タイトル画面に戻る
	 */
	private void go_back() {
		// Stops the voice and locks the bar, then fades the cover to opaque over one second. Only
		// after that fade does it notify the activity to switch to the title scene.
		g_activity.stop_voice();
		disable_button();
		g_activity.s_disappear_frontend();
		front_end.registerEntityModifier(new AlphaModifier(1.0f, 0.0f, 1.0f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						Notify("main_activity", "titleScene");
					}
				}));
	}

	/**
	 * タッチ位置に応じた音声を再生
	 */
	@Override
	public void speak_voice(Integer tag) {
		MyLog.show(this, "kitayo" + tag + "  " + is_not_touch);
		// The lock stops a second tap from starting another voice while one is playing.
		if (is_not_touch){
			return;
		}
		// Locks before querying. Every path that fails to start a voice unlocks again; a started
		// voice keeps input locked until stop_voice runs.
		disable_button();
		set_touch_enabled(false);
		A_DB.check_db(g_activity);
		int selection = A_Data.loadIntData(g_activity, "selected_mode_"
				+ A_Data.get_chara_code(g_activity), 0);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// The inner join keeps only rows whose addon_type and addon_index match an addon row; the
		// purchased column is selected but not read below.
		Cursor c = db.rawQuery(
				"select vc.* ,addon.purchased from voice_collection_" + g_code
						+ " as vc "
						+ "inner join addon "
						+ "on vc.addon_type = addon.addon_type "
						+ "and vc.addon_index = addon.addon_index "
						+ "where vc.total_index = " + selection + " "
						+ "and touch = " + tag + " ; ", null);
		// 一部振り分け
		ArrayList<Integer> points = new ArrayList<Integer>();

		// Collects the cursor positions of rows whose voice name has no saved played flag.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String voice_name = c.getString(c.getColumnIndex("voice"));
			boolean flg = A_Data.loadBooleanData(g_activity, voice_name, false);
			if (!flg) { // 未再生の音声
				points.add(c.getPosition());
			}

			c.moveToNext();
		}
		// nextInt(100) returns 0 to 99; values 0 to 29 are 30 of the 100 outcomes.
		if (points.size() > 0 && (new Random().nextInt(100) < 30)) { // 未再生の音声があり、30%の確率でヒット
			// Takes the first unplayed row in cursor order, not a random one.
			int point = points.get(0);
			c.moveToPosition(point);
			String voice_name = c.getString(c.getColumnIndex("voice"));
			String serifu = c.getString(c.getColumnIndex(g_activity
					.getString(R.string.tb_serifu)));

			// A false return means no voice started, so input is unlocked. On success the line is
			// sent for translation when the saved flag is set; the flag defaults to true when
			// tb_serifu is serifu_en. Finally the voice is marked as played.
			if (g_activity.speak_voice(voice_name, true, 100, 2000, true)) {
				boolean flg = A_Data.loadBooleanData(g_activity,
						"translation", (g_activity.getString(
								R.string.tb_serifu).equals("serifu_en")));
				if (flg) {
					Intent intent = new Intent("main_activity");
					intent.putExtra("command", "transration");
					intent.putExtra("text", serifu);
					LocalBroadcastManager.getInstance(g_activity).sendBroadcast(
							intent);
				}
				A_Data.saveBooleanData(g_activity, voice_name, true);
			} else {
				enable_button();
				set_touch_enabled(true);
			}
		} else { // 未再生の音声がないかハズレ
			c.moveToFirst();
			if (!c.isAfterLast()) {
				int count = c.getCount();
				int point;
				Random rnd = new Random();
				point = rnd.nextInt(count);

				// 前回と同じ位置を回避
				if (point == before_point && count > 1) {
					int add = rnd.nextInt((int) (count * 0.5f)) + 1;
					point = (point + add) % count;
				}
				// Because before_point is shared, it may be compared against an index from another
				// cell's or mode's result set.
				before_point = point;
				c.moveToPosition(point);
				String voice_name = c.getString(c.getColumnIndex("voice"));
				String serifu = c.getString(c.getColumnIndex(g_activity
						.getString(R.string.tb_serifu)));

				if (g_activity.speak_voice(voice_name, true, 100, 2000, true)) {
					boolean flg = A_Data.loadBooleanData(g_activity,
							"translation", (g_activity.getString(
									R.string.tb_serifu).equals("serifu_en")));
					if (flg) {
						Intent intent = new Intent("main_activity");
						intent.putExtra("command", "transration");
						intent.putExtra("text", serifu);
						LocalBroadcastManager.getInstance(g_activity)
								.sendBroadcast(intent);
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
		// Cursor and database are closed on every path through the branches above.
		c.close();
		db.close();

		points.clear();
	}

	@Override
	public void prepareSoundAndMusic() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false leaves every key event unconsumed by this scene.
		return false;
	}

	@Override
	public void stop_voice() {
		// After the base class stops the voice, the bar and the grid are unlocked.
		super.stop_voice();
		enable_button();
		set_touch_enabled(true);
	}

	/**
	 * Locks only the mode-change and help buttons, dimmed to half alpha; the back button (2001)
	 * stays tappable.
	 */
	private void disable_button() {
		is_not_touch = true;
		ButtonSprite button_0 = (ButtonSprite) button_layer.getChildByTag(2000);
		ButtonSprite button_2 = (ButtonSprite) button_layer.getChildByTag(2002);
		unregisterTouchArea(button_0);
		unregisterTouchArea(button_2);
		button_0.setAlpha(0.5f);
		button_2.setAlpha(0.5f);
	}

	/**
	 * Registers the touch areas of all three buttons and restores full alpha on the two dimmed
	 * ones.
	 */
	private void enable_button() {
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
}
