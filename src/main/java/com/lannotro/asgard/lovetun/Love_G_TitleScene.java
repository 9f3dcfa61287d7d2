/*
 * Builds a character-select title screen. A wide strip with one full-height image per character
 * slides under the finger and snaps to a character. A bottom menu, a profile overlay and a
 * sound-check panel are shown by hiding sprites and changing which ones are registered as touch
 * areas. init() must keep its order: set_base() computes the base_per scale that sizes everything
 * else, and select_situation() needs the strip and arrow buttons to exist. Clicks reach onClick by
 * tag, and leaving the scene fades the white front_end cover back in before handing control to the
 * activity.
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

public class Love_G_TitleScene extends KeyListenScene implements ButtonSprite.OnClickListener, IOnSceneTouchListener {
	
	Sprite pagecurl;
	
	/**
	 * Only slots 0 to 3 are filled; they hold the four bottom menu buttons tagged 1000 to 1003.
	 */
	private ButtonSprite[] button = new ButtonSprite[6];
	private ButtonSprite back_button , setting_button ;
	private ButtonSprite next_button , prev_button;
	private MultiSceneActivity g_activity;
	private Sprite sound_check;
	private Sprite front_end;
	private Sprite base , menu;
	private Sprite[] body;
	/**
	 * Scale from the 640x1136 design layout to the camera; it stays 1 until set_base() runs.
	 */
	float base_per = 1;
	/**
	 * Set when a scene change starts so that onClick ignores every later click while the cover
	 * fades in.
	 */
	private boolean not_click = false;

	/**
	 * Time of the last touch-down, used to tell a tap (under 150 ms) from a drag.
	 */
	private long bak_time = 0;
	/**
	 * Distance from the strip's left edge to the finger at touch-down, kept so the strip follows
	 * the finger without jumping.
	 */
	private float vx =0;
	private Sprite profile_base;
	private Sprite[] profile;
    
	/**
	 * Must match chara_code's length; the strip width and both per-character sprite arrays are
	 * sized from it.
	 */
	private final int chara_count = 2;
	private final String[] chara_code = { "a" ,"b" };
	/**
	 * Index into chara_code of the character the strip is snapped to; select_situation() and the
	 * flick animations set it.
	 */
	private int selected_chara = 0;
	
	public Love_G_TitleScene(final MultiSceneActivity context)
	{
		super(context);
		g_activity = context;  
		init();
	}

	@Override
	public void init()
	{   
		setBackground(new Background(1, 1, 1));
		setBackgroundEnabled(true);

		//基準となるspliteを設定
		set_base();
		//ボタンを設定
		init_button_sprite();
		//プロフィール画面を設定
		make_profile();
		//今のキャラは何かを調べる
		select_situation();
		//サウンドチェックを作る
		make_sound_check();
		//アニメーションし始める
		frontend_appear();
		//BGON OFF を調べる
		on_off_bgm();
	}
	

	private void set_base()
	{
		// Taking the larger ratio makes the layout cover the screen, e.g. a 720x1280 camera gives
		// 1.125 and about 1.127, so base_per is about 1.127.
		float x_per = MultiSceneActivity.camera_width / 640f;
		float y_per = MultiSceneActivity.camera_height / 1136f;
		base_per = x_per > y_per ? x_per : y_per;

		base = (Sprite)getBaseActivity().getResourceUtil().getSprite("white.png");
		attachChild(base);
		// The strip is one design width per character, so with base_per 1 it is 1280 wide and the
		// snap positions are 0 and -640.
		base.setWidth(base_per * 640f * chara_count);
		base.setHeight(base_per * 1136f);
		base.setX(0f);
		// Offsets the strip by a fifth of the height difference; when the strip is taller than the
		// camera this is negative and lifts it.
		base.setY((MultiSceneActivity.camera_height - base.getHeight()) * 0.2f);

		body = new Sprite[chara_count]; 
		for(int i =0 ; i < chara_count ; i ++)
		{
			String code = A_Data.get_app_code(g_activity);
			// Each image path joins the app code from A_Data with the character's code.
			body[i] = (Sprite)getBaseActivity().getResourceUtil().getSprite(code + "/" + chara_code[i] + "/top.jpg");
			base.attachChild(body[i]);
			body[i].setWidth(base_per * 640f);
			body[i].setHeight(base_per * 1136f);
			// Images sit side by side inside the strip, character i starting i design widths from
			// its left edge.
			body[i].setX(body[i].getWidth() * i + 0f);
			body[i].setY((MultiSceneActivity.camera_height - body[i].getHeight()) * 0.5f);
		}
	}

	private void init_button_sprite() {
		menu = (Sprite)getBaseActivity().getResourceUtil().getSprite("trans.png");
		menu.setWidth(MultiSceneActivity.camera_width);
		menu.setHeight(MultiSceneActivity.camera_height);
		attachChild(menu);

		String[] image = new String[]{ "love_g_profile", "love_g_shop" , "love_g_album" , "love_g_official"};

		float x = 0;

		for(int i = 0 ; i < 4 ; i ++)
		{
			button[i] = getBaseActivity().getResourceUtil().getButtonSprite("love_g/" + image[i] + "_off.png" ,"love_g/" + image[i] + "_on.png");
			menu.attachChild(button[i]);
			button[i].setTag(1000 + i);
			button[i].setWidth(button[i].getWidth() * base_per);
			button[i].setHeight(button[i].getHeight() * base_per);
			button[i].setX(x);
			// Each button starts 31 design pixels before the previous one ends, so neighbours
			// overlap.
			x = x + button[i].getWidth() - 31f * base_per;
			button[i].setY(MultiSceneActivity.camera_height - button[i].getHeight());

			button[i].setOnClickListener(this);
			registerTouchArea(button[i]);
		}

		ButtonSprite start_button =(ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_play_off.png","love_g/love_g_play_on.png");
		menu.attachChild(start_button);
		start_button.setTag(2000);
		start_button.setWidth(start_button.getWidth() * base_per);
		start_button.setHeight(start_button.getHeight() * base_per);
		start_button.setX((MultiSceneActivity.camera_width - start_button.getWidth()) / 2f);
		// The play button sits 36 design pixels above the menu row, read from button[0], so the
		// menu buttons must be placed first.
		start_button.setY(button[0].getY() - start_button.getHeight()- 36f * base_per);
		start_button.setOnClickListener(this);
		registerTouchArea(start_button);

		//前に戻るボタン
		back_button = (ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_top_back.png","love_g/love_g_top_back_on.png");
		attachChild(back_button);
		// Tag 3000 routes to go_back() in onClick; the button stays hidden and unregistered until
		// tap_screen() shows it.
		back_button.setTag(1000 + 2000);
		back_button.setWidth(back_button.getWidth() * base_per);
		back_button.setHeight(back_button.getHeight() * base_per);
		back_button.setX(20f *base_per);
		back_button.setY(10f * base_per);
		back_button.setOnClickListener(this);
		back_button.setVisible(false);
		//セッティングボタン設定
		setting_button = (ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_settings.png","love_g/love_g_settings_on.png");
		attachChild(setting_button);
		// Tag 4000 routes to click_bgm_on_off().
		setting_button.setTag(1000 + 3000);
		setting_button.setWidth(setting_button.getWidth() * base_per);
		setting_button.setHeight(setting_button.getHeight() * base_per);
		setting_button.setX(MultiSceneActivity.camera_width - setting_button.getWidth() - base_per * 30);
		setting_button.setY(10f * base_per);
		setting_button.setVisible(false);
		setting_button.setOnClickListener(this);
		
		//前のキャラクタ
		prev_button = (ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_chara_select_prev.png","love_g/love_g_chara_select_prev_on.png");
		attachChild(prev_button);
		// Tags 7000 and 7001 snap the strip to character 0 or 1; both touch areas are registered
		// later in frontend_appear().
		prev_button.setTag(1000 + 6000);
		prev_button.setWidth(94f * base_per);
		prev_button.setHeight(94f * base_per);
		prev_button.setX(0f);
		prev_button.setY((MultiSceneActivity.camera_height - prev_button.getHeight()) * 0.5f - base_per * 30f);
		prev_button.setVisible(true);
		prev_button.setOnClickListener(this);
		//次のキャラクタ
		next_button = (ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_chara_select_next.png","love_g/love_g_chara_select_next_on.png");
		attachChild(next_button);
		next_button.setTag(1000 + 6001);
		next_button.setWidth(94f * base_per);
		next_button.setHeight(94f * base_per);
		next_button.setX(MultiSceneActivity.camera_width - next_button.getWidth());
		next_button.setY((MultiSceneActivity.camera_height - next_button.getHeight()) * 0.5f - base_per * 30f);
		next_button.setVisible(true);
		next_button.setOnClickListener(this);
	}

	private void frontend_appear() {
	
		// Scene-level touches drive the strip drag in onSceneTouchEvent.
		this.setOnSceneTouchListener(this);
		registerTouchArea(prev_button);
		registerTouchArea(next_button);
		
		// Full-screen white cover attached after the earlier sprites so it draws over them; it
		// fades out here and fades in again in start_scene().
		front_end = (Sprite)getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		this.attachChild(front_end);

		// Fades the cover from opaque to clear over one second, waits one more second, then plays
		// the selected character's opening voice.
		front_end.registerEntityModifier(new
				SequenceEntityModifier(
						new AlphaModifier(1f,1,0),
						new DelayModifier(1f,new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

							}

							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

								opening_voice();
							}
						})));
	}


	private void make_profile()
	{
		// Transparent holder; every profile image starts at alpha 0 in the same place, and
		// appear_profile() fades in only the selected one.
		profile_base = (Sprite)getBaseActivity().getResourceUtil().getSprite("trans.png");
		attachChild(profile_base);
		profile_base.setWidth(base_per * 640f);
		profile_base.setHeight(base_per * 1136f);
		profile_base.setX(0f);
		profile_base.setY(0f);
		
		profile = new Sprite[chara_count]; 

		for(int i = 0 ; i < chara_count ; i ++)
		{
			profile[i] = (Sprite)getBaseActivity().getResourceUtil().getSprite("love_g/" + chara_code[i] + "/profile.jpg");
			profile_base.attachChild(profile[i]);
			profile[i].setWidth(base_per * 640f);
			profile[i].setHeight(base_per * 1136f);
			profile[i].setX(0f);
			profile[i].setY((MultiSceneActivity.camera_height - profile[i].getHeight()) * 0.5f);
			profile[i].setAlpha(0f);
		}

		// Invisible button covering everything below the top 100 design pixels (100 plus 1036
		// gives the 1136 height); tapping it toggles the back button through tag 5100.
		ButtonSprite touch_bt = (ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("trans.png","trans.png");
		profile_base.attachChild(touch_bt);
		touch_bt.setTag(5100);
		touch_bt.setWidth(base_per * 640f);
		touch_bt.setHeight(1036f * base_per);
		touch_bt.setX(0f);
		touch_bt.setY(100f * base_per);
		touch_bt.setOnClickListener(this);
		touch_bt.setAlpha(0f);

		// Tag 5000 closes the profile; it stays hidden and unregistered until the first tap on the
		// invisible button.
		ButtonSprite button = (ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_back.png","love_g/love_g_back_on.png");
		profile_base.attachChild(button);
		button.setTag(5000);
		button.setWidth(button.getWidth() * base_per);
		button.setHeight(button.getHeight() * base_per);
		button.setX(base_per * 20f);
		button.setY(base_per * 20f);
		button.setOnClickListener(this);
		button.setVisible(false);
	}

	private void make_sound_check(){
		sound_check = (Sprite)getBaseActivity().getResourceUtil().getSprite("love_g/love_g_soundcheck_frame.png");

		attachChild(sound_check);

		sound_check.setWidth(558f * base_per);
		sound_check.setHeight(581f * base_per);
		sound_check.setX((MultiSceneActivity.camera_width - sound_check.getWidth()) / 2f);
		sound_check.setY(MultiSceneActivity.camera_height - sound_check.getHeight() - 116f * base_per);
		// The panel and both buttons start fully transparent and unregistered until
		// appear_sound_check() fades them in.
		sound_check.setAlpha(0f);

		ButtonSprite button_0 = (ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_yes_off.png","love_g/love_g_yes_on.png");
		sound_check.attachChild(button_0);
		// Tag 6000 requests the sample voice and tag 6001 starts the main scene.
		button_0.setTag(6000);
		button_0.setWidth(button_0.getWidth() * base_per);
		button_0.setHeight(button_0.getHeight() * base_per);
		button_0.setX(base_per * 20f);
		button_0.setY(sound_check.getHeight() - button_0.getHeight() - base_per * 20f);
		button_0.setOnClickListener(this);
		button_0.setAlpha(0f);

		ButtonSprite button_1 = (ButtonSprite)getBaseActivity().getResourceUtil().getButtonSprite("love_g/love_g_no_off.png","love_g/love_g_no_on.png");
		sound_check.attachChild(button_1);
		button_1.setTag(6001);
		button_1.setWidth(button_1.getWidth() * base_per);
		button_1.setHeight(button_1.getHeight() * base_per);
		button_1.setX(sound_check.getWidth() - button_1.getWidth() - base_per * 20f);
		button_1.setY(sound_check.getHeight() - button_1.getHeight() - base_per * 20f);
		button_1.setOnClickListener(this);
		button_1.setAlpha(0f);
	}
	
	@Override
	public void prepareSoundAndMusic() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		
		// Returns false so no key event is consumed by this scene.
		return false;
	}
	

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {

		// go_back() and start_binetsu_main() set this, so taps during the fade cannot start a
		// second transition.
		if(not_click)
			return;

		int tag = pButtonSprite.getTag();

		switch(tag)
		{  
		case 1000://プロフィール 
			appear_profile();
			break;
		case 1001://ショップ
			// When check_file() returns true, shop, album and play show a download alert titled
			// from A_Data instead of their action.
			if(g_activity.check_file()){
				g_activity.download_alert(A_Data.get_title(g_activity));
				break;
			}
			g_activity.s_purchase_activity();
			break;
		case 1002://アルバム
			if(g_activity.check_file()){
				g_activity.download_alert(A_Data.get_title(g_activity));
				break;
			}
			g_activity.s_album_activity();
			break;
		case 1003://公式
			g_activity.s_official_activity();
			break;
		case 2000://PLAY
			if(g_activity.check_file()){
				g_activity.download_alert(A_Data.get_title(g_activity));
				break;
			}

			appear_sound_check();
			break;
			
		case 3000://FRONT BACK
			go_back();
			break;
		case 4000://SETTING
			click_bgm_on_off();
			break;
			
		case 5000://プロフィール戻る
			disappear_profile();
			break;

		case 5100://プロフィール背景タップで戻るボタンを切り替え
		{
			// Visibility and touch registration are toggled together so the hidden back button
			// cannot be clicked.
			ButtonSprite back_button = (ButtonSprite)profile_base.getChildByTag(5000);
			if(!back_button.isVisible()){
				back_button.setVisible(true);
				registerTouchArea(back_button);
			}else{
				back_button.setVisible(false );
				unregisterTouchArea(back_button);
			}
		}
			
			
			
			break;
		case 6000://せつめいボタン
			start_setsumei();
			break;
		case 6001://Click 開始!!!
			start_binetsu_main();
			break;
			
		case 7000:
			MyLog.show(this, "7000");
			// Both arrows are hidden during the slide; select_situation() shows the right one
			// again when the animation ends.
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

	private void go_back() {
		not_click = true;
		// Dropping the scene listener stops the strip from being dragged while the cover fades in.
		this.setOnSceneTouchListener(null);
		start_scene(0);
	}

	private void click_bgm_on_off() {
		// Sends the command "setting_activity" through LocalBroadcastManager to receivers of the
		// "main_activity" action.
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "setting_activity");
		LocalBroadcastManager.getInstance(g_activity ).sendBroadcast(intent);
	}
	
	//バックグランドミュージックをするか決定するメソッド
		private void on_off_bgm()
		{
			// The stored flag defaults to true, so music plays until a false value has been saved.
			boolean flg = A_Data.loadBooleanData(g_activity, "bgm_on_off", true);
			if(flg)
			{
				g_activity.bgm_start("bgm" , true); 
			}
			else
			{
				g_activity.bgm_stop();
			}
		}
	
	private void appear_profile() {
		
		menu.setVisible(false);
		// Hiding the menu would leave its buttons clickable, so they are also unregistered;
		// dropping the scene listener and arrows keeps the strip still under the profile.
		button_set_touch_area(false);
		
		profile[selected_chara].registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
		
		this.setOnSceneTouchListener(null);
		
		ButtonSprite touch_bt = (ButtonSprite)profile_base.getChildByTag(5100);//背景を触った時に戻るボタンを切り替えるbutton
		registerTouchArea(touch_bt);
		unregisterTouchArea(prev_button);
		unregisterTouchArea(next_button);
		
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "web_disappear");
		// disappear_profile() reverses this with the command "web_appear".
		LocalBroadcastManager.getInstance(g_activity ).sendBroadcast(intent);
	}

	private void disappear_profile() {
		
		menu.setVisible(true);
		button_set_touch_area(true);

		profile[selected_chara].registerEntityModifier(new AlphaModifier(1f, 1f, 0f));
		ButtonSprite back_button = (ButtonSprite)profile_base.getChildByTag(5000);
		unregisterTouchArea(back_button);
		back_button.setVisible(false);
		
		this.setOnSceneTouchListener(this);
		
		ButtonSprite touch_bt = (ButtonSprite)profile_base.getChildByTag(5100);//背景を触った時に戻るボタンを切り替えるbutton
		unregisterTouchArea(touch_bt);
		
		registerTouchArea(prev_button);
		registerTouchArea(next_button);
		
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "web_appear");
		LocalBroadcastManager.getInstance(g_activity ).sendBroadcast(intent);
	}

	/**
	 * No path back to the menu exists from here; the panel is left only through its start button.
	 */
	private void appear_sound_check() {
		menu.setVisible(false);
		this.setOnSceneTouchListener(null);
		button_set_touch_area(false);
		sound_check.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));

		ButtonSprite sprite = (ButtonSprite)sound_check.getChildByTag(6000);
		sprite.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
		registerTouchArea(sprite);

		sprite = (ButtonSprite)sound_check.getChildByTag(6001);
		sprite.registerEntityModifier(new AlphaModifier(1f, 0f, 1f));
		registerTouchArea(sprite);
		
		unregisterTouchArea(prev_button);
		unregisterTouchArea(next_button);
	}

	/**
	 * Registers or unregisters the four menu buttons and play together; on true, back and settings
	 * are registered only when back_button is visible, matching tap_screen(), while false removes
	 * them in every case.
	 */
	private void button_set_touch_area(boolean flg) {

		for(int i = 0; i < 4; i++){
			
			ButtonSprite sprite = (ButtonSprite)menu.getChildByTag(1000 + i);

			if(flg ) {
				registerTouchArea(sprite);
			} else {
				unregisterTouchArea(sprite);
			}
		}

		ButtonSprite sprite = (ButtonSprite)menu.getChildByTag(2000);
		if(flg ){
			registerTouchArea(sprite);
			if(back_button.isVisible()) {
				registerTouchArea(back_button);
				registerTouchArea(setting_button);
			}
		} else {
			unregisterTouchArea(sprite);
			unregisterTouchArea(back_button);
			unregisterTouchArea(setting_button);
		}
	}

	private void opening_voice() 
	{
		// The voice key comes from the selected code, e.g. "love_g_a_concept" for character 0.
		g_activity.speak_voice("love_g_" + chara_code[selected_chara] + "_concept", true, 0, 100, true);
	}

	private void start_setsumei(){
		ButtonSprite sprite = (ButtonSprite)sound_check.getChildByTag(6000);
		// Dimming and unregistering the button lets the sample voice be requested only once per
		// showing of the panel.
		sprite.setAlpha(0.5f);
		unregisterTouchArea(sprite);

		g_activity.speak_sample_voice();
	}

	@Override
	public void start_binetsu_main() {
		// Runs the inherited step first, then locks clicks, stops any voice and fades out toward
		// the main scene.
		super.start_binetsu_main();
		not_click = true;
		g_activity.stop_voice();
		start_scene(1);
	}
	
	/**
	 * Fades the cover in over one second; once opaque, tag 0 calls s_select_scene(0) and tag 1
	 * notifies "mainScene", and any other tag does nothing.
	 */
	private void start_scene(final int tag) {
		
		g_activity.s_disappear_frontend();
		
		front_end.registerEntityModifier(new
				AlphaModifier(1f,0,1,new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

						switch(tag)
						{
						case 0:
							g_activity.s_select_scene(0);
							break;
						case 1:
							Notify("main_activity" , "mainScene");
							break;
						}
					}
				}));
		
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		
		final float x = pSceneTouchEvent.getX();
		
		// Touch-down records the finger offset and time; moves drag only after 150 ms; up or
		// cancel chooses between a tap and a snap.
		if(pSceneTouchEvent.isActionDown())
		{
			vx = x - base.getX();
			bak_time = System.currentTimeMillis();
		}
		else if(pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel())
		{

			long pass_time = System.currentTimeMillis() - bak_time;
			// A release within 150 ms of touch-down is a tap and toggles the top buttons instead
			// of snapping.
			if (pass_time < 150)
			{//ちょんのタップのとき

				MyLog.show(this, "Clickきたよ");
				tap_screen();
			}
			else
			{
				// Both branches snap with flick_move(); only the log text differs.
				if(Math.abs(vx - x) > 100){
					MyLog.show(this, "フリック");
					flick_move();
				}
				else{
					MyLog.show(this, "調整");
					flick_move();
				}
			}
			bak_time = 0;
			vx = 0.0f;
		}
		else if(pSceneTouchEvent.isActionMove())
		{
			MyLog.show(this, "ムーブ");
			long pass_time = System.currentTimeMillis() - bak_time;
			
			// Moves in the first 150 ms are ignored so a quick tap does not nudge the strip.
			if (pass_time >= 150 ) {
				
				base.setX(x - vx);

				// Clamps between 0 (character 0 in view) and minus half the strip width (character
				// 1 in view).
				if(base.getX() > 0)
					base.setX(0);
				else if(base.getX() < -base.getWidth() / 2f)
					base.setX(-base.getWidth() / 2f);
			}
		}
		
		
		return false;
	}
	
	private void tap_screen() {
		
		if(!back_button.isVisible()){
			back_button.setVisible(true);
			setting_button.setVisible(true);
			registerTouchArea(back_button);
			registerTouchArea(setting_button);
		}else{
			back_button.setVisible(false);
			setting_button.setVisible(false);
			unregisterTouchArea(back_button);
			unregisterTouchArea(setting_button);
		}
	}
	
	public void select_situation()
	{
		// If the saved code is not in chara_code, selected_chara and the strip position keep their
		// previous values.
		String code = A_Data.get_chara_code(g_activity);
		MyLog.show(this, "code" + code);
		
		for(int i = 0 ; i < chara_code.length ; i ++)
		{
			if(chara_code[i].equals(code))
			{
				selected_chara = i;
				// x = -(half width) * i, e.g. -640 for character 1 with base_per 1.
				base.setX(-base.getWidth()/2f * i);
				break;
			}
		}
		
		// At the first character only next is shown and at the second only prev; the last branch
		// is reached only if chara_count grows.
		if(selected_chara == 0)
		{
			prev_button.setVisible(false);
			next_button.setVisible(true);
		}
		else if(selected_chara == 1)
		{
			prev_button.setVisible(true);
			next_button.setVisible(false);
		}
		else
		{
			next_button.setVisible(true);
			prev_button.setVisible(true);
		}
	}
	
	private void flick_left() {
		// Slides the strip to 0 over 0.3 s with quad ease-out; the choice is saved when the move
		// starts and the arrows refresh from the stored code when it ends.
		base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), 0, base.getY(), base.getY(), new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				selected_chara = 0;
				A_Data.init_chara_data(g_activity, chara_code[selected_chara]);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				select_situation();			
			}
		}, EaseQuadOut.getInstance()));

	}
	
	private void flick_right() {
		base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), -base.getWidth() / 2f, base.getY(), base.getY(), new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				selected_chara = 1;
				A_Data.init_chara_data(g_activity, chara_code[selected_chara]);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				select_situation();
			}
		}, EaseQuadOut.getInstance()));
	}

	private void flick_move() {

		// The threshold is 60% of half the strip: with base_per 1, x above -384 snaps to character
		// 0 and x from -384 down to above -768 snaps to character 1.
		if(base.getX() > -base.getWidth() / 2f * 0.6f){
			flick_left();
		}
		else if(base.getX() > -base.getWidth() / 2f * 1.2f){
			flick_right();
		}
	}
}
