/*
 * Builds an AndEngine scene that shows a character face under an invisible 10×16 grid of touch
 * cells, all scaled from a 640×1136 layout to the camera, and plays a voice line from the SQLite
 * database when a cell is tapped. init builds the base, face, help panel, grid and top bar in that
 * order; the bar's last step, change_selection, reads the saved mode, sets the face tile, tags
 * each cell with a touch category and swaps the bar title. speak_voice locks the grid and the mode
 * and help buttons through disable_button, set_touch_enabled and is_not_touch while a voice plays,
 * and stop_voice unlocks them. The back button fades a white overlay in, then notifies the
 * activity to show the title scene.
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
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class Love_E_MainScene extends KeyListenScene implements
		ButtonSprite.OnClickListener {

	private Sprite base;
	private Sprite face_layer;
	private AnimatedSprite face_sprite;
	private AnimatedSprite sample_sprite;
	private Sprite touch_sprite;
	/**
	 * Scale from the 640×1136 layout to the camera, set in set_base; nearly every size and
	 * position below is multiplied by it.
	 */
	float base_per = 1f;
	/**
	 * Character code used in asset paths and in the voice_collection_ table name; replaced at the
	 * start of init.
	 */
	private String g_code = "a";
	private Sprite button_layer;
	private Sprite front_end;
	private MultiSceneActivity g_activity;
	/**
	 * Grid columns and rows; cell tags and data indexes use y*10+x, so the column count is tied to
	 * the literal 10 (cell x=3, y=2 gets tag 10023 and data index 23).
	 */
	private final int vx = 10;
	private final int vy = 16;
	/**
	 * Cursor row picked on the previous random play, used to avoid picking it twice in a row.
	 */
	private int before_point = 0;
	/**
	 * True while the controls are locked; speak_voice ignores taps while it is set.
	 */
	private boolean is_not_touch = false;
	private Sprite selection_title_sprite;
	private ButtonSprite close_sprite;

	public Love_E_MainScene(MultiSceneActivity context) {
		super(context);
		// Must be set before init, which reads the character code through it.
		g_activity = context;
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

	private void set_base() {
		base = this.getBaseActivity().getResourceUtil()
				.getSprite("trans.png");
		this.attachChild(base);

		// The larger ratio wins, so the base covers the whole camera: a 720×1280 camera gives
		// 1.125 and about 1.127, so base_per is about 1.127 and the base is about 721×1280.
		float 	x_per = MultiSceneActivity.camera_width / 640f,
				y_per = MultiSceneActivity.camera_height / 1136f,
				base_left_margin = 0;

		// 画面いっぱいのときの基準 幅or高さ
		if (x_per > y_per) {
			base_per = x_per;
		} else {
			base_per = y_per;
			base_left_margin = 0;
		}
		base.setWidth(base_per * 640f);
		base.setHeight(base_per * 1136f);
		base.setX(base_left_margin);

		// Shifts the base down by the 60-unit height of the button bar built in
		// init_button_sprite.
		base.setY(60f * base_per);



	}

	private void init_face() {
		face_layer = this.getBaseActivity().getResourceUtil()
				.getSprite("trans.png");
		face_layer.setWidth(640f * base_per);
		face_layer.setHeight(1136f * base_per);
		base.attachChild(face_layer);

		face_sprite = this
				.getBaseActivity()
				.getResourceUtil()
				.getAnimatedSprite("love_e/" + g_code + "/face.png", 2, 1);
		face_layer.attachChild(face_sprite);
		face_sprite.setWidth(base.getWidth());
		face_sprite.setHeight(base.getHeight());

		face_sprite.setX(0f);
		face_sprite.setY(0f);
	}

	private void init_etc(){
		sample_sprite = this
				.getBaseActivity()
				.getResourceUtil()
				.getAnimatedSprite("love_e/" + g_code + "/sample.png", 2, 1);
		sample_sprite.setTag(1001);
		this.attachChild(sample_sprite);
		// x offset is 27.5 layout units, half of 640−585, which centres the 585-wide panel.
		sample_sprite.setWidth(585f * base_per);
		sample_sprite.setHeight(850f * base_per);

		sample_sprite.setX(55f * base_per * 0.5f);
		sample_sprite.setY(60f * base_per);

		// The help panel starts transparent and hidden until the help button fades it in.
		sample_sprite.setAlpha(0.0f);
		sample_sprite.setVisible(false);


		close_sprite = this
				.getBaseActivity()
				.getResourceUtil()
				.getButtonSprite("love_e/love_e_close.png",
						"love_e/love_e_close_on.png");
		sample_sprite.attachChild(close_sprite);

		// だけど大きさ変えちゃう！
		close_sprite.setWidth(close_sprite.getWidth() * base_per);
		close_sprite.setHeight(close_sprite.getHeight() * base_per);

		// Puts the close button at the panel's top-right corner, 2 units in, in the panel's own
		// coordinates.
		close_sprite.setX(sample_sprite.getWidth() - close_sprite.getWidth() - 2f * base_per);
		close_sprite.setY(2f * base_per);

		close_sprite.setOnClickListener(new ButtonSprite.OnClickListener() {

			@Override
			public void onClick(ButtonSprite pButtonSprite,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Fades the panel out over one second; the bar and grid are unlocked and the panel
				// hidden only when the fade ends.
				sample_sprite.registerEntityModifier(new AlphaModifier(1.0f,
						1.0f, 0.0f, new IEntityModifier.IEntityModifierListener(){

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
							}}));
			}});

		registerTouchArea(close_sprite);

	}

	private void init_touch_position(){
		touch_sprite = this
				.getBaseActivity()
				.getResourceUtil()
				.getSprite("trans.png");
		touch_sprite.setTag(1000);
		base.attachChild(touch_sprite);

		touch_sprite.setWidth(base.getWidth());
		touch_sprite.setHeight(base.getHeight());

		touch_sprite.setX(0);
		touch_sprite.setY(0);

		// Creates 160 cells on a 64-unit pitch, each 62 units square (640/10 − 2), leaving a
		// 2-unit gap; 16 rows cover 1024 of the 1136 units.
		for(int y = 0; y < vy; y++){
			for(int x = 0; x < vx; x++){
				ButtonSprite sp;
				sp = this.getBaseActivity().getResourceUtil()
						.getButtonSprite("gray.png",
								"gray.png");
				touch_sprite.attachChild(sp);
				sp.setWidth(base.getWidth() / 10 - base_per * 2);
				sp.setHeight(base.getWidth() / 10 - base_per * 2);
				sp.setX(x * 64 * base_per);
				sp.setY(y * 64 * base_per);
				// Transparent but still registered, so the cells take touches without being seen.
				sp.setAlpha(0f);
				sp.setTag(y * 10 + x + 10000);
				sp.setOnClickListener(new ButtonSprite.OnClickListener(){

					@Override
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						// The user data is the touch category set by set_touch_tag, which runs
						// through change_selection before init returns.
						speak_voice((Integer)pButtonSprite.getUserData());

					}});
				registerTouchArea(sp);
		}}
	}
	/**
	 * The i-th row returned for this mode fills the cell whose y*10+x equals i, so the table needs
	 * at least 160 rows for the mode or get throws.
	 */
	private void set_touch_tag(int selection){

		ArrayList<Integer> data_arr = new ArrayList<Integer>();

				A_DB.check_db(g_activity);

				// DB Open
		        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		        Cursor c;

		        c = db.rawQuery("select * from "
		        		+ "touch_" + A_Data.get_chara_code(g_activity)
		        		+ " where mode = " + selection
		        		, null );

		        c.moveToFirst();

		        while (!c.isAfterLast()) {
		        	data_arr.add(c.getInt(c.getColumnIndex("touch")));
	                c.moveToNext();
	            }

		        c.close();
		        db.close();


		for(int y = 0; y < vy; y++){
			for(int x = 0; x < vx; x++){

				ButtonSprite sp = (ButtonSprite)touch_sprite.getChildByTag(y * 10 + x + 10000);
				Integer user_data = data_arr.get(y * 10 + x);
				sp.setUserData(user_data);
				// Categories 0 to 3 register the cell again; 9 loops until unregisterTouchArea
				// returns false, removing every registration so the cell ignores touches; other
				// values leave it as it is.
				switch(user_data){
					case 0:
						registerTouchArea(sp);
						break;
					case 1:
						registerTouchArea(sp);
						break;
					case 2:
						registerTouchArea(sp);
						break;
					case 3:
						registerTouchArea(sp);
						break;
					case 9:
						while(unregisterTouchArea(sp));
						break;
					default:
						break;
				}

		}}


	}
	/**
	 * Enables or disables all 160 cells; the grid must already exist or getChildByTag returns
	 * null.
	 */
	private void set_touch_enabled(boolean flg){
		for(int y = 0; y < vy; y++){
			for(int x = 0; x < vx; x++){
				ButtonSprite sp = (ButtonSprite)touch_sprite.getChildByTag(y * 10 + x + 10000);
				sp.setEnabled(flg);
		}}


	}

	/**
	 * Builds the 60-unit bar: back at the left, mode change at the camera's right edge, and help 2
	 * units left of mode change; tags 2000 to 2002 are what onClick and the lock methods look up.
	 */
	private void init_button_sprite(){
		button_layer = this.getBaseActivity().getResourceUtil()
				.getSprite("love_e/love_e_bar.png");
		button_layer.setWidth(640f * base_per);
		button_layer.setHeight(60f * base_per);
		this.registerTouchArea(button_layer);
		this.attachChild(button_layer);

		ButtonSprite mode_change_button =
				this.getBaseActivity().getResourceUtil()
						.getButtonSprite("love_e/love_e_modechange.png",
								"love_e/love_e_modechange_on.png");
		button_layer.attachChild(mode_change_button);
		mode_change_button.setTag(2000);

		// だけど大きさ変えちゃう！
		mode_change_button.setWidth(mode_change_button.getWidth() * base_per);
		mode_change_button.setHeight(mode_change_button.getHeight() * base_per);

		mode_change_button.setX(MultiSceneActivity.camera_width - mode_change_button.getWidth());
		mode_change_button.setY(0f);
		mode_change_button.setOnClickListener(this);
		registerTouchArea(mode_change_button);

		ButtonSprite back_button =
				this.getBaseActivity().getResourceUtil()
						.getButtonSprite("love_e/love_e_back.png",
								"love_e/love_e_back_on.png");
		button_layer.attachChild(back_button);
		back_button.setTag(2001);
		// だけど大きさ変えちゃう！
		back_button.setWidth(back_button.getWidth() * base_per);
		back_button.setHeight(back_button.getHeight() * base_per);
		back_button.setX(0f);
		back_button.setY(0f);
		back_button.setOnClickListener(this);
		registerTouchArea(back_button);

		ButtonSprite help_button =
				this.getBaseActivity().getResourceUtil()
						.getButtonSprite("love_e/love_e_help.png",
								"love_e/love_e_help_on.png");
		button_layer.attachChild(help_button);
		help_button.setTag(2002);

		// だけど大きさ変えちゃう！
		help_button.setWidth(help_button.getWidth() * base_per);
		help_button.setHeight(help_button.getHeight() * base_per);
		help_button.setX(mode_change_button.getX() -  help_button.getWidth() - 2 * base_per);
		help_button.setY(0f);
		help_button.setOnClickListener(this);
		registerTouchArea(help_button);

		//ピッカーのタイトルを設置
		change_selection();

	}

	@Override
	public void change_selection(){
		super.change_selection();
		int selection = A_Data.loadIntData(g_activity,
				"selected_mode_" + A_Data.get_chara_code(g_activity), 0);

		String lng = (g_activity.getString(R.string.tb_serifu).equals("serifu")) ? ""
				: "en_";

		final String path = "love_e/love_e_voicepack_" + lng + selection + ".png";
		// The face index from the database picks both the face tile and the mode row set in the
		// touch_ table, not the selection itself.
		final int face = get_face(selection);
		set_touch_tag(face);

        sample_sprite.setCurrentTileIndex(face);
		face_sprite.setCurrentTileIndex(face);

		// Swaps the title on the engine's update thread; the old title is detached first so only
		// one stays on the bar.
		g_activity.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				if(selection_title_sprite != null){
					// 一旦消す
					selection_title_sprite.detachSelf();
				}
				selection_title_sprite = getBaseActivity().getResourceUtil().getSprite(path);

				selection_title_sprite.setWidth(selection_title_sprite.getWidth() * base_per);
				selection_title_sprite.setHeight(selection_title_sprite.getHeight() * base_per);
				selection_title_sprite.setY(0f);
				selection_title_sprite.setX(56f * base_per);
				// Blends with ONE and ONE_MINUS_SRC_ALPHA, the premultiplied-alpha form.
				selection_title_sprite.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				button_layer.attachChild(selection_title_sprite);
			}
		});

	}

	/**
	 * Reads the face column from the voice_collection_ row with this total_index; parseInt throws
	 * if the result is null or not numeric.
	 */
	private int get_face(int total_index){
        String face = A_DB.return_sql_result(g_activity, "voice_collection_" + g_code, "face", "total_index = " +total_index);

		return Integer.parseInt(face);
	}

	/**
	 * Attached last so it covers the scene, then fades from white to clear over one second; it
	 * stays attached at alpha 0 so go_back can fade it in again.
	 */
	private void frontend_appear(){
		front_end = this.getBaseActivity().getResourceUtil()
				.getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		this.attachChild(front_end);

		front_end.registerEntityModifier(new AlphaModifier(1.0f, 1.0f, 0.0f));
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		int tag = pButtonSprite.getTag();
		MyLog.show(this, "tag:" + tag);

		switch(tag){

		case 2000:

			// The mode change only asks the activity, through a local broadcast, to show the
			// picker.
			Intent intent = new Intent("main_activity");
			intent.putExtra("command","show_picker");
			LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
			break;

		case 2001:
			go_back();
			break;
		case 2002:

			// Locks the bar and grid before fading the help panel in over one second; its close
			// button reverses this.
			disable_button();
			set_touch_enabled(false);
			sample_sprite.setVisible(true);
			sample_sprite.registerEntityModifier(new AlphaModifier(1.0f, 0.0f, 1.0f));
			break;

		default:
			break;
	}

	}

	/**
	 * Stops the voice and locks the mode and help buttons, then waits for the one-second fade to
	 * white before telling the activity to switch to the title scene.
	 */
	private void go_back(){
		g_activity.stop_voice();
		disable_button();
		g_activity.s_disappear_frontend();
		front_end.registerEntityModifier(new AlphaModifier(1.0f, 0.0f, 1.0f, new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				Notify("main_activity", "titleScene");
			}}));
	}

	@Override
	public void speak_voice(Integer tag) {
		MyLog.show(this, "kitayo" + tag + "  " + is_not_touch);
		if(!is_not_touch){

			// ボタンを無効化
			disable_button();
			set_touch_enabled(false);

			A_DB.check_db(g_activity);
			int selection = A_Data.loadIntData(g_activity,
					"selected_mode_" + A_Data.get_chara_code(g_activity), 0);

			// DB Open
	        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
	        Cursor c;
	        c = db.rawQuery("select vc.* ,addon.purchased from voice_collection_" + g_code + " as vc "
	        		+ "inner join addon on vc.addon_type = addon.addon_type and vc.addon_index = addon.addon_index "
	        		+ "where vc.total_index = " + selection + " and touch = " + tag + " ; "
	        		, null );

	        ArrayList<Integer> points = new ArrayList<Integer>();

			c.moveToFirst();

	        while (!c.isAfterLast()) {
				String voice_name = c.getString(c.getColumnIndex("voice"));
				boolean flg = A_Data.loadBooleanData(g_activity, voice_name, false);


				if(!flg){
					//再生してない
	        		points.add(c.getPosition());
	        	}

                c.moveToNext();
            }

	        //最初に乱数発生

	        if(points.size() > 0 && new Random().nextInt(100) < 30 ){

	        	//最初のやつを選ぶ
				int point = points.get(0);

				c.moveToPosition(point);
				String voice_name = c.getString(c.getColumnIndex("voice"));
				String serifu = c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));
				// On success the lock stays on until stop_voice runs; on failure it is lifted at
				// once.
				if(g_activity.speak_voice(voice_name, true, 100, 2000, true)){
					//voiceを再生させます。
					boolean flg = A_Data.loadBooleanData(g_activity, "translation", (g_activity.getString(R.string.tb_serifu).equals("serifu_en") ? true : false) );

					if(flg){
						Intent intent = new Intent("main_activity");
						intent.putExtra("command","transration");
						intent.putExtra("text",serifu);
						LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
					}

					// Marks the line as heard, so it leaves the unheard list next time.
					A_Data.saveBooleanData(g_activity, voice_name, true);
				}else{
					enable_button();
					set_touch_enabled(true);
				}
	        	}else{
					c.moveToFirst();


					if(!c.isAfterLast()){

						//今回のmediaSounsdを決める
						int count = c.getCount();

						Random rnd = new Random();

						int point = rnd.nextInt(count);

						// A repeat of the last row moves forward by 1 to count/2 (rounded down),
						// wrapping around, which always lands on a different row: with count 5 and
						// the last row 2, it moves to 3 or 4; with count 2 it moves by exactly 1.
						if(point == before_point && count > 1){
							int add = rnd.nextInt((int)(count * 0.5f)) + 1;
							point = (point + add) % count;
						}
						before_point = point;

						c.moveToPosition(point);
						String voice_name = c.getString(c.getColumnIndex("voice"));
						String serifu = c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));
						if(g_activity.speak_voice(voice_name, true, 100, 2000, true)){
							//voiceを再生させます。
							boolean flg = A_Data.loadBooleanData(g_activity, "translation", (g_activity.getString(R.string.tb_serifu).equals("serifu_en") ? true : false) );

							if(flg){
								Intent intent = new Intent("main_activity");
								intent.putExtra("command","transration");
								intent.putExtra("text",serifu);
								LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
							}


							A_Data.saveBooleanData(g_activity, voice_name, true);
						}else{

							enable_button();
							set_touch_enabled(true);
						}
					}else{
						// No matching line means nothing plays, so the controls are unlocked
						// straight away.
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

	/**
	 * Only mode change and help are unregistered and dimmed; back stays active.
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

	/**
	 * Re-registers all three bar buttons and restores the alpha of the two that disable_button
	 * dimmed.
	 */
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

	/**
	 * Nothing is loaded here; the background music is started in the constructor.
	 */
	@Override
	public void prepareSoundAndMusic() {
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		return false;
	}

}
