/*
 * Shows a title screen with two character pages side by side on one wide sprite, which the user
 * switches by swiping or with prev/next buttons, plus a bottom menu, a profile overlay and a
 * sound-check dialog. init builds the sprites in a fixed order, and later attachments draw above
 * earlier ones, so the white front_end sprite ends up on top and fades out to reveal the scene.
 * Clicks go through one onClick switch keyed by sprite tags, while drags and taps on empty space
 * go through onSceneTouchEvent. Each overlay hides the menu and swaps which touch areas are
 * registered, and undoing it restores them. The not_click flag and the front_end fade-in guard the
 * switch to another scene.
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

public class Syoya_TitleScene extends KeyListenScene implements ButtonSprite.OnClickListener, IOnSceneTouchListener {
    // ===========================================================
    // Constants
    // ===========================================================
	private final int chara_count = 2;
	/**
	 * Index i of a code is the page index: body[i] sits at page i of base, profile[i] is its
	 * profile, and selected_chara holds that index.
	 */
	private final String[] chara_code = {"a","b"};
	
    // ===========================================================
    // Fields
    // ===========================================================
	private MultiSceneActivity g_activity;
    private Sprite base;
    private ButtonSprite[] button = new ButtonSprite[6];
    private Sprite menu;
    private Sprite profile_base;
    private Sprite[] profile;
    private Sprite sound_check;
    private Sprite front_end;
    /**
     * Set once a scene switch starts; onClick then ignores every button, so a second tap during
     * the fade cannot start another switch.
     */
    private boolean not_click = false;
    private Sprite[] body;
    private ButtonSprite back_button;
    private ButtonSprite setting_button;
    private ButtonSprite prev_button;
    private ButtonSprite next_button;
    Sprite pagecurl;
    
    /**
     * Time of the last touch-down in milliseconds; onSceneTouchEvent compares against it to tell a
     * tap from a drag.
     */
    private long bak_time = 0;
	/**
	 * Finger offset from base's left edge at touch-down, kept so a drag moves base without
	 * jumping.
	 */
	private float vx = 0;
	/**
	 * Index into chara_code of the page shown; 0 unless select_situation finds another match.
	 */
	private int selected_chara = 0;

	/**
	 * Scale from the 640x1136 layout to the camera, computed in set_base; every later size and
	 * margin is multiplied by it, so set_base must run first.
	 */
	float base_per = 1;
	// ===========================================================
    // Constructors
    // ===========================================================

    public Syoya_TitleScene(MultiSceneActivity context) {
    	super(context);
    	// g_activity must be assigned before init, because the init helpers call methods on it.
    	g_activity = context;
    	init();
    }

    /**
     * Order matters: select_situation needs base and the prev/next buttons already built, and
     * frontend_appear attaches front_end last so it covers everything while it fades.
     */
    @Override
    public void init(){
    	setBackground(new Background(1f, 1f, 1f, 1f));
        setBackgroundEnabled(true);

        set_base();
        init_button_sprite();
        make_profile();
        select_situation();
    	make_sound_check();
    	frontend_appear();
    	on_off_bgm();
    }

    /*
     * 背景用画像の作成
     */
    private void set_base(){
    	// Takes the larger of the two ratios so the layout fills the screen on both axes, spilling
    	// over on one. Example: a 720x1280 camera gives x_per 1.125 and y_per about 1.127, so
    	// base_per is about 1.127.
    	float x_per = MultiSceneActivity.camera_width/640f;
    	float y_per = MultiSceneActivity.camera_height/1136f;
    	if(x_per > y_per){
    		base_per = x_per;
    	}else{
    		base_per = y_per;
    	}
    	base = getBaseActivity().getResourceUtil().getSprite("white.png");
    	attachChild(base);
    	// Twice one page wide, so two pages fit side by side; dragging clamps base.x between minus
    	// half this width and 0.
    	base.setWidth(640*base_per*2);
    	base.setHeight(1136*base_per);
    	base.setX(0);
    	base.setY(0);

    	body = new Sprite[chara_count];
    	for (int i = 0 ; i < chara_count ; i++ ){
    		body[i] = getBaseActivity().getResourceUtil().getSprite(A_Data.get_app_code(g_activity)+"/"+chara_code[i]+"/top.jpg");
    		base.attachChild(body[i]);
        	body[i].setWidth(640*base_per);
        	body[i].setHeight(1136*base_per);
        	// Page i starts at i page widths, so moving base left by half its width brings page 1
        	// into view.
        	body[i].setX(0+body[i].getWidth()*i);
        	// Centres each page vertically; with the height-based scale this offset is 0,
        	// otherwise the page overhangs top and bottom evenly.
        	body[i].setY((MultiSceneActivity.camera_height-body[i].getHeight())*0.5f);
    	}
    }

    /*
     *  ボタン用画像の作成
     */
    private void init_button_sprite(){
    	menu = getBaseActivity().getResourceUtil().getSprite("trans.png");
    	menu.setWidth(MultiSceneActivity.camera_width);
    	menu.setHeight(MultiSceneActivity.camera_height);
    	attachChild(menu);

    	// The four menu buttons get tags 1000 to 1003 in this order, which onClick and
    	// button_set_touch_area depend on.
    	String[] image = {"love_d_profile","love_d_shop","love_d_album","love_d_official"};
    	float x = 0;
    	for(int i = 0 ; i < 4 ; i++){
    		button[i] = getBaseActivity().getResourceUtil().getButtonSprite("love_d/"+image[i]+"_off.png","love_d/"+image[i]+"_on.png");
    		menu.attachChild(button[i]);
    		button[i].setTag(1000+i);
    		button[i].setWidth(button[i].getWidth()*base_per);
    		button[i].setHeight(button[i].getHeight()*base_per);
    		button[i].setX(x);
    		// Buttons sit edge to edge from the left, each starting where the previous scaled one
    		// ended.
    		x+= button[i].getWidth();
    		// Bottom-aligned, lifted by the activity's get_height value.
    		button[i].setY(MultiSceneActivity.camera_height-button[i].getHeight()-g_activity.get_height());

    		button[i].setOnClickListener(this);
    		registerTouchArea(button[i]);
    	}

		ButtonSprite start_button = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_play_off.png","love_d/love_d_play_on.png");
		menu.attachChild(start_button);
		start_button.setTag(2000);
		start_button.setWidth(start_button.getWidth()*base_per);
		start_button.setHeight(start_button.getHeight()*base_per);
		start_button.setX((MultiSceneActivity.camera_width-start_button.getWidth())/2);
		// The play button sits 36 scaled units above the menu row, so it uses button[0]'s final Y.
		start_button.setY(button[0].getY()-start_button.getHeight()-36*base_per);

		start_button.setOnClickListener(this);
		registerTouchArea(start_button);

		back_button = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_top_back.png","love_d/love_d_top_back_on.png");
		attachChild(back_button);
		back_button.setTag(3000);
		back_button.setWidth(back_button.getWidth()*base_per);
		back_button.setHeight(back_button.getHeight()*base_per);
		back_button.setX(20*base_per);
		back_button.setY(10*base_per);
		back_button.setOnClickListener(this);
		// Back and settings start hidden and unregistered; tap_screen shows them and registers
		// their touch areas.
		back_button.setVisible(false);


		setting_button = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_settings.png","love_d/love_d_settings_on.png");
		attachChild(setting_button);
		setting_button.setTag(4000);
		setting_button.setWidth(setting_button.getWidth()*base_per);
		setting_button.setHeight(setting_button.getHeight()*base_per);
		setting_button.setX(MultiSceneActivity.camera_width-setting_button.getWidth()-30*base_per);
		setting_button.setY(10*base_per);
		setting_button.setVisible(false);

		setting_button.setOnClickListener(this);

		prev_button = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_chara_select_prev.png","love_d/love_d_chara_select_prev_on.png");
		attachChild(prev_button);
		prev_button.setTag(7000);
		prev_button.setWidth(94*base_per);
		prev_button.setHeight(94*base_per);
		prev_button.setX(0);
		// Vertically centred, raised by 30 scaled units; the first select_situation call settles
		// which arrow is visible.
		prev_button.setY((MultiSceneActivity.camera_height-prev_button.getHeight())*0.5f-30*base_per);
		prev_button.setVisible(true);

		prev_button.setOnClickListener(this);

		next_button = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_chara_select_next.png","love_d/love_d_chara_select_next_on.png");
		attachChild(next_button);
		next_button.setTag(7001);
		next_button.setWidth(94*base_per);
		next_button.setHeight(94*base_per);
		next_button.setX(MultiSceneActivity.camera_width-next_button.getWidth());
		next_button.setY((MultiSceneActivity.camera_height-next_button.getHeight())*0.5f-30*base_per);
		next_button.setVisible(true);

		next_button.setOnClickListener(this);
    }


    /*
     * 画面遷移効果
     */
    private void frontend_appear(){

    	// Swiping and the arrows become live here, while the white cover is still opaque.
    	setOnSceneTouchListener(this);
    	registerTouchArea(prev_button);
    	registerTouchArea(next_button);

		front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
    	front_end.setWidth(MultiSceneActivity.camera_width);
    	front_end.setHeight(MultiSceneActivity.camera_height);
    	// Attached last, so it draws over every sprite attached before it.
    	attachChild(front_end);

    	// フロントエンドを1秒で非表示にし、さらに1秒後にボイス再生
		front_end.registerEntityModifier(new SequenceEntityModifier(
		new AlphaModifier( 1, 1.0f, 0.0f) ,
		new DelayModifier(1, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				// ignore
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Runs one second after the cover has fully faded, so two seconds after init.
				opening_voice();
			}
		})));
    }


    /**
     * プロフィール画像の作成
     */
    private void make_profile(){        
    	// Transparent layer above the menu; its children stay invisible until a profile is faded
    	// in.
    	profile_base = getBaseActivity().getResourceUtil().getSprite("trans.png");
    	attachChild(profile_base);
    	profile_base.setWidth(640*base_per);
    	profile_base.setHeight(1136*base_per);
    	profile_base.setX(0);
    	profile_base.setY(0);

    	profile = new Sprite[chara_count];
    	for (int i = 0 ; i < chara_count ; i++ ){
    		profile[i] = getBaseActivity().getResourceUtil().getSprite("love_d/"+chara_code[i]+"/profile.jpg");
    		profile_base.attachChild(profile[i]);
        	profile[i].setWidth(640*base_per);
        	profile[i].setHeight(1136*base_per);
        	profile[i].setX(0);
        	profile[i].setY((MultiSceneActivity.camera_height-profile[i].getHeight())*0.5f);
        	// Every profile sits at the same spot at alpha 0; appear_profile fades in only
        	// profile[selected_chara].
        	profile[i].setAlpha(0);
    	}

		ButtonSprite touch_bt = getBaseActivity().getResourceUtil().getButtonSprite("trans.png","trans.png");
		profile_base.attachChild(touch_bt);
		touch_bt.setTag(5100);
		touch_bt.setWidth(640*base_per);
		// Covers the page except the top 100 scaled units, where the back button (tag 5000) sits,
		// so taps on the image toggle that button without covering it.
		touch_bt.setHeight(1036*base_per);
		touch_bt.setX(0);
		touch_bt.setY(100*base_per);
		touch_bt.setOnClickListener(this);
		touch_bt.setAlpha(0);

		ButtonSprite button = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_top_back.png","love_d/love_d_top_back_on.png");
		profile_base.attachChild(button);
		button.setTag(5000);
		button.setWidth(button.getWidth()*base_per);
		button.setHeight(button.getHeight()*base_per);
		button.setX(20*base_per);
		button.setY(20*base_per);
		button.setOnClickListener(this);
		// Hidden and unregistered until a tap on touch_bt (tag 5100) shows it.
		button.setVisible(false);
    }

    /*
     * サウンドチェックの作成
     */
    private void make_sound_check(){
    	sound_check = getBaseActivity().getResourceUtil().getSprite("love_d/love_d_soundcheck_frame.png");
    	attachChild(sound_check);
    	sound_check.setWidth(559*base_per);
    	sound_check.setHeight(496*base_per);
    	sound_check.setX((MultiSceneActivity.camera_width-sound_check.getWidth())/2);
    	// Placed higher than the menu row, with twice the activity's get_height value as the
    	// bottom gap.
    	sound_check.setY(MultiSceneActivity.camera_height-sound_check.getHeight()-g_activity.get_height()*2);
    	sound_check.setAlpha(0);

		ButtonSprite button_0 = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_yes_off.png","love_d/love_d_yes_on.png");
		sound_check.attachChild(button_0);
		button_0.setTag(6000);
		button_0.setWidth(button_0.getWidth()*base_per);
		button_0.setHeight(button_0.getHeight()*base_per);
		button_0.setX(80*base_per);
		button_0.setY(sound_check.getHeight()-button_0.getHeight()-20*base_per);
		button_0.setOnClickListener(this);
    	// Frame and both buttons start transparent and unregistered; appear_sound_check fades them
    	// in and registers them.
    	button_0.setAlpha(0);

		ButtonSprite button_1 = getBaseActivity().getResourceUtil().getButtonSprite("love_d/love_d_no_off.png","love_d/love_d_no_on.png");
		sound_check.attachChild(button_1);
		button_1.setTag(6001);
		button_1.setWidth(button_1.getWidth()*base_per);
		button_1.setHeight(button_1.getHeight()*base_per);
		button_1.setX(sound_check.getWidth()-button_1.getWidth()-80*base_per);
		button_1.setY(sound_check.getHeight()-button_1.getHeight()-20*base_per);
		button_1.setOnClickListener(this);
    	button_1.setAlpha(0);

    }

    private void opening_voice(){
    	  String code = A_Data.get_chara_code(g_activity);
    	  // Builds the voice name from the current character code, so it follows any page change
    	  // made before the cover finishes.
    	  g_activity.speak_voice("syoya_"+code+"_concept",true,0,100,true);
    }

	// ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

	@Override
	public void prepareSoundAndMusic() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent pKeyEvent) {
		// Returning false leaves every key event unhandled by this scene.
		return false;
	}

    // ===========================================================
    // Methods
    // ============================================================
	/*
	 * button_Click
	 */
	@Override
	public void onClick( ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// A single tag switch handles every ButtonSprite whose listener is this scene; tags with
		// no case are ignored.
		if(not_click==false){
			int tag = pButtonSprite.getTag();
			switch(tag){
				case 1000:
					appear_profile();
					break;
				case 1001:
					// Shop, album and play first call check_file; if it returns true a download
					// alert is shown instead of the action.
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
					disappear_profile();
					break;
				case 5100:
					// Tapping the profile image toggles the back button and keeps its touch area
					// in step with its visibility.
					ButtonSprite sprite = ((ButtonSprite)profile_base.getChildByTag(5000));
					if(!sprite.isVisible()){
						sprite.setVisible(true);
						registerTouchArea(sprite);
					}else{
						sprite.setVisible(false);
						unregisterTouchArea(sprite);
					}
					break;
					
				case 6000:
					start_setsumei();
					break;
				case 6001:
					start_binetsu_main();
					break;
				case 7000:
					// Both arrows hide during the slide; select_situation shows the right one when
					// the move ends.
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

	private void go_back(){
		// Clicks and swipes are shut off before the one-second fade, so nothing can start a second
		// transition.
		not_click = true;
		setOnSceneTouchListener(null);
        start_scene(0);
	}

	/*
	 * 音楽の on off をタップ
	 */
	private void click_bgm_on_off() {
		// Only sends a local broadcast with the command "setting_activity"; no BGM state is read
		// or changed here.
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "setting_activity");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
	}

	// BGMのON/OFF状態にしたがってBGMの再生/停止をコントロール
	private void on_off_bgm() {
		// The stored flag defaults to true, so the BGM plays when nothing has been saved.
		boolean flg = A_Data.loadBooleanData(g_activity, "bgm_on_off", true);
		if (flg) {
			g_activity.bgm_start("bgm", true);
		} else {
			g_activity.bgm_stop();
		}
	}

	/*
	 * プロフィール画像の前面化
	 */
	private void appear_profile(){
		menu.setVisible(false);
		button_set_touch_area(false);
		// Fades in only the current character's profile; the menu and arrows lose their touch
		// areas, so only the profile's own buttons answer.
		profile[selected_chara].registerEntityModifier(new AlphaModifier( 1, 0.0f, 1.0f));
		setOnSceneTouchListener(null);
		ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
		registerTouchArea(touch_bt);

		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "web_disappear");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
		
		// The arrows stay visible under the profile but are unregistered so they cannot switch
		// pages behind it.
		unregisterTouchArea(prev_button);
		unregisterTouchArea(next_button);

	}

	/*
	 * プロフィール画像の非表示化
	 */
	private void disappear_profile(){
		// Undoes appear_profile step by step and also hides the back button, so the next opening
		// starts with it hidden.
		menu.setVisible(true);
		button_set_touch_area(true);
		profile[selected_chara].registerEntityModifier(new AlphaModifier( 1, 1.0f, 0.0f));
		ButtonSprite sprite = ((ButtonSprite)profile_base.getChildByTag(5000));
		unregisterTouchArea(sprite);
		sprite.setVisible(false);
		setOnSceneTouchListener(this);
		ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
		unregisterTouchArea(touch_bt);

		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "web_appear");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
		registerTouchArea(prev_button);
		registerTouchArea(next_button);
	}

	/*
	 * サウンドチェックの前面化
	 */
	private void appear_sound_check(){
		menu.setVisible(false);
		setOnSceneTouchListener(null);
		button_set_touch_area(false);
		// The dialog and both buttons fade in together over one second and are registered at once,
		// so they can be pressed while fading.
		sound_check.registerEntityModifier(new AlphaModifier( 1, 0.0f, 1.0f));
		ButtonSprite sprite_0 = ((ButtonSprite)sound_check.getChildByTag(6000));
		sprite_0.registerEntityModifier(new AlphaModifier( 1, 0.0f, 1.0f));
		registerTouchArea(sprite_0);
		ButtonSprite sprite_1 = ((ButtonSprite)sound_check.getChildByTag(6001));
		sprite_1.registerEntityModifier(new AlphaModifier( 1, 0.0f, 1.0f));
		registerTouchArea(sprite_1);
		
		unregisterTouchArea(prev_button);
		unregisterTouchArea(next_button);
	}

	/*
	 * サンプルボイス再生関数
	 */
	private void start_setsumei(){
		ButtonSprite sprite = ((ButtonSprite)sound_check.getChildByTag(6000));
		// Dims and unregisters Yes so the sample voice cannot be started again while it plays;
		// stop_setsumei resets it.
		sprite.setAlpha(0.5f);
		unregisterTouchArea(sprite);

		g_activity.speak_sample_voice();
	}

	/*
	 * サウンドチェックを閉じてメニューに戻す
	 */
	public void stop_setsumei(){
		// Public so it can be called from outside this scene; it returns everything to the menu
		// state and sets every dialog sprite back to alpha 0, so the next opening fades in from
		// scratch.
		menu.setVisible(true);
		setOnSceneTouchListener(this);
		button_set_touch_area(true);

		sound_check.setAlpha(0);

		ButtonSprite sprite_0 = ((ButtonSprite)sound_check.getChildByTag(6000));
		sprite_0.setAlpha(0);
		unregisterTouchArea(sprite_0);
		ButtonSprite sprite_1 = ((ButtonSprite)sound_check.getChildByTag(6001));
		sprite_1.setAlpha(0);
		unregisterTouchArea(sprite_1);
		registerTouchArea(prev_button);
		registerTouchArea(next_button);
	}

	/*
	 * 美熱メインに移行
	 */
	@Override
	public void start_binetsu_main(){
		// Stops any voice before the one-second fade and the switch to the main scene.
		super.start_binetsu_main();
		not_click = true;
		g_activity.stop_voice();
        start_scene(1);
	}

	/*
	 * 画面遷移　親クラスのScene遷移後
	 */
	private void start_scene(final int tag){
		// front_end is reused from the opening: fading it from 0 to 1 covers the screen before the
		// switch.
		g_activity.s_disappear_frontend();
		// フロントエンドを1秒で表示してから遷移
		front_end.registerEntityModifier(
				new AlphaModifier(1, 0.0f, 1.0f, new IEntityModifier.IEntityModifierListener(){

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						// ignore
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						// Tag 0 goes back through s_select_scene(0), tag 1 posts "mainScene" to
						// "main_activity"; any other tag only leaves the screen covered.
						switch(tag){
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

	/*
	 * ボタンタッチの許可/拒否
	 */
	private void button_set_touch_area(boolean flg){
		// Looks the buttons up by tag under menu, so those tags must not change.
		for(int i = 0 ; i < 4; i++){
			ButtonSprite sprite = ((ButtonSprite)menu.getChildByTag(1000+i));
			if(flg){
				registerTouchArea(sprite);
			}else{
				unregisterTouchArea(sprite);
			}
		}
		ButtonSprite sprite = ((ButtonSprite)menu.getChildByTag(2000));

		if(flg){
			registerTouchArea(sprite);
			// Back and settings are re-registered only if tap_screen left them visible; disabling
			// always unregisters both.
			if(back_button.isVisible()){
				registerTouchArea(back_button);
				registerTouchArea(setting_button);
			}

		}else{
			unregisterTouchArea(sprite);
			unregisterTouchArea(back_button);
			unregisterTouchArea(setting_button);
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene,
			TouchEvent pSceneTouchEvent) {

		float x = pSceneTouchEvent.getX();

		if(pSceneTouchEvent.isActionDown()){
			// Stores the grab point relative to base. Example: a touch at x=300 while base.x=-640
			// gives vx=940, and a move to x=200 puts base at -740 before clamping.
			vx = x - base.getX();
			bak_time = System.currentTimeMillis();
			
		}else if(pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()){

			// Release under 150 ms counts as a tap; anything longer snaps base to a page through
			// flick_move.
			long time = System.currentTimeMillis() - bak_time;

			// 短い時間の判定
			if (time < 150) {
				MyLog.show(this, "Click"+"きたよ");
				tap_screen();
            } else {
                // Both branches call flick_move; the 100-pixel test only changes the log text.
                if (Math.abs((vx - x)) > 100) {
                    MyLog.show(this, "フリック"+"");
                    flick_move();
                } else {
                    MyLog.show(this, "調整"+"");
                    flick_move();
                }
            }//if( 150 > time ){
			
            // Reset so the next gesture starts from a fresh down event.
            bak_time = 0;
			vx = 0;
			
		
		}else if(pSceneTouchEvent.isActionMove()){
			MyLog.show(this, "ムーブ");
            // 時間を計測
            long time = System.currentTimeMillis() - bak_time;

            // 短い時間
            if (time < 150) {
                // 処理なし
            // 長めの時間
            } else {
                // 位置情報を更新し、端で止める
                base.setX(x - vx);

                // Clamp keeps base between its two page positions, 0 and minus half its width.
                if(base.getX()>0){
                	base.setX(0);

                }else if(base.getX()<-base.getWidth()/2){
                	base.setX(-base.getWidth()/2);
                }
            }//if( 150 > time ){

		}


		// Returns false, leaving the event unconsumed.
		return false;
	}

	/*
	 * 画面のタップ
	 */
	private void tap_screen(){
		// Visibility of the back button is the toggle state; settings always follows it, and touch
		// registration matches visibility.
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
	/*
	 * キャラ分岐
	 */
	public void select_situation(){
        // キャラCode
          String code = A_Data.get_chara_code(g_activity);
          MyLog.show(this, "code"+code);
          // Finds the stored code in chara_code; if none matches, selected_chara and base keep
          // their current values.
          for (int i = 0; i < chara_code.length; i++) {
              if (chara_code[i].equals(code)) {
            	  selected_chara = i;
            	  // Example: base 1280 wide and code "b" give i=1 and base.x=-640, showing the
            	  // second page.
            	  base.setX(-base.getWidth()/2 *i);			
                  break;
              }//if
          }//for
          // The first page shows only next and the second only prev, so the arrows never point
          // past an end.
          if(selected_chara==0){
			  prev_button.setVisible(false);
			  next_button.setVisible(true);
		  }else if(selected_chara==1){
			  prev_button.setVisible(true);
			  next_button.setVisible(false);
		  }else{
			  next_button.setVisible(true);
			  prev_button.setVisible(true);
		  }

	}
	
	private void flick_left(){
		// Slides base to page 0 in 0.3 s with a quadratic ease-out.
		base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), 0, base.getY(), base.getY(),new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				// The stored character changes at the start of the slide, so onModifierFinished
				// can read the new code back.
				selected_chara = 0;
	        	A_Data.init_chara_data(g_activity, chara_code[selected_chara]);
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
				// Refreshes selected_chara, base.x and arrow visibility from the stored code once
				// base has arrived.
				select_situation();
			}
			
		}, EaseQuadOut.getInstance()));
	}
	
	private void flick_right(){
		// Same as flick_left but slides to minus half the width, page 1, and stores chara_code[1].
		base.registerEntityModifier(new MoveModifier(0.3f, base.getX(),-base.getWidth()/2,base.getY(), base.getY(),new IEntityModifier.IEntityModifierListener(){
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
		
	private void flick_move(){
		// Snaps to page 0 unless base is past 60% of the way to page 1. Example: width 1280 gives
		// a threshold of -384, so x=-300 goes left and x=-500 goes right. Dragging keeps x at or
		// above -640, which is always above the second threshold of -768.
		if( base.getX()>-base.getWidth()/2*0.6f){
			flick_left();
			
		}else if(base.getX()>-base.getWidth()/2*1.2f){
			flick_right();

		}
	}
}
