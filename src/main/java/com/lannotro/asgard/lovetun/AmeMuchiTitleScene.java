/*
 * Builds a title screen scaled from a 640x1136 design: a character image, a bottom row of four
 * menu buttons, a play button, a hidden back/settings pair, a profile overlay and a sound-check
 * dialog. init builds these layers in order, then fades a white cover out and plays an opening
 * voice once it has gone. onClick dispatches on each button's numeric tag. Opening an overlay
 * hides the menu, swaps which buttons are registered as touch areas and detaches the scene touch
 * listener, and the matching close path restores them. Leaving fades the white cover back in, then
 * either selects scene 0 or broadcasts a request for the main scene.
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

public class AmeMuchiTitleScene extends KeyListenScene  implements ButtonSprite.OnClickListener, IOnSceneTouchListener{

	private MultiSceneActivity g_activity;

	private Sprite base;
	private Sprite[] body;
    @SuppressWarnings("unused")
	private Sprite menu;
	@SuppressWarnings("unused")
	private ButtonSprite[] button = new ButtonSprite[6];
	/**
	 * Scale from the 640x1136 design to the camera, set in set_base. It takes the larger of the
	 * width and height ratios so the base covers the whole camera and is cropped on the other
	 * axis; e.g. a 720x1136 camera gives x_per 1.125 and y_per 1.0, so base_per is 1.125 and the
	 * base is 720x1278.
	 */
	float base_per = 1.0f;
	private Sprite front_end;

	private Sprite[] profile;
	@SuppressWarnings("unused")
	private Sprite profile_base;

	@SuppressWarnings("unused")
	private Sprite sound_check;
    @SuppressWarnings("unused")
	Sprite pagecurl;

	@SuppressWarnings("unused")
	private ButtonSprite back_button;
	@SuppressWarnings("unused")
	private ButtonSprite setting_button;


	/**
	 * Bounds the body and profile loops; chara_code must hold at least this many entries, each
	 * used as a folder name in asset paths.
	 */
	private final int chara_count = 1;
	private final String[] chara_code = {
			"a"
	};
	/**
	 * Set once a scene change starts so onClick ignores any further taps during the fade; nothing
	 * in this class resets it.
	 */
	@SuppressWarnings("unused")
	private boolean not_click = false;

	/**
	 * Touch-down time in milliseconds and the touch-down x offset from the base, both cleared to 0
	 * after each up or cancel.
	 */
	private long bak_time = 0;
	private float vx = 0;

	/**
	 * Index into profile for the overlay shown by appear_profile; it stays 0 in this class.
	 */
	private int selected_chara = 0;

	public AmeMuchiTitleScene(MultiSceneActivity activity) {
		super(activity);

		g_activity = activity;

		init();
	}

	/**
	 * set_base must run first because it sets base_per, which every later sizing step uses;
	 * frontend_appear runs after the other builders so the white cover is attached last and drawn
	 * over them.
	 */
	@Override
	public void init() {

		//背景色を自分好みに
		this.setBackground(new Background(1, 1, 1, 1));
		setBackgroundEnabled(true);

		this.set_base();

		this.init_button_sprite();

		this.make_profile();

		this.make_sound_check();

		this.frontend_appear();

		this.on_off_bgm();
	}

	/**
	 * 背景のベース用サイズ調整
	 */
	private void set_base(){
		float x_per = MultiSceneActivity.camera_width / 640.0f;
		float y_per = MultiSceneActivity.camera_height / 1136.0f;

		base_per = (x_per > y_per) ? x_per : y_per;

		//背景スプライトの設置
		base = getBaseActivity().getResourceUtil().getSprite("white.png");
		attachChild(base);

		base.setWidth(base_per * 640f * 1.0f);
		base.setHeight(base_per * 1136f);
		base.setX(0.0f);
		base.setY(0.0f);

        //本体画像の設置
        body = new Sprite[chara_count];
        for (int i = 0; i < chara_count; i++) {
            body[i] = getBaseActivity().getResourceUtil().getSprite(A_Data.get_app_code(g_activity) + "/" + chara_code[i] + "/top.jpg");
            base.attachChild(body[i]);
            body[i].setWidth(base_per * 640f);
            body[i].setHeight(base_per * 1136f);
            // Characters are laid side by side, one scaled width apart.
            body[i].setX((body[i].getWidth() * i) + 0.0f);
            // Centres vertically; when the scaled height exceeds the camera, Y is negative and the
            // image is cropped equally top and bottom, e.g. (1136 - 1278) * 0.5 = -71.
            body[i].setY(((MultiSceneActivity.camera_height - body[i].getHeight()) * 0.5f));

        }
    }

	/**
	 * ボタンの設置
	 */
	private void init_button_sprite(){
		// Transparent full-camera parent for the four menu buttons and the play button, so one
		// setVisible call hides or shows them all.
		menu = getBaseActivity().getResourceUtil().getSprite("trans.png");
		menu.setWidth(MultiSceneActivity.camera_width);
		menu.setHeight(MultiSceneActivity.camera_height);
		attachChild(menu);
		String[] image = {"love_c_profile", "love_c_shop", "love_c_album", "love_c_official"};
		float x = 0.0f;
		for( int i = 0; i < 4; i++){
			button[i] = getBaseActivity().getResourceUtil().getButtonSprite("love_c/" + image[i] + "_off.png", "love_c/" + image[i] + "_on.png");
	  	  	menu.attachChild(button[i]);
	  	  	// Tags 1000 to 1003 are matched in onClick and looked up again by
	  	  	// button_set_touch_area through getChildByTag.
	  	  	button[i].setTag(1000 + i);
	  	  	button[i].setWidth(button[i].getWidth() * base_per);
	  	  	button[i].setHeight(button[i].getHeight() * base_per);
	  	  	button[i].setX(x);
	  	  	// Each next button starts 5 design pixels before the previous one ends, so neighbours
	  	  	// overlap slightly.
	  	  	x += button[i].getWidth() - (5.0f * base_per);
			button[i].setY(MultiSceneActivity.camera_height - button[i].getHeight());
			button[i].setOnClickListener(this);
	  	  	this.registerTouchArea(button[i]);
		}

		ButtonSprite start_button = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_play.png", "love_c/love_c_play_on.png");
  	  	menu.attachChild(start_button);
  	  	start_button.setTag(2000);
  	  	start_button.setWidth(start_button.getWidth() * base_per);
  	  	start_button.setHeight(start_button.getHeight() * base_per);
  	  	start_button.setX((MultiSceneActivity.camera_width - start_button.getWidth()) / 2);
  	  	// The play button sits 36 design pixels above the top of the first menu button.
  	  	start_button.setY(button[0].getY() - start_button.getHeight() - (36f * base_per));
  	  	start_button.setOnClickListener(this);
  	  	this.registerTouchArea(start_button);

  	  	back_button = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_top_back.png", "love_c/love_c_top_back_on.png");
  	  	// Back and settings hang off the scene, not menu, so hiding menu leaves them alone; they
  	  	// start hidden and unregistered until tap_screen shows them.
  	  	attachChild(back_button);
  	  	back_button.setTag(3000);
  	  	back_button.setWidth(back_button.getWidth() * base_per);
  	  	back_button.setHeight(back_button.getHeight() * base_per);
  	  	back_button.setX(20f * base_per);
  	  	back_button.setY(10f * base_per);
  	  	back_button.setOnClickListener(this);
  	  	back_button.setVisible(false);

  	  	setting_button = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_settings.png", "love_c/love_c_settings_on.png");
  	  	attachChild(setting_button);
  	  	setting_button.setTag(4000);
  	  	setting_button.setWidth(setting_button.getWidth() * base_per);
  	  	setting_button.setHeight(setting_button.getHeight() * base_per);
  	  	setting_button.setX(MultiSceneActivity.camera_width - setting_button.getWidth() - (30f * base_per));
  	  	setting_button.setY(10f * base_per);
  	  	setting_button.setVisible(false);
  	  	setting_button.setOnClickListener(this);
	}


	/**
	 * シーン移動時のフェードアウト設定
	 */
	private void frontend_appear(){

		// Enables the tap handling in onSceneTouchEvent; the overlays and go_back remove it.
		setOnSceneTouchListener(this);


		front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		attachChild(front_end);
		// The cover fades from opaque to transparent over one second, then a one-second delay
		// runs, so the opening voice starts about two seconds after init. The cover stays attached
		// at alpha 0 so start_scene can fade it back in.
		front_end.registerEntityModifier(new SequenceEntityModifier(
	  			new AlphaModifier( 1.0f, 1.0f, 0.0f),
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
	 * プロフィールのサイズ等調整
	 */
	private void make_profile(){
		// Transparent design-sized container for the profile images and their two buttons; profile
		// images start at alpha 0.
		profile_base = getBaseActivity().getResourceUtil().getSprite("trans.png");
		attachChild(profile_base);
		profile_base.setWidth(base_per * 640f);
		profile_base.setHeight(base_per * 1136f);
		profile_base.setX(0.0f);
		profile_base.setY(0.0f);

		profile = new Sprite[2];
  		// Only the first chara_count slots of profile are filled.
  		for(int i = 0; i < chara_count; i++){
  			profile[i] = getBaseActivity().getResourceUtil().getSprite("love_c/" + chara_code[i] + "/profile.jpg");
	    	profile_base.attachChild(profile[i]);
	    	profile[i].setWidth(base_per * 640f);
	    	profile[i].setHeight(base_per * 1136f);
	    	profile[i].setX((profile[i].getWidth() * i) + 0.0f);
	    	profile[i].setY(((MultiSceneActivity.camera_height - profile[i].getHeight()) * 0.5f));
	    	profile[i].setAlpha(0.0f);
  		}

  		// Invisible hit area, tag 5100, that toggles the profile back button; it is registered
  		// only while the profile is open.
  		ButtonSprite touch_bt = getBaseActivity().getResourceUtil().getButtonSprite("trans.png", "trans.png");
  	  	profile_base.attachChild(touch_bt);
  	  	touch_bt.setTag(5100);
  	  	touch_bt.setWidth(base_per * 640f);
  	  	// 1036 is 1136 minus the 100-pixel top offset below, so the area runs from y 100 to the
  	  	// bottom of the design area, leaving the back button's corner outside it.
  	  	touch_bt.setHeight(1036f * base_per);
  	  	touch_bt.setX(0f);
  		touch_bt.setY(100f * base_per);
  	  	touch_bt.setOnClickListener(this);
  	  	touch_bt.setAlpha(0.0f);

  		// This back button is reached later only by tag 5000 through profile_base.
  		ButtonSprite button =  getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_top_back.png", "love_c/love_c_top_back_on.png");
		profile_base.attachChild(button);
  		button.setTag(5000);
  	  	button.setWidth(button.getWidth() * base_per);
  	  	button.setHeight(button.getHeight() * base_per);
  	  	button.setX(20f * base_per);
  	  	button.setY(20f * base_per);
  		button.setOnClickListener(this);
  		button.setVisible(false);
  	}

  	private void make_sound_check(){
  		// Centred 559x496 dialog at alpha 0; its yes (6000) and no (6001) buttons sit 20 design
  		// pixels in from the bottom corners and carry their own alpha, faded separately in
  		// appear_sound_check.
  		sound_check = getBaseActivity().getResourceUtil().getSprite("love_c/love_c_soundcheck_frame.png");
  		attachChild(sound_check);
  		sound_check.setWidth(559f * base_per);
  		sound_check.setHeight(496f * base_per);
  		sound_check.setX((MultiSceneActivity.camera_width - sound_check.getWidth()) / 2f);
  		sound_check.setY(((MultiSceneActivity.camera_height - sound_check.getHeight()) * 0.5f));
  		sound_check.setAlpha(0.0f);

  		ButtonSprite button_0 = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_yes_off.png", "love_c/love_c_yes_on.png");
  		sound_check.attachChild(button_0);
  		button_0.setTag(6000);
  	  	button_0.setWidth(button_0.getWidth() * base_per);
  	  	button_0.setHeight(button_0.getHeight() * base_per);
  	  	button_0.setX(20f * base_per);
  	  	button_0.setY(sound_check.getHeight() - button_0.getHeight() - (20f * base_per));
  		button_0.setOnClickListener(this);
  		button_0.setAlpha(0.0f);

  		ButtonSprite button_1 = getBaseActivity().getResourceUtil().getButtonSprite("love_c/love_c_no_off.png", "love_c/love_c_no_on.png");
  		sound_check.attachChild(button_1);
  		button_1.setTag(6001);
  	  	button_1.setWidth(button_1.getWidth() * base_per);
  	  	button_1.setHeight(button_1.getHeight() * base_per);
  	  	button_1.setX(sound_check.getWidth() - button_1.getWidth() - (20f * base_per));
  	  	button_1.setY(sound_check.getHeight() - button_1.getHeight() - (20f * base_per));
  		button_1.setOnClickListener(this);
  		button_1.setAlpha(0.0f);
  	}

  	/**
  	 * 始まった時の音声再生
  	 */
  	private void opening_voice(){
  		g_activity.speak_voice("amemuchi_concept", true, 0, 100, true);
  	}

  	/**
  	 * onClick
  	 */
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Every button is ignored once not_click is set by a scene change.
		if(!not_click){
			switch (pButtonSprite.getTag()) {
			case 1000:	//profile
				appear_profile();
				break;

			case 1001:	//shop
				// Shop, album and play first ask check_file; when it returns true a download alert
				// with the title is shown instead of the action.
				if (g_activity.check_file()) {
					g_activity.download_alert(A_Data.get_title(g_activity));
				} else {
					g_activity.s_purchase_activity();
				}
				break;

			case 1002:	//アルバム
				if (g_activity.check_file()) {
					g_activity.download_alert(A_Data.get_title(g_activity));
				} else {
					g_activity.s_album_activity();
				}
				break;

			case 1003:	//公式
				g_activity.s_official_activity();
				break;

			case 2000:	//プレー
				if (g_activity.check_file()) {
					g_activity.download_alert(A_Data.get_title(g_activity));
				} else {
					appear_sound_check();
				}
				break;

			case 3000:	//top back
				go_back();
				break;

			case 4000:
				click_bgm_on_off();
				break;

			case 5000:	//profile_back
				disappear_profile();
				break;

			case 5100:
				// Visibility and registration of the profile back button are toggled together, so
				// it takes taps only while shown.
				ButtonSprite sprite = (ButtonSprite)profile_base.getChildByTag(5000);
				if(!sprite.isVisible()){
					sprite.setVisible(true);
					registerTouchArea(sprite);
				}else{
					sprite.setVisible(false);
					unregisterTouchArea(sprite);
				}

				break;

			// Yes plays the sample voice; no goes straight to the main scene.
			case 6000:	//sound_haishin
				start_setsumei();
				break;

			case 6001:	//sound_cancel
				start_binetsu_main();
				break;

			case 7000: //test_1
				MyLog.show(this, "7000");
				break;
			case 7001: //test_2
				MyLog.show(this, "7001");
				break;
			}
		}
	}

	/**
	 * The scene listener is dropped before the fade so a tap cannot toggle back and settings while
	 * leaving.
	 */
	private void go_back(){
		not_click = true;
		this.setOnSceneTouchListener(null);
  		this.start_scene(0);
	}

	private void click_bgm_on_off(){
		// Sends the command to whatever receives the local "main_activity" broadcast; the receiver
		// decides what it does.
		Intent i = new Intent("main_activity");
		i.putExtra("command", "setting_activity");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(i);
	}

	private void on_off_bgm(){
		// Reads the stored flag, defaulting to true when unset, and starts looping "bgm" or stops
		// it.
		boolean flg = A_Data.loadBooleanData(g_activity, "bgm_on_off", true);

		if(flg){
			g_activity.bgm_start("bgm", true);
		}else{
			g_activity.bgm_stop();
		}
	}

  	private void appear_profile(){
  		menu.setVisible(false);
		button_set_touch_area(false);
	    // Fades the selected profile in over one second while the menu is already hidden.
	    profile[selected_chara].registerEntityModifier(new AlphaModifier( 1.0f, 0.0f, 1.0f));

	    setOnSceneTouchListener(null);


	    ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
	    this.registerTouchArea(touch_bt);

		Intent i = new Intent("main_activity");
		i.putExtra("command", "web_disappear");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(i);
  	}

  	/**
  	 * Reverses appear_profile: both the 5000 and 5100 areas are unregistered so the hidden profile
  	 * buttons no longer take taps meant for the menu.
  	 */
  	private void disappear_profile(){
  		menu.setVisible(true);
  	  	button_set_touch_area(true);
  		profile[selected_chara].registerEntityModifier(new AlphaModifier( 1.0f, 1.0f, 0.0f));

  		ButtonSprite sprite = (ButtonSprite) profile_base.getChildByTag(5000);
  		this.unregisterTouchArea(sprite);
  		sprite.setVisible(false);

  		this.setOnSceneTouchListener(this);

		ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
		this.unregisterTouchArea(touch_bt);

		Intent i = new Intent("main_activity");
		i.putExtra("command", "web_appear");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(i);
  	}

  	private void appear_sound_check(){
  		menu.setVisible(false);
  		this.setOnSceneTouchListener(null);
  		button_set_touch_area(false);
  		// Dialog and both buttons fade in over one second, but the buttons are registered at once,
  		// so they can be pressed mid-fade.
  		sound_check.registerEntityModifier(new AlphaModifier( 1.0f, 0.0f, 1.0f));

  		ButtonSprite sprite_0 = (ButtonSprite)sound_check.getChildByTag(6000);
  		sprite_0.registerEntityModifier(new AlphaModifier( 1.0f, 0.0f, 1.0f));
  	  	this.registerTouchArea(sprite_0);

  		ButtonSprite sprite_1 = (ButtonSprite)sound_check.getChildByTag(6001);
		sprite_1.registerEntityModifier(new AlphaModifier( 1.0f, 0.0f, 1.0f));
  	  	this.registerTouchArea(sprite_1);
  	}

  	private void start_setsumei(){
  		ButtonSprite sprite = (ButtonSprite)sound_check.getChildByTag(6000);
  		// The yes button is dimmed to half alpha and unregistered so the sample cannot be started
  		// twice; no stays active.
  		sprite.setAlpha(0.5f);
  		this.unregisterTouchArea(sprite);
  		g_activity.speak_sample_voice();
  	}

  	/**
  	 * Closes the dialog at once with setAlpha rather than a fade, and restores the menu, scene
  	 * listener and touch areas that appear_sound_check removed.
  	 */
  	public void stop_setsumei(){
  		menu.setVisible(true);
  		this.setOnSceneTouchListener(this);
  		button_set_touch_area(true);
  		sound_check.setAlpha(0.0f);

  		ButtonSprite sprite_0 = (ButtonSprite)sound_check.getChildByTag(6000);
  		sprite_0.setAlpha(0.0f);
  		this.unregisterTouchArea(sprite_0);

  		ButtonSprite sprite_1 = (ButtonSprite)sound_check.getChildByTag(6001);
  		sprite_1.setAlpha(0.0f);
  		this.unregisterTouchArea(sprite_1);
  	}

	@Override
	public void start_binetsu_main() {
		// The superclass work runs first, then clicks are locked and any voice is stopped before
		// the fade.
		super.start_binetsu_main();
		not_click = true;
		g_activity.stop_voice();
		this.start_scene(1);
	}

	/**
	 * tag picks the target once the cover has faded from transparent to opaque over one second: 0
	 * selects scene 0, 1 broadcasts "mainScene", and any other value only leaves the screen
	 * covered.
	 */
	private void start_scene(final int tag){
		g_activity.s_disappear_frontend();

  		front_end.registerEntityModifier(
    			new AlphaModifier( 1.0f, 0.0f, 1.0f, new IEntityModifier.IEntityModifierListener() {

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
					  					Notify("main_activity", "mainScene");
					  					break;
				  				}

			  				}
			  	})
  		);
	}

	/**
	 * With flg true this also registers back and settings, only while they are shown.
	 */
	private void button_set_touch_area(boolean flg){
		// Menu buttons are found by tags 1000 to 1003 rather than through the button array.
		for(int i = 0; i < 4; i++){
			ButtonSprite sprite = (ButtonSprite) menu.getChildByTag(1000 + i);
			if(flg){
				this.registerTouchArea(sprite);
			}else{
				this.unregisterTouchArea(sprite);
			}
		}
		ButtonSprite sprite = (ButtonSprite)menu.getChildByTag(2000);
		if(flg){
			this.registerTouchArea(sprite);
			if(back_button.isVisible()){
				this.registerTouchArea(back_button);
				this.registerTouchArea(setting_button);
			}
		}else{
			// Back and settings are unregistered whatever their visibility, so if shown they stay
			// visible but cannot be pressed while an overlay is open.
			this.unregisterTouchArea(sprite);
			this.unregisterTouchArea(back_button);
			this.unregisterTouchArea(setting_button);
		}
	}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// A touch released under 150 ms after touch-down counts as a tap. A longer one compares
		// the down offset with the release x: since base stays at x 0, vx is the down x, so down
		// at 300 and up at 150 gives 150, over 100, logged as a flick. An up with no down leaves
		// bak_time 0, so the elapsed time is huge and it is never a tap.
		float x = pSceneTouchEvent.getX();


        if (pSceneTouchEvent.isActionDown()) {
            //タッチされたｘ座標とｘベース画像座標との誤差
            vx = x - base.getX();
            //時間計測
			bak_time = System.currentTimeMillis();

        } else if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
			if((System.currentTimeMillis() - bak_time) < 150){
				MyLog.show(this, "Clickきたよ");
				tap_screen();
			}else{
				if (Math.abs(vx - x) > 100) {
					MyLog.show(this, "フリック");

				} else {
					MyLog.show(this, "調整");
				}
			}

			bak_time = 0;
			vx = 0;

        } else if (pSceneTouchEvent.isActionMove()) {
            MyLog.show(this, "ムーブ");

        }
		// Returns false, reporting the event as unhandled.
		return false;
	}

	@Override
	public void prepareSoundAndMusic() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		return false;
	}

	/**
	 * Visibility and touch registration of back and settings are always flipped together.
	 */
	private void tap_screen(){
		if(!back_button.isVisible()){
  	      back_button.setVisible(true);
  	      setting_button.setVisible(true);
  	      this.registerTouchArea(back_button);
  	      this.registerTouchArea(setting_button);
  	  	}else{
  	  		back_button.setVisible(false);
  	  		setting_button.setVisible(false);
  	  		this.unregisterTouchArea(back_button);
  	  		this.unregisterTouchArea(setting_button);
  	  	}
	}
}
