/*
 * Builds a two-character title screen that can be swiped sideways, with a bottom menu, a profile
 * overlay and a sound-check dialog, and then hands control to the hosting activity. init lays out
 * the layers in attach order, so later layers draw on top, and ends with a white cover that fades
 * out before the selected character's opening voice plays. The base strip scrolls between the two
 * character panels. Touches on the scene either snap the strip to one panel, which saves that
 * character through A_Data, or toggle the back and settings buttons. Button taps are routed by tag
 * in onClick. Each overlay turns the other touch areas off and later back on, so only the visible
 * controls respond.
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

public class Love_A_TitleScene extends KeyListenScene implements ButtonSprite.OnClickListener,
IOnSceneTouchListener
{

	Sprite pagecurl;

	private Sprite menu;
	private ButtonSprite[] button = new ButtonSprite[6];	
	private Sprite front_end;
	private Sprite sound_check;
	private Sprite profile_base;
	private Sprite base;
	private Sprite[] profile;
	private Sprite[] body;
	private ButtonSprite back_button;
	private ButtonSprite setting_button;
	private ButtonSprite prev_button;
	private ButtonSprite next_button;
	
	/**
	 * Scale factor applied to every layout size, taken from a 640x1136 reference screen; see
	 * set_base.
	 */
	float base_per = 1.0f;
	private final int chara_count = 2;
	private final String[] chara_code = new String[]{"a","b"};
	/**
	 * Set once the scene starts leaving, through go_back or start_binetsu_main, so that taps
	 * during the closing fade are ignored.
	 */
	private boolean not_click = false;
	/**
	 * Time of the last touch-down in milliseconds, used to tell a tap (under 150 ms) from a drag;
	 * reset to 0 on release.
	 */
	private long bak_time = 0;
	/**
	 * Offset between the finger and base's X at touch-down, so that during a drag base keeps the
	 * same position under the finger.
	 */
	private float vx = 0.f;
	/**
	 * Index into chara_code of the character whose panel is shown; only 0 or 1 are ever assigned.
	 */
	private int selected_chara = 0;
	private MultiSceneActivity g_activity;
	
	public Love_A_TitleScene(MultiSceneActivity context) {
		super(context);
		g_activity = context;
		init();
	}
	
	@Override
	public void init() 
	{	
		setBackground(new Background(1.0f,1.0f,1.0f,1.0f));
		setBackgroundEnabled(true);
		
		set_base();
		init_button_sprite();		
		make_profile();
		select_situation();
		make_sound_check();
		frontend_appear();
		on_off_bgm();
	}

	private void set_base(){
		// The larger of the two ratios is used so the 640x1136 layout covers the screen and
		// overflows on the other axis. For example, a 960x1136 camera gives x_per 1.5 and y_per
		// 1.0, so base_per is 1.5.
		float x_per = MultiSceneActivity.camera_width / 640f;
		float y_per = MultiSceneActivity.camera_height / 1136f;
		base_per = x_per > y_per ? x_per : y_per;
		
		base = getBaseActivity().getResourceUtil().getSprite("white.png");
		attachChild(base);
		// The strip holds both character panels side by side, so its width is twice one panel;
		// swiping moves its X between 0 and minus half its width.
		base.setWidth(640 * base_per * chara_count);
		base.setHeight(1136 * base_per);
		base.setX(0);
		base.setY((MultiSceneActivity.camera_height - base.getHeight()) * 0.2f);
		
		body = new Sprite[chara_count];
		for(int i = 0; i < chara_count; i++){
			body[i] = getBaseActivity().getResourceUtil().getSprite(A_Data.get_app_code(g_activity) + "/" + chara_code[i] + "/top.jpg");
			base.attachChild(body[i]);
			body[i].setWidth(640 * base_per);
			body[i].setHeight(1136 * base_per);
			
			// Each panel is placed one panel width to the right of the previous one, in base's
			// local coordinates.
			body[i].setX(body[i].getWidth() * i + 0);
			body[i].setY((MultiSceneActivity.camera_height - body[i].getHeight()) * 0.5f);
		}
	}
	
	private void init_button_sprite() {
		
		menu = getBaseActivity().getResourceUtil().getSprite("trans.png");
		menu.setWidth(MultiSceneActivity.camera_width);
		menu.setHeight(MultiSceneActivity.camera_height);
		attachChild(menu);
		String[] image = new String[]{
				"love_a_profile",
				"love_a_shop",
				"love_a_album",
				"love_a_official"
		};
		
		float x = 0.f;
		
		for( int i = 0; i < 4; i++){
			button[i] = getBaseActivity().getResourceUtil().getButtonSprite("love_a/" + image[i] + "_off.png", "love_a/" + image[i] + "_on.png");
			menu.attachChild(button[i]);
			button[i].setTag(1000 + i);
			button[i].setWidth(button[i].getWidth() * base_per);
			button[i].setHeight(button[i].getHeight() * base_per);
			button[i].setX( x );
			// The next button starts 31 scaled pixels before this one ends, so neighbouring menu
			// buttons overlap slightly.
			x += (button[i].getWidth() - (31 * base_per));
			button[i].setY(MultiSceneActivity.camera_height - button[i].getHeight());
			button[i].setOnClickListener(this);	
			registerTouchArea(button[i]);
		}
		
		ButtonSprite start_button = getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_play.png", "love_a/love_a_play_on.png");
		menu.attachChild(start_button);
		start_button.setTag(2000);
		start_button.setWidth(start_button.getWidth() * base_per);
		start_button.setHeight(start_button.getHeight() * base_per);
		start_button.setX( (MultiSceneActivity.camera_width - start_button.getWidth()) / 2);
		// The play button sits above the menu row, with a 36 scaled pixel gap.
		start_button.setY(button[0].getY() - start_button.getHeight() - (36f * base_per));
		start_button.setOnClickListener(this);	
		registerTouchArea(start_button);
		
		back_button = getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_top_back.png", "love_a/love_a_top_back_on.png");
		attachChild(back_button);
		back_button.setTag(3000);
		back_button.setWidth(back_button.getWidth() * base_per);
		back_button.setHeight(back_button.getHeight() * base_per);
		back_button.setX(20 * base_per);
		back_button.setY(10 * base_per);
		back_button.setOnClickListener(this);	
		// Back and settings start hidden with no touch area; tap_screen shows them and registers
		// them together.
		back_button.setVisible(false);
		
		setting_button = getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_settings.png", "love_a/love_a_settings_on.png");
		attachChild(setting_button);
		setting_button.setTag(4000);
		setting_button.setWidth(setting_button.getWidth() * base_per);
		setting_button.setHeight(setting_button.getHeight() * base_per);
		setting_button.setX(MultiSceneActivity.camera_width - setting_button.getWidth() - (30f * base_per));
		setting_button.setY(10 * base_per);
		setting_button.setVisible(false);
		setting_button.setOnClickListener(this);	
		
		prev_button = getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_chara_select_prev.png", "love_a/love_a_chara_select_prev_on.png");
		attachChild(prev_button);
		prev_button.setTag(7000);
		prev_button.setWidth(94 * base_per);
		prev_button.setHeight(94 * base_per);
		prev_button.setX(0.f);
		prev_button.setY((MultiSceneActivity.camera_height - prev_button.getHeight()) * 0.5f - (30f * base_per));
		prev_button.setVisible(true);
		prev_button.setOnClickListener(this);	
		
		
		next_button = getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_chara_select_next.png", "love_a/love_a_chara_select_next_on.png");
		attachChild(next_button);
		next_button.setTag(7001);
		next_button.setWidth(94 * base_per);
		next_button.setHeight(94 * base_per);
		next_button.setX(MultiSceneActivity.camera_width - next_button.getWidth());
		next_button.setY((MultiSceneActivity.camera_height - next_button.getHeight()) * 0.5f - (30f * base_per));
		next_button.setVisible(true);
		next_button.setOnClickListener(this);
		
	}
	
	private void frontend_appear(){
	    // Swipe and tap handling begins here, along with the prev/next touch areas, so these take
	    // effect only once the rest of the layout is built.
	    setOnSceneTouchListener(this);
	    registerTouchArea(prev_button);
	    registerTouchArea(next_button);
	    
		front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		attachChild(front_end);
		
		// The cover fades from opaque to clear over one second; the listener sits on the following
		// one-second delay, so the opening voice starts about two seconds after the scene is
		// built.
		front_end.registerEntityModifier(new SequenceEntityModifier(new AlphaModifier(1.0f, 1, 0),
				new DelayModifier(1.0f, new IEntityModifier.IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						//フェードイン後に音声スタート
						opening_voice();
					}
				}
				)));
	}
	
	private void make_profile(){
		
		profile_base = getBaseActivity().getResourceUtil().getSprite("trans.png"); 
		attachChild(profile_base);
		profile_base.setWidth(640 * base_per);
		profile_base.setHeight( 1136 * base_per);
		profile_base.setX(0);
		profile_base.setY(0);
		
		profile = new Sprite[chara_count];
		
		for(int i = 0; i < chara_count; i++){
			
			profile[i] = getBaseActivity().getResourceUtil().getSprite("love_a/" + chara_code[i] + "/profile.jpg");
			profile_base.attachChild(profile[i]);
			profile[i].setWidth(640 * base_per);
			profile[i].setHeight( 1136 * base_per);
			profile[i].setX(0);
			profile[i].setY( (MultiSceneActivity.camera_height - profile[i].getHeight()) * 0.5f );
			profile[i].setAlpha(0);
		}
		
		// An invisible button covering everything below the top 100 scaled pixels; in onClick,
		// tapping it toggles the profile's back button (tag 5000).
		ButtonSprite touch_bt = getBaseActivity().getResourceUtil().getButtonSprite("trans.png", "trans.png");
		profile_base.attachChild(touch_bt);
		touch_bt.setTag(5100);
		touch_bt.setWidth(640 * base_per);
		touch_bt.setHeight(1036 * base_per);
		touch_bt.setX(0);
		touch_bt.setY(100 * base_per);
		touch_bt.setOnClickListener(this);	
		touch_bt.setAlpha(0);
		
		ButtonSprite button = getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_back.png", "love_a/love_a_back_on.png");
		profile_base.attachChild(button);
		button.setTag(5000);
		button.setWidth(button.getWidth() * base_per);
		button.setHeight(button.getHeight() * base_per);
		button.setX(20 * base_per);
		button.setY(20 * base_per);
		button.setOnClickListener(this);	
		button.setVisible(false);
	}
	
	private void make_sound_check(){
		
		sound_check = getBaseActivity().getResourceUtil().getSprite("love_a/love_a_soundcheck_frame.png");
		attachChild(sound_check);
		sound_check.setWidth( 558 * base_per );
		sound_check.setHeight( 581 * base_per );
		sound_check.setX( (MultiSceneActivity.camera_width - sound_check.getWidth()) / 2);
		sound_check.setY( (MultiSceneActivity.camera_height - sound_check.getHeight()) - ( 116 * base_per ));
		sound_check.setAlpha(0.0f);
		
		ButtonSprite button_0 = getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_yes_off.png", "love_a/love_a_yes_on.png");
		sound_check.attachChild(button_0);
		button_0.setTag(6000);
		button_0.setWidth(button_0.getWidth() * base_per);
		button_0.setHeight(button_0.getHeight() * base_per);
		button_0.setX(20 * base_per);
		button_0.setY(sound_check.getHeight() - button_0.getHeight() - (20 * base_per));
		button_0.setOnClickListener(this);	
		button_0.setAlpha(0f);
		
		ButtonSprite button_1 = getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_no_off.png", "love_a/love_a_no_on.png");
		sound_check.attachChild(button_1);
		button_1.setTag(6001);
		button_1.setWidth(button_1.getWidth() * base_per);
		button_1.setHeight(button_1.getHeight() * base_per);
		button_1.setX(sound_check.getWidth() - button_1.getWidth() - (20 * base_per));
		button_1.setY(sound_check.getHeight() - button_1.getHeight() - (20 * base_per));
		button_1.setOnClickListener(this);	
		button_1.setAlpha(0f);
	}
	
	private void opening_voice(){
		// Plays the "<code>_concept" voice for the character currently selected, for example
		// "a_concept" when selected_chara is 0.
		g_activity.speak_voice(chara_code[selected_chara] + "_concept", true, 0, 100, true);
	}
	
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		
		// Once not_click is set, every button is inert for the rest of this scene's life.
		if(not_click)return;
		
		int tag = pButtonSprite.getTag();
		
		switch( tag ){
		case 1000:{
			appear_profile();
			break;
		}
		case 1001:{
			// For shop, album and play, a true result from check_file shows the download alert
			// with the app title instead of the normal action.
			if(g_activity.check_file()){
				g_activity.download_alert(A_Data.get_title(g_activity));
			}else{
				g_activity.s_purchase_activity();
			}
			break;
		}
		case 1002:{
			boolean bln = g_activity.check_file();
			if(bln){
				g_activity.download_alert(A_Data.get_title(g_activity));
			}else{
				g_activity.s_album_activity();
			}
			break;
		}
		case 1003:{
			g_activity.s_official_activity();
			break;
		}
		case 2000:{
			if(g_activity.check_file()){
				g_activity.download_alert(A_Data.get_title(g_activity));
			}else{
				appear_sound_check();
			}
			break;
		}
		case 3000:{
			//TOPに戻る			
			go_back();
			break;
		}
		case 4000:{
			//音楽のON、OFF
			click_bgm_on_off();
			break;
		}
		case 5000:{
			//プロフィールから戻る
			disappear_profile();
			break;
		}
		case 5100:{
			
			// The profile's back button is shown and hidden together with its touch area, so it
			// cannot be tapped while invisible.
			ButtonSprite sprite =(ButtonSprite) profile_base.getChildByTag(5000);
			if(!sprite.isVisible()){
				sprite.setVisible(true);
				registerTouchArea(sprite);
			}else{
				sprite.setVisible(false);	
				unregisterTouchArea(sprite);
			}
			break;
		}
		case 6000:{
			start_setsumei();
			break;
		}
		case 6001:{
			start_binetsu_main();
			break;
		}
		case 7000:{
			MyLog.show(this, "7000");
			// Both arrows are hidden while the strip animates; select_situation shows the correct
			// one again when the move finishes.
			prev_button.setVisible(false);
			next_button.setVisible(false);
			flick_left();
			break;
		}
		case 7001:{
			MyLog.show(this, "7001");
			prev_button.setVisible(false);
			next_button.setVisible(false);
			flick_right();
			break;
		}
		
		}
		
	}

	private void go_back(){
		// Scene touch is removed as well, so no swipe or tap toggles controls during the fade-out.
		not_click = true;
		setOnSceneTouchListener(null);
		start_scene(0);
	}

	private void click_bgm_on_off(){
		// Settings are handled by the main activity through a local broadcast with command
		// "setting_activity"; music is not toggled here.
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "setting_activity");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
		
		
	}
	
	private void on_off_bgm() {

		// The stored "bgm_on_off" flag defaults to true, so music plays when nothing has been
		// saved yet.
		boolean flg = A_Data.loadBooleanData(g_activity, "bgm_on_off", true);
		if (flg) {
			g_activity.bgm_start("bgm", true);
		} else {
			g_activity.bgm_stop();
		}
	}

	private void appear_profile(){
		//アプリのプロフィールをここで表示
		menu.setVisible(false);
		// The menu and the arrows stop taking touches and scene touch is removed, so the profile
		// cannot be swiped away from under the user.
		button_set_touch_area(false);
		profile[selected_chara].registerEntityModifier(new AlphaModifier(1.0F, 0, 1));
		
		setOnSceneTouchListener(null);
		
		ButtonSprite touch_bt =(ButtonSprite) profile_base.getChildByTag(5100);
		
		registerTouchArea(touch_bt);
		unregisterTouchArea(prev_button);
		unregisterTouchArea(next_button);
		
		// Tells the main activity to hide its web view while the profile covers the screen;
		// disappear_profile sends "web_appear" to restore it.
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "web_disappear");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
	}
	
	/**
	 * Reverses appear_profile step by step, and also hides and unregisters the profile back button
	 * so it starts hidden the next time the profile opens.
	 */
	private void disappear_profile(){
		menu.setVisible(true);
		button_set_touch_area(true);
		profile[selected_chara].registerEntityModifier(new AlphaModifier(1.0F, 1, 0));
		ButtonSprite sprite =(ButtonSprite) profile_base.getChildByTag(5000);
		unregisterTouchArea(sprite);
		sprite.setVisible(false);
		
		setOnSceneTouchListener(this);
		ButtonSprite touch_bt =(ButtonSprite) profile_base.getChildByTag(5100);
		unregisterTouchArea(touch_bt);
		registerTouchArea(prev_button);
		registerTouchArea(next_button);
		
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "web_appear");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
	}
	
	/**
	 * No step here restores the menu; the dialog ends only through the "no" button, which leaves
	 * the scene, while "yes" plays a sample and stays.
	 */
	private void appear_sound_check(){
		menu.setVisible(false);
		setOnSceneTouchListener(null);
		button_set_touch_area(false);
		sound_check.registerEntityModifier(new AlphaModifier(1.0F, 0, 1));
		
		ButtonSprite sprite_0 = (ButtonSprite) sound_check.getChildByTag(6000);
		sprite_0.registerEntityModifier(new AlphaModifier(1.0F, 0, 1));
		registerTouchArea(sprite_0);
		
		ButtonSprite sprite_1 = (ButtonSprite) sound_check.getChildByTag(6001);
		sprite_1.registerEntityModifier(new AlphaModifier(1.0F, 0, 1));
		registerTouchArea(sprite_1);
		
		
		unregisterTouchArea(prev_button);
		unregisterTouchArea(next_button);
	}

	private void start_setsumei(){
		//音声サンプルのスタート
		ButtonSprite sprite = (ButtonSprite) sound_check.getChildByTag(6000);
		// The yes button is dimmed and unregistered, so the sample voice can be started only once.
		sprite.setAlpha(0.5f);
		unregisterTouchArea(sprite);
		g_activity.speak_sample_voice();
	}

	@Override
	public void start_binetsu_main(){
		// Marks the scene as leaving before stopping any voice and fading out, so no later tap can
		// start another action.
		super.start_binetsu_main();
		not_click = true;
		g_activity.stop_voice();
		start_scene(1);
	}


	private void start_scene(final int tag){
		//0: トップに戻る、1: メインシーンへ
		g_activity.s_disappear_frontend();
		// The white cover fades back in over one second, and the new scene is chosen only after
		// the screen is fully white.
		front_end.registerEntityModifier(new AlphaModifier(1.0F, 0, 1, new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				switch(tag){
				case 0:{
					g_activity.s_select_scene(0);
					break;
				}
				case 1:{
					Notify("main_activity", "mainScene");
					break;
				}
				}
			}
		}));
	}
	
	private void button_set_touch_area(boolean flg){
		//メニューボタンのタッチ領域をまとめて登録、解除
		for(int i = 0; i < 4; i++){
			// Menu buttons are looked up by the tags set in init_button_sprite (1000 to 1003 and
			// 2000), so those tags must stay unchanged.
			ButtonSprite sprite = (ButtonSprite) menu.getChildByTag(1000 + i);
			if(flg){
				registerTouchArea(sprite);
			}else{
				unregisterTouchArea(sprite);
			}
		}
		
		ButtonSprite sprite = (ButtonSprite) menu.getChildByTag(2000);
		if(flg){
			registerTouchArea(sprite);
			// Back and settings only while shown; tap_screen shows and hides both together.
			if(back_button.isVisible()){
				registerTouchArea(back_button);
				registerTouchArea(setting_button);
			}
		}else{
			unregisterTouchArea(sprite);
			// Disabling unregisters back and settings whatever their visibility, while enabling
			// re-registers them only if they are shown.
			unregisterTouchArea(back_button);
			unregisterTouchArea(setting_button);
		}
	}
	
	@Override
	public void prepareSoundAndMusic() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		return false;
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

		float x = pSceneTouchEvent.getX();

		if (pSceneTouchEvent.isActionDown()) {
			
			// Stores the finger's offset from the strip rather than its absolute X, so a drag
			// moves the strip without a jump.
			vx = x - base.getX();
			bak_time = System.currentTimeMillis();

		} else if (pSceneTouchEvent.isActionUp()
				|| pSceneTouchEvent.isActionCancel()) {
			
			long time = System.currentTimeMillis() - bak_time;
			// A release within 150 ms counts as a tap. Any longer touch snaps the strip through
			// flick_move; both distance branches call it, so the 100-pixel check only changes the
			// log message.
			if (time < 150) {
				MyLog.show(this, "Clickきたよ");
				tap_screen();
			} else
				if (Math.abs(vx - x) > 100) {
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
			long time = System.currentTimeMillis() - bak_time;
			// The strip follows the finger only after 150 ms, so short taps never move it, and it
			// is clamped between 0 (first character) and minus half the strip width (second
			// character).
			if (time >= 150) {
				base.setX(x - vx);
				if(base.getX() > 0){
					base.setX(0);
				}else if(base.getX() < -base.getWidth() / 2){
					base.setX(-base.getWidth() / 2);
				}
			}

		}
		// Returning false leaves the event unconsumed by this listener.
		return false;
	}	

	private void tap_screen(){
		//スクリーンタッチ時の命令入れる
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
	
	public void select_situation() {
		
		// If the stored code matches no entry in chara_code, selected_chara and the strip position
		// stay as they were.
		String code = A_Data.get_chara_code(g_activity);
		MyLog.show(this, "code" + code);
		for(int i = 0; i < chara_code.length; i++){
			
			if(chara_code[i].equals(code)){
				selected_chara = i;
				// Each panel is half the strip wide, so index 1 moves the strip left by one panel,
				// for example to -640 when base_per is 1.
				base.setX(-base.getWidth() / 2 * i);
				break;
			}
		}
		
		// Only the arrow pointing toward the other character is shown: prev is hidden on the first
		// character, next on the second.
		if(selected_chara == 0){
			prev_button.setVisible(false);
			next_button.setVisible(true);
		}else if(selected_chara == 1){
			prev_button.setVisible(true);
			next_button.setVisible(false);
		}else{
			next_button.setVisible(true);
			prev_button.setVisible(true);
		}
	}
	
	private void flick_left() {

		
		base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), 0, base
				.getY(), base.getY(), new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// The selection is saved when the animation starts; select_situation at the end
				// reads it back through A_Data to set the final position and arrows.
				selected_chara = 0;
				A_Data.init_chara_data(g_activity, chara_code[selected_chara]);
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				select_situation();
			}
		}, EaseQuadOut.getInstance()));
	}
	
	private void flick_right() {
		base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), -base.getWidth() / 2, base
				.getY(), base.getY(), new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				selected_chara = 1;
				A_Data.init_chara_data(g_activity, chara_code[selected_chara]);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				select_situation();
			}
		}, EaseQuadOut.getInstance()));
	}
	
	private void flick_move(){

		// The strip snaps to the first character while it is less than 60% of a panel to the left.
		// Since dragging never takes it past minus half its width, the second test always passes
		// otherwise. With base_per 1 and a 1280 strip, X of -300 snaps to 0 and X of -500 snaps to
		// -640.
		if (base.getX() > -base.getWidth() / 2 * 0.6f) {
			flick_left();
		} else
			if(base.getX() > -base.getWidth() / 2 * 1.2f){
				flick_right();
		}
	}
}
