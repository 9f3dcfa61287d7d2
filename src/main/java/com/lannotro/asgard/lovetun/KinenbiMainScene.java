/*
 * Runs an AndEngine scene that shows a character face over an invisible 10 by 16 grid of tap cells
 * and plays a voice line when a cell is tapped. Layout is scaled from a 640x1136 design into
 * screen pixels through base_per, which set_base computes first and every later step uses. Cell
 * codes come from the touch_ table, and voice rows come from the voice_collection_ table joined
 * with addon; lines not yet heard get priority. While a line plays, the grid and the mode and help
 * buttons stay disabled until stop_voice re-enables them, and the back button leaves through a
 * white fade.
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
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class KinenbiMainScene extends KeyListenScene implements ButtonSprite.OnClickListener {
	private MultiSceneActivity g_activity;
	/**
	 * Set by disable_button and cleared by enable_button; while true, speak_voice ignores taps.
	 */
	private boolean is_not_touch = false;
	private Sprite base_face_sprite;
	private Sprite face_sprite;
	private Sprite front_end;
	private Sprite selection_title_sprite;
	/**
	 * Grid size in cells: 10 columns of 64 design units fill the 640-unit width, and 16 rows cover
	 * 1024 of the 1136 design height.
	 */
	private final int vx = 10;
	private final int vy = 16;
	/**
	 * Design-to-screen scale factor. Every width, height and offset below is a design value
	 * multiplied by it.
	 */
	float base_per = 1.0f;
	private Sprite touch_sprite;
	private Sprite base;
	private Sprite face_layer;
	private Sprite button_layer;
	private Sprite sample_sprite;
	/**
	 * Character code. It selects the sample image and the voice_collection_ table; the face and
	 * title image paths use the fixed folder "a".
	 */
	private String g_code = "a";
	private ButtonSprite close_sprite;
	/**
	 * Cursor position of the last randomly chosen voice. It is used only to avoid an immediate
	 * repeat in the random branch.
	 */
	private int before_point = 0;

	/**
	 * Builds the whole scene graph before the looping background music starts.
	 */
	public KinenbiMainScene(MultiSceneActivity context) {
		super(context);
		g_activity = context;
		init();
		g_activity.bgm_start("bgm02_loop", true);
	}

	/**
	 * Order matters: set_base sets base and base_per for the others, and the grid must exist
	 * before set_touch_tag looks its cells up by tag. The white cover is attached last so it draws
	 * above everything.
	 */
	@Override
	public void init() {
		g_code = A_Data.get_chara_code(g_activity);

		set_base();
		init_face();
		init_etc();
		init_touch_position();
		set_touch_tag(0);
		init_button_sprite();
		frontend_appear();
	}

	private void set_base() {
		base = getBaseActivity().getResourceUtil().getSprite("trans.png");
		attachChild(base);
		// 拡大率を決める
		float x_per = MultiSceneActivity.camera_width / 640.0f;
		float y_per = MultiSceneActivity.camera_height / 1136.0f;
		// Picks the larger ratio so the design fills the screen on both axes. For a 720x1280
		// camera, x_per=1.125 and y_per≈1.127, so base_per≈1.127 and base is about 721x1280. Base
		// is shifted down 60 design units, the height of the button bar.
		base_per = x_per > y_per ? x_per : y_per;
		float base_left_margin = 0;
		base.setWidth(base_per * 640.0f);
		base.setHeight(base_per * 1136.0f);
		base.setX(base_left_margin);
		base.setY(60.0f * base_per);
	}

	/**
	 * A transparent layer holds the resting face and, above it, any expression sprite that
	 * set_face adds.
	 */
	private void init_face() {

		face_layer = getBaseActivity().getResourceUtil().getSprite("trans.png");

		face_layer.setWidth(640.0f * base_per);
		face_layer.setHeight(1136.0f * base_per);
		base.attachChild(face_layer);
		base_face_sprite = getBaseActivity().getResourceUtil().getSprite("love_b/a/love_b_face_tsujou.png");
		face_layer.attachChild(base_face_sprite);
		base_face_sprite.setWidth(base.getWidth());
		base_face_sprite.setHeight(base.getHeight());
		base_face_sprite.setX(0);
		base_face_sprite.setY(0);
	}

	/**
	 * Builds the hidden help overlay. It starts invisible and at alpha 0, and tag 2002 in onClick
	 * fades it in.
	 */
	private void init_etc() {
		sample_sprite = getBaseActivity().getResourceUtil().getSprite(
				"love_b/" + g_code + "/sample.png");
		sample_sprite.setTag(1001);
		attachChild(sample_sprite);
		sample_sprite.setWidth(585.0f * base_per);
		sample_sprite.setHeight(850.0f * base_per);
		// (640-585)/2 margin centres the 585-unit-wide panel horizontally.
		sample_sprite.setX((55.0f * base_per) * 0.5f);
		sample_sprite.setY(60.0f * base_per);
		sample_sprite.setAlpha(0.0f);
		sample_sprite.setVisible(false);

		close_sprite = getBaseActivity().getResourceUtil().getButtonSprite("love_b/love_b_close.png",
				"love_b/love_b_close_on.png");
		sample_sprite.attachChild(close_sprite);
		close_sprite.setWidth(close_sprite.getWidth() * base_per);
		close_sprite.setHeight(close_sprite.getHeight() * base_per);
		// Pins the close button to the panel's top-right corner, inset by 2 design units.
		close_sprite.setX(sample_sprite.getWidth() - close_sprite.getWidth()
				- (base_per * 2.0f));
		close_sprite.setY(base_per * 2.0f);
		close_sprite
				.setOnClickListener(new ButtonSprite.OnClickListener() {

					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						// Fades the panel out over one second and only then restores the buttons
						// and grid, so nothing is tappable while the panel is still fading.
						sample_sprite
								.registerEntityModifier(new AlphaModifier(1.0f,
										1.0f, 0.0f,
										new IEntityModifier.IEntityModifierListener() {

											@Override
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}

											@Override
											public void onModifierFinished(
													IModifier<IEntity> pModifier,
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

	/**
	 * Lays out one transparent ButtonSprite per cell under touch_sprite. Each cell forwards its
	 * user data, the code set by set_touch_tag, to speak_voice.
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
				ButtonSprite sprite = getBaseActivity().getResourceUtil()
						.getButtonSprite("gray.png", "gray.png");
				touch_sprite.attachChild(sprite);
				// Cells are 62 units square at a 64-unit pitch, which leaves a 2-unit gap. With
				// base_per=1.5 that gives 93 px cells every 96 px. The height also uses the width
				// so cells stay square.
				sprite.setWidth(base.getWidth() / vx - base_per * 2.0f);
				sprite.setHeight(base.getWidth() / vx - base_per * 2.0f);
				sprite.setX(x * 64 * base_per);
				sprite.setY(y * 64 * base_per);
				sprite.setAlpha(0.0f);
				// Tag = 10000 + row*10 + column, so cell (3,2) is 10023. set_touch_tag and
				// set_touch_enabled find cells by this formula.
				sprite.setTag((y * vx) + x + 10000);
				sprite.setOnClickListener(new ButtonSprite.OnClickListener() {

					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						speak_voice((Integer) pButtonSprite.getUserData());
					}
				});
				registerTouchArea(sprite);
			}
		}
	}

	/**
	 * Loads the per-cell codes for one mode from touch_<chara code> and stores each code as that
	 * cell's user data. The rows are read in cursor order and mapped row-major onto the grid, so
	 * the query must yield at least 160 rows.
	 */
	private void set_touch_tag(int selection) {

		ArrayList<Integer> data_arr = new ArrayList<Integer>();
		A_DB.check_db(g_activity);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		Cursor c = db.rawQuery("select * from touch_"
				+ A_Data.get_chara_code(g_activity) + " where mode = " + selection, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			data_arr.add(c.getInt(c.getColumnIndex("touch")));
			c.moveToNext();
		}
		c.close();
		db.close();

		for (int y = 0; y < vy; y++) {
			for (int x = 0; x < vx; x++) {
				ButtonSprite sprite = (ButtonSprite) touch_sprite
						.getChildByTag((y * vx) + x + 10000);
				// Row index y*10+x matches the tag formula without the 10000 offset.
				Integer user_data = data_arr.get(y * vx + x);
				sprite.setUserData(user_data);
				// Codes 0–3 make the cell tappable, and 9 removes its touch area. Any other code
				// leaves registration unchanged, and the cell still passes that code to
				// speak_voice if tapped.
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
					unregisterTouchArea(sprite);
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Toggles every grid cell's enabled state without changing touch-area registration.
	 */
	private void set_touch_enabled(boolean flg) {
		for (int y = 0; y < vy; y++) {
			for (int x = 0; x < vx; x++) {
				ButtonSprite sprite = (ButtonSprite) touch_sprite
						.getChildByTag((y * vx) + x + 10000);
				sprite.setEnabled(flg);
			}
		}
	}

	/**
	 * Builds the 60-unit top bar. Tags 2000 (mode change), 2001 (back) and 2002 (help) route
	 * clicks to onClick and let disable_button and enable_button find the buttons.
	 */
	private void init_button_sprite() {
		button_layer = getBaseActivity().getResourceUtil()
				.getSprite("love_b/love_b_bar.png");
		button_layer.setWidth(640.0f * base_per);
		button_layer.setHeight(60.0f * base_per);
		registerTouchArea(button_layer);
		attachChild(button_layer);
		ButtonSprite mode_change_button = getBaseActivity().getResourceUtil()
				.getButtonSprite("love_b/love_b_modechange.png",
						"love_b/love_b_modechange_on.png");
		button_layer.attachChild(mode_change_button);
		mode_change_button.setTag(2000);
		mode_change_button.setWidth(mode_change_button.getWidth() * base_per);
		mode_change_button
				.setHeight(mode_change_button.getHeight() * base_per);
		// Right-aligned to the camera width, not to base. Help sits just left of it with a 2-unit
		// gap.
		mode_change_button.setX(MultiSceneActivity.camera_width
				- mode_change_button.getWidth());
		mode_change_button.setY(0);
		mode_change_button.setOnClickListener(this);
		registerTouchArea(mode_change_button);

		ButtonSprite back_button = getBaseActivity().getResourceUtil()
				.getButtonSprite("love_b/love_b_back.png",
						"love_b/love_b_back_on.png");
		button_layer.attachChild(back_button);
		back_button.setTag(2001);
		back_button.setWidth(back_button.getWidth() * base_per);
		back_button.setHeight(back_button.getHeight() * base_per);
		back_button.setX(0);
		back_button.setY(0);
		back_button.setOnClickListener(this);
		registerTouchArea(back_button);

		ButtonSprite help_button = getBaseActivity().getResourceUtil()
				.getButtonSprite("love_b/love_b_help.png",
						"love_b/love_b_help_on.png");
		button_layer.attachChild(help_button);
		help_button.setTag(2002);
		help_button.setWidth(help_button.getWidth() * base_per);
		help_button.setHeight(help_button.getHeight() * base_per);
		help_button
				.setX(mode_change_button.getX() - help_button.getWidth() - (2.0f * base_per));
		help_button.setY(0);
		help_button.setOnClickListener(this);
		registerTouchArea(help_button);
		change_selection();
	}

	/**
	 * Reads the saved mode for the current character (default 0) and swaps the title image in the
	 * bar to love_b_voicepack_<mode>.png.
	 */
	@Override
	public void change_selection() {
		int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), 0);
		final String path = "love_b/a/love_b_voicepack_" + selection + ".png";
		// Detaching and attaching run on the engine update thread so the scene graph is not
		// changed mid-frame. The previous title is detached first, so only one title stays
		// attached.
		g_activity.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				if (selection_title_sprite != null) {
					selection_title_sprite.detachSelf();
				}
				selection_title_sprite = getBaseActivity().getResourceUtil()
						.getSprite(path);
				selection_title_sprite
						.setWidth(selection_title_sprite.getWidth()
								* base_per);
				selection_title_sprite.setHeight(selection_title_sprite
						.getHeight() * base_per);
				selection_title_sprite.setY(0);
				selection_title_sprite.setX(56.0f * base_per);
				// Blends with GL_ONE, GL_ONE_MINUS_SRC_ALPHA, the premultiplied-alpha blend.
				selection_title_sprite.setBlendFunction(
						GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				button_layer.attachChild(selection_title_sprite);
			}
		});
	}

	/**
	 * A full-camera white sprite fades from opaque to clear over one second to reveal the scene.
	 * go_back reuses it for the reverse fade.
	 */
	private void frontend_appear() {
		front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		this.attachChild(front_end);
		front_end.registerEntityModifier(new AlphaModifier(1.0f, 1.0f, 0.0f));
	}

	@Override
	public void prepareSoundAndMusic() {
	}

	/**
	 * Shared click handler for the three bar buttons, dispatched by tag.
	 */
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		int tag = pButtonSprite.getTag();
		MyLog.show(KinenbiMainScene.this, "tag:"+tag);
		switch (tag) {		
		case 2000:
			// Mode change is not handled here; it broadcasts "show_picker" to the activity.
			Intent intent2 = new Intent("main_activity");
			intent2.putExtra("command", "show_picker");
			LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent2);
			break;
		case 2001:
			go_back();
			break;
		case 2002:
			// Help locks the buttons and grid first, then fades the panel in over one second. The
			// panel's close handler undoes the lock.
			disable_button();
			set_touch_enabled(false);
			sample_sprite.setVisible(true);
			sample_sprite
					.registerEntityModifier(new AlphaModifier(1.0f, 0.0f, 1.0f));
			break;

		default:
			break;
		}
	}

	/**
	 * Stops any voice and locks the buttons, then fades the white cover in over one second. Only
	 * when that fade finishes does it notify "main_activity" to switch to the title scene.
	 */
	private void go_back() {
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
	 * Plays a voice for the tapped cell code under the currently saved mode. The query joins
	 * voice_collection_<g_code> with addon on addon_type and addon_index, filtered by total_index
	 * and touch. On successful playback the buttons stay disabled until stop_voice, and on failure
	 * or no rows they are re-enabled here.
	 */
	@Override
	public void speak_voice(Integer tag) {
		// Taps arriving while a voice plays or help is open are dropped.
		if (is_not_touch == false) {

			disable_button();
			set_touch_enabled(false);

			A_DB.check_db(g_activity);

			int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity),0);

			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

			Cursor c = db.rawQuery("select vc.* ,addon.purchased from voice_collection_" + g_code +
							" as vc inner join addon on vc.addon_type = addon.addon_type and vc.addon_index = addon.addon_index where vc.total_index = " + selection + " and touch = " + tag +
					" ; ", null);

			// Collects cursor positions of rows whose voice name has no saved "played" flag.
			ArrayList<Integer> points = new ArrayList<Integer>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String voice_name = c.getString(c.getColumnIndex("voice"));
				boolean flg = A_Data.loadBooleanData(g_activity, voice_name, false);
				if (flg == false) {
					points.add(c.getPosition());
				}
				c.moveToNext();
			}

			// 再生されてないやつがあれば、30%で読ませる
			if (points.size() > 0 && new Random().nextInt(100) < 30) {
				// With unheard lines, there is a 30% chance of taking the first one in cursor
				// order. This branch does not update before_point.
				int point = points.get(0);
				c.moveToPosition(point);
				String voice_name = c.getString(c.getColumnIndex("voice"));
				String face_type = "love_b/a/love_b_face_"
						+ c.getString(c.getColumnIndex("face")) + ".png";
				String serifu = c.getString(c.getColumnIndex(g_activity
						.getString(R.string.tb_serifu)));
				// The translation text is taken from the column named by R.string.tb_serifu.
				// Translation defaults to on only when that column is "serifu_en", and the voice
				// is marked heard only after playback starts.
				if (g_activity.speak_voice(voice_name, true, 100, 2000, true)) {
					// 翻訳
					boolean flg = A_Data.loadBooleanData(g_activity,
							"translation", g_activity.getString(
									R.string.tb_serifu).equals("serifu_en"));
					if (flg) {
						Intent intent2 = new Intent(
								"main_activity");
						intent2.putExtra("command", "transration");
						intent2.putExtra("text", serifu);
						LocalBroadcastManager.getInstance(g_activity)
								.sendBroadcast(intent2);
					}
					A_Data.saveBooleanData(g_activity, voice_name, true);
					set_face(face_type);
				} else {
					enable_button();
					set_touch_enabled(true);
				}
			} else {
				c.moveToFirst();
				if (!c.isAfterLast()) {
					int count = c.getCount();
					Random rnd = new Random();
					// Random pick over all matching rows, heard or not.
					int point = rnd.nextInt(count);
					// avoid repeating the previous voice when there is another to choose
					if (point == before_point && count > 1) {
						// Shifts a repeat by 1 to count/2 places, wrapping around. With count=4
						// and a repeat of 2, add is 1 or 2, so the pick becomes 3 or 0. With
						// count=2, add is always 1, so the other row is picked. The count>1 check
						// keeps count*0.5 at 1 or more for nextInt.
						int add = rnd.nextInt((int) (count * 0.5f))+1;
						point = (point + add) % count;
					}

					before_point = point;
					c.moveToPosition(point);
					String voice_name = c.getString(c
							.getColumnIndex("voice"));

					String face_type = "love_b/a/love_b_face_"
							+ c.getString(c.getColumnIndex("face")) + ".png";
					String serifu = c.getString(c.getColumnIndex(g_activity
							.getString(R.string.tb_serifu)));
					if (g_activity.speak_voice(voice_name, true, 100, 2000,
							true)) {
						// 翻訳
						boolean flg = A_Data.loadBooleanData(g_activity,
								"translation", g_activity.getString(
										R.string.tb_serifu).equals("serifu_en"));
						if (flg) {
							Intent intent2 = new Intent(
									"main_activity");
							intent2.putExtra("command", "transration");
							intent2.putExtra("text", serifu);
							LocalBroadcastManager.getInstance(g_activity)
									.sendBroadcast(intent2);
						}

						A_Data.saveBooleanData(g_activity, voice_name, true);
						set_face(face_type);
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

	/**
	 * On the update thread, replaces the expression sprite above the resting face and fades it in
	 * over half a second.
	 */
	private void set_face(final String file) {
		g_activity.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				if (face_sprite != null) {
					face_sprite.detachSelf();
				}
				face_sprite = getBaseActivity().getResourceUtil().getSprite(
						file);
				face_sprite.setTag(1000);
				face_sprite.setAlpha(0.0f);
				face_sprite.setWidth(base.getWidth());
				face_sprite.setHeight(base.getHeight());
				face_sprite.setX(0);
				face_sprite.setY(0);
				face_layer.attachChild(face_sprite);
				face_sprite
						.registerEntityModifier(new AlphaModifier(0.5f,
								0.0f, 1.0f,
								new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {

									}
								}));
			}
		});
	}

	/**
	 * Fades the current expression out over half a second, back to the resting face, and unlocks
	 * the buttons and grid that speak_voice locked.
	 */
	@Override
	public void stop_voice() {
		face_sprite
				.registerEntityModifier(new AlphaModifier(0.5f, 1.0f, 0.0f,
						new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier,
									IEntity pItem) {
							}
						}));
		enable_button();
		set_touch_enabled(true);
	}

	/**
	 * Locks only mode change and help; back (2001) stays registered so the user can always leave.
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
	 * Re-registers all three bar buttons and restores full alpha on the two that disable_button
	 * dimmed.
	 */
	private void enable_button() {
		is_not_touch = false;
		ButtonSprite button_0 = (ButtonSprite) button_layer.getChildByTag(2000);
		ButtonSprite button_1 = (ButtonSprite) button_layer.getChildByTag(2001);
		ButtonSprite button_2 = (ButtonSprite) button_layer.getChildByTag(2002);
		registerTouchArea(button_0);
		registerTouchArea(button_1);
		registerTouchArea(button_2);
		button_0.setAlpha(1.0f);
		button_2.setAlpha(1.0f);
	}

	/**
	 * Returns false, so this scene consumes no key events.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		return false;
	}

}
