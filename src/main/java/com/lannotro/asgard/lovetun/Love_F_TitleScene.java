/*
 * Runs the character title screen. Two character top images sit side by side on a double-width
 * base sprite, and the user drags or flicks it to pick a character. The screen also has a bottom
 * menu, a back/settings pair that a tap toggles, a profile overlay and a sound-check dialog. Every
 * button is routed through onClick by its tag. Each overlay unregisters the touch areas and the
 * scene swipe listener that it covers, and restores them when it closes. Leaving the screen fades
 * the white front_end sprite back in, then switches scene and sets not_click to block further
 * clicks.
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

public class Love_F_TitleScene extends KeyListenScene implements ButtonSprite.OnClickListener,IOnSceneTouchListener
{

	/**
	 * Full-screen white cover, attached last so it draws on top; it fades out at start and fades
	 * back in before leaving.
	 */
	private Sprite front_end;								//フェードイン用
	private ButtonSprite prev_button, next_button;							//コンテンツ選択用
	private Sprite base;									//ベース
	/**
	 * One top image per character, placed side by side inside base so that moving base pages
	 * between them.
	 */
	private Sprite[] body;
	private Sprite menu;
	/**
	 * Only slots 0 to 3 are filled; the start button is looked up later under menu by tag 2000.
	 */
	private ButtonSprite[] button = new ButtonSprite[6];
	private ButtonSprite back_button; 				//blackが戻るボタン
	private ButtonSprite setting_button;
	private Sprite profile_base; //プロフィール表示に使う
	private Sprite[] profile; //プロフィール表示に使う
	private Sprite sound_check;
	/**
	 * Scale from a 640x1136 layout, set in set_base; everything sized later depends on it, so
	 * set_base must run first.
	 */
	float base_per = 1f;
	private MultiSceneActivity g_activity;

	private final int chara_count = 2;
	/**
	 * The index in this array is the page index, and chara_count must equal its length.
	 */
	private final String[] chara_code = {"a","b"};
	/**
	 * Once true, onClick ignores every button; it is set when leaving the scene and never cleared
	 * here.
	 */
	private boolean not_click = false;
	/**
	 * Milliseconds at touch-down, used to tell a tap (under 150 ms) from a drag.
	 */
	private long bak_time = 0;						//タッチ開始の時間を入れとくやつ
	/**
	 * Holds the finger's offset from base.x at touch-down, not a raw coordinate, so dragging keeps
	 * the grabbed point under the finger.
	 */
	private float vx = 0;												//タッチしたときに選択したx座標
	Sprite pagecurl; 				//ページめくり用
	private int selected_chara = 0;//選択したキャラのインデックスを入れるやつ

	public Love_F_TitleScene(MultiSceneActivity activity)
	{
		super(activity);
		g_activity = activity;
		init();
	}

	@Override
	public void init()
	{
		// Order matters: base_per and base come first, and select_situation needs both base and
		// the arrow buttons to exist.
		this.setBackground(new Background(1.0f, 1.0f, 1.0f, 1.0f));
		this.setBackgroundEnabled(true);

		set_base(); //ベースを作る
		init_button_sprite();//ボタンを初期化する
		make_profile(); //プロフィール画面を生成する

		select_situation(); //キャラに応じて画面の表示を変える

		make_sound_check(); //サウンドチェックの画面を生成する
		frontend_appear(); //開幕のやつ
		on_off_bgm();
	}

	private void set_base()
	{
		// Takes the larger ratio so pages cover the camera; e.g. 720x1280 gives x_per 1.125, y_per
		// ≈1.127, base_per ≈1.127, so base ≈1442 wide and each page ≈721.
		float x_per = MultiSceneActivity.camera_width / 640f;
		float y_per = MultiSceneActivity.camera_height / 1136f;
		base_per = x_per > y_per ? x_per : y_per;

		base = getBaseActivity().getResourceUtil().getSprite("white.png");
		attachChild(base);
		base.setWidth(base_per * 640f * chara_count);
		base.setHeight(base_per * 1136f);
		base.setX(0);
		base.setY(0);

		body = new Sprite[chara_count];
		for(int i = 0; i < chara_count; i++)
		{
			body[i] = getBaseActivity().getResourceUtil().getSprite(A_Data.get_app_code(g_activity) + "/" + chara_code[i] + "/top.jpg");
			base.attachChild(body[i]);
			body[i].setWidth(base_per * 640f);
			body[i].setHeight(base_per * 1136f);
			body[i].setX(0 + (body[i].getWidth() * i));
			// Centres each page vertically; if the page is taller than the camera the offset goes
			// negative and it overflows equally top and bottom.
			body[i].setY((MultiSceneActivity.camera_height - body[i].getHeight()) * 0.5f);
		}
	}


	private void init_button_sprite()
	{
		// Transparent full-screen container; hiding it hides the menu buttons, but their touch
		// areas stay live, so button_set_touch_area must be called alongside.
		menu = getBaseActivity().getResourceUtil().getSprite(("trans.png"));
		menu.setWidth(MultiSceneActivity.camera_width);
		menu.setHeight(MultiSceneActivity.camera_height);
		attachChild(menu);

		String[] image = {"love_f_profile", "love_f_shop", "love_f_album", "love_f_official"};
		float x = 0;
		for (int i = 0; i < 4; i++)
		{
			button[i] = getBaseActivity().getResourceUtil().getButtonSprite("love_f/"+ image[i] +"_off.png", "love_f/"+ image[i] +"_on.png");
			menu.attachChild(button[i]);
			// Tags 1000 to 1003 drive onClick and the lookup in button_set_touch_area.
			button[i].setTag(1000 + i);
			button[i].setWidth(158 * base_per);
			button[i].setHeight(button[i].getHeight() * base_per);
			button[i].setX(x);
			// Slots are 160 scaled units wide for 158-wide buttons, so four slots span exactly one
			// 640-unit page.
			x += 160 * base_per;
			button[i].setY(MultiSceneActivity.camera_height - button[i].getHeight());
			button[i].setOnClickListener(this);
			registerTouchArea(button[i]);
		}

		ButtonSprite start_button = getBaseActivity().getResourceUtil().getButtonSprite("love_f/love_f_play_off.png", "love_f/love_f_play_on.png");
		menu.attachChild(start_button);
		start_button.setTag(2000);
		start_button.setWidth(start_button.getWidth() * base_per);
		start_button.setHeight(start_button.getHeight() * base_per);
		start_button.setX((MultiSceneActivity.camera_width - start_button.getWidth()) / 2f);
		// Start button sits 66 scaled units above the row of menu buttons.
		start_button.setY(button[0].getY() - start_button.getHeight() - 66 * base_per);
		start_button.setOnClickListener(this);
		registerTouchArea(start_button);

		back_button = getBaseActivity().getResourceUtil().getButtonSprite("love_f/love_f_top_back.png", "love_f/love_f_top_back_on.png");
		attachChild(back_button);
		back_button.setTag(3000);
		back_button.setWidth(back_button.getWidth() * base_per);
		back_button.setHeight(back_button.getHeight() * base_per);
		back_button.setX(20 * base_per);
		back_button.setY(10 * base_per);
		back_button.setOnClickListener(this);
		// Back and settings start hidden with no touch area; tap_screen toggles both together.
		back_button.setVisible(false);

		setting_button = getBaseActivity().getResourceUtil().getButtonSprite("love_f/love_f_settings.png", "love_f/love_f_settings_on.png");
		attachChild(setting_button);
		setting_button.setTag(4000);
		setting_button.setWidth(setting_button.getWidth() * base_per);
		setting_button.setHeight(setting_button.getHeight() * base_per);
		setting_button.setX(MultiSceneActivity.camera_width - setting_button.getWidth() - (base_per * 30));
		setting_button.setY(10 * base_per);
		setting_button.setOnClickListener(this);
		setting_button.setVisible(false);

		prev_button = getBaseActivity().getResourceUtil().getButtonSprite("love_f/love_f_chara_select_prev.png" , "love_f/love_f_chara_select_prev_on.png");
		attachChild(prev_button);
		prev_button.setTag(7000);
		prev_button.setWidth(base_per  * 94);
		prev_button.setHeight(base_per * 94);
		prev_button.setX(0);
		// Arrows are vertically centred and raised 30 scaled units; their touch areas are
		// registered in frontend_appear.
		prev_button.setY((MultiSceneActivity.camera_height - prev_button.getHeight()) * 0.5f - base_per * 30);
		prev_button.setVisible(true);
		prev_button.setOnClickListener(this);

		next_button = getBaseActivity().getResourceUtil().getButtonSprite("love_f/love_f_chara_select_next.png" , "love_f/love_f_chara_select_next_on.png");
		attachChild(next_button);
		next_button.setTag(7001);
		next_button.setWidth(base_per  * 94);
		next_button.setHeight(base_per * 94);
		next_button.setX(MultiSceneActivity.camera_width - next_button.getWidth());
		next_button.setY((MultiSceneActivity.camera_height - next_button.getHeight()) * 0.5f - base_per * 30);
		// Hidden for now; select_situation sets the real arrow visibility.
		next_button.setVisible(false);
		next_button.setOnClickListener(this);
	}


	//開幕のやつ
	private void frontend_appear()
	{
		// Swiping and the arrows are enabled only here, after every sprite exists.
		setOnSceneTouchListener(this);
		registerTouchArea(prev_button);
		registerTouchArea(next_button);

		front_end = getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		attachChild(front_end);

		// Fades the cover from 1 to 0 over one second, waits another second, then plays the
		// opening voice.
		front_end.registerEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(1.0f, 1f, 0f),
				new DelayModifier(1.0f ,  new IEntityModifier.IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						opening_voice();
					}
				})));
	}

	private void opening_voice()
	{
		// Reads the character from A_Data rather than selected_chara.
		String code = A_Data.get_chara_code(g_activity);

		g_activity.speak_voice("love_f_"+ code + "_concept" , true, 0,100,true );
	}

	private void make_profile()
	{
		// Each profile image starts at alpha 0; only profile[selected_chara] is faded in when
		// shown.
		profile_base = getBaseActivity().getResourceUtil().getSprite("trans.png");
		attachChild(profile_base);
		profile_base.setWidth(base_per * 640f);
		profile_base.setHeight(base_per * 1136f);
		profile_base.setX(0);
		profile_base.setY(0);

		profile = new Sprite[chara_count];
		for(int i = 0; i < chara_count; i++)
		{
			profile[i] = getBaseActivity().getResourceUtil().getSprite("love_f/" + chara_code[i] + "/profile.jpg");
			profile_base.attachChild(profile[i]);
			profile[i].setWidth(base_per * 640f);
			profile[i].setHeight(base_per * 1136f);
			profile[i].setX(0);
			profile[i].setY((MultiSceneActivity.camera_height - profile[i].getHeight()) * 0.5f);
			profile[i].setAlpha(0f);
		}

		// Transparent button covering all but the top 100 scaled units; a tap toggles the profile
		// back button (tag 5000). It is registered only while the profile is open.
		ButtonSprite touch_bt = getBaseActivity().getResourceUtil().getButtonSprite("trans.png", "trans.png");
		profile_base.attachChild(touch_bt);
		touch_bt.setTag(5100);
		touch_bt.setWidth(base_per* 640);
		touch_bt.setHeight(1036 * base_per);
		touch_bt.setX(0);
		touch_bt.setY(100 * base_per);
		touch_bt.setOnClickListener(this);
		touch_bt.setAlpha(0f);

		ButtonSprite back = getBaseActivity().getResourceUtil().getButtonSprite("love_f/love_f_top_back.png", "love_f/love_f_top_back_on.png");
		profile_base.attachChild(back);
		back.setTag(5000);
		back.setWidth(back.getWidth() * base_per);
		back.setHeight(back.getHeight() * base_per);
		back.setX(base_per * 20);
		back.setY(base_per * 20);
		back.setOnClickListener(this);
		// Stays hidden and unregistered until touch_bt reveals it.
		back.setVisible(false);
	}


	private void make_sound_check()
	{
		sound_check = getBaseActivity().getResourceUtil().getSprite("love_f/love_f_soundcheck_frame.png");
		attachChild(sound_check);
		sound_check.setWidth(559 * base_per);
		sound_check.setHeight(496 * base_per);
		sound_check.setX((MultiSceneActivity.camera_width - sound_check.getWidth())/2f);
		// Places the frame above the bottom edge by twice g_activity.get_height().
		sound_check.setY(MultiSceneActivity.camera_height - sound_check.getHeight() - (g_activity.get_height() * 2));
		sound_check.setAlpha(0);

		// Yes and no start at alpha 0 with no touch area; appear_sound_check fades them in and
		// registers them.
		ButtonSprite button_0 = getBaseActivity().getResourceUtil().getButtonSprite("love_f/love_f_yes_off.png", "love_f/love_f_yes_on.png");
		sound_check.attachChild(button_0);
		button_0.setTag(6000);
		button_0.setWidth(button_0.getWidth() * base_per);
		button_0.setHeight(button_0.getHeight() * base_per);
		button_0.setX(base_per * 80);
		button_0.setY(sound_check.getHeight() - button_0.getHeight() - (base_per * 20));
		button_0.setOnClickListener(this);
		button_0.setAlpha(0);

		ButtonSprite button_1 = getBaseActivity().getResourceUtil().getButtonSprite("love_f/love_f_no_off.png", "love_f/love_f_no_on.png");
		sound_check.attachChild(button_1);
		button_1.setTag(6001);
		button_1.setWidth(button_1.getWidth() * base_per);
		button_1.setHeight(button_1.getHeight() * base_per);
		button_1.setX(sound_check.getWidth() - button_1.getWidth() - (base_per * 80));
		button_1.setY(sound_check.getHeight() - button_1.getHeight() - (base_per * 20));
		button_1.setOnClickListener(this);
		button_1.setAlpha(0);
	}


	@Override
	public void prepareSoundAndMusic()
	{

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Always returns false, so no key event is consumed here.
		return false;
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		if(!not_click)
		{
			final int tag = pButtonSprite.getTag();
			switch(tag)
			{
				case 1000:						//プロフィールボタン
					appear_profile();
					break;
				case 1001:						//購入ボタン
					// When check_file is true, a download alert is shown instead of opening the
					// screen.
					if(g_activity.check_file())
					{
						g_activity.download_alert(A_Data.get_title(g_activity));
					}
					else
					{
						g_activity.s_purchase_activity();
					}
					break;
				case 1002:						//アルバムボタン
					if(g_activity.check_file())
					{
						g_activity.download_alert(A_Data.get_title(g_activity));
					}
					else
					{
						g_activity.s_album_activity();
					}
					break;
				case 1003:						//公式ボタン
					g_activity.s_official_activity();
					break;
				case 2000:						//スタートボタン
					if (g_activity.check_file())
					{
						g_activity.download_alert(A_Data.get_title(g_activity));

					} else {
						appear_sound_check();
					}
					break;
				case 3000:					//戻るボタン
					go_back();
					break;
				case 4000:
					click_bgm_on_off();
					break;
				case 5000:						//キャラの戻るボタン
					disappear_profile();
					break;
				case 5100:
					// Visibility and touch area are flipped together so a hidden back button
					// cannot be clicked.
					ButtonSprite back = (ButtonSprite)profile_base.getChildByTag(5000);
					if(!back.isVisible())
					{
						back.setVisible(true);
						registerTouchArea(back);
					}
					else
					{
						back.setVisible(false);
						unregisterTouchArea(back);
					}
					break;
				case 6000: //yesだよ
					start_setsumei();
					break;
				case 6001: //noだよ
					start_binetsu_main();
					break;
				case 7000:
					MyLog.show(this , "7000");
					// Both arrows are hidden during the slide; select_situation shows the correct
					// one when it ends.
					prev_button.setVisible(false);
					next_button.setVisible(false);
					flick_left();
					break;
				case 7001:
					MyLog.show(this , "7001");
					prev_button.setVisible(false);
					next_button.setVisible(false);
					flick_right();
					break;
			}
		}
	}

	private void go_back()
	{
		// Blocks clicks and swipes while the closing fade runs.
		not_click = true;
		setOnSceneTouchListener(null);
		start_scene(0);
	}

	// bgmのオンオフボタンを押した時にsettingActivityを新しく立てて
	//mainActivityにsettingActivityをcommandとして投げる感じだよ
	private void click_bgm_on_off()
	{
		// Sends a local broadcast with action "main_activity"; it only has an effect if a receiver
		// is registered for that action.
		Intent bind_intent = new Intent("main_activity");
		bind_intent.putExtra("command", "setting_activity");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(bind_intent);
	}

	private void on_off_bgm()
	{
		// Defaults to true, so music plays when no setting has been saved.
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

	private void appear_profile()
	{
		// Disables the menu, its buttons, swiping and the arrows, so only the profile's own
		// buttons respond; disappear_profile must undo each of these steps.
		menu.setVisible(false);
		button_set_touch_area(false);
		profile[selected_chara].registerEntityModifier(new AlphaModifier(1.0f, 0f , 1f));
		setOnSceneTouchListener(null);

		ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
		registerTouchArea(touch_bt);

		Intent bind_intent = new Intent("main_activity");
		bind_intent.putExtra("command", "web_disappear");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(bind_intent);

		unregisterTouchArea(prev_button);
		unregisterTouchArea(next_button);
	}

	private void disappear_profile()
	{
		menu.setVisible(true);
		button_set_touch_area(true);
		// Fades the profile out and reverses every step of appear_profile, including unregistering
		// the profile's back button and touch_bt.
		profile[selected_chara].registerEntityModifier(new AlphaModifier(1.0f, 1f , 0f));
		ButtonSprite back_button = (ButtonSprite) profile_base.getChildByTag(5000);
		unregisterTouchArea(back_button);
		back_button.setVisible(false);
		setOnSceneTouchListener(this);

		ButtonSprite touch_bt = (ButtonSprite) profile_base.getChildByTag(5100);
		unregisterTouchArea(touch_bt);

		Intent bind_intent = new Intent("main_activity");
		bind_intent.putExtra("command", "web_appear");
		LocalBroadcastManager.getInstance(g_activity).sendBroadcast(bind_intent);

		registerTouchArea(prev_button);
		registerTouchArea(next_button);
	}

	private void appear_sound_check()
	{
		menu.setVisible(false);
		// Dialog is modal: swiping, the menu and the arrows are all disabled until stop_setsumei
		// or start_binetsu_main runs.
		setOnSceneTouchListener(null);
		button_set_touch_area(false);
		sound_check.registerEntityModifier(new AlphaModifier(1.0f,0f,1f));
		ButtonSprite sprite_0 = (ButtonSprite)sound_check.getChildByTag(6000);
		sprite_0.registerEntityModifier(new AlphaModifier(1.0f,0f,1f));
		registerTouchArea(sprite_0);
		ButtonSprite sprite_1 = (ButtonSprite)sound_check.getChildByTag(6001);
		sprite_1.registerEntityModifier(new AlphaModifier(1.0f,0f,1f));
		registerTouchArea(sprite_1);

		unregisterTouchArea(prev_button);
		unregisterTouchArea(next_button);
	}
	private void start_setsumei()
	{
		ButtonSprite sprite_0 = (ButtonSprite)sound_check.getChildByTag(6000);
		// Yes is dimmed to half alpha and unregistered so the sample cannot be restarted; No stays
		// active.
		sprite_0.setAlpha(0.5f);
		unregisterTouchArea(sprite_0);
		g_activity.speak_sample_voice();
	}

	/**
	 * Public so the sample voice's owner can close the dialog; it restores the menu, swiping and
	 * the arrows.
	 */
	public void stop_setsumei()
	{
		menu.setVisible(true);
		setOnSceneTouchListener(this);
		button_set_touch_area(true);
		sound_check.setAlpha(0);

		ButtonSprite sprite_0 = (ButtonSprite)sound_check.getChildByTag(6000);
		sprite_0.setAlpha(0);
		unregisterTouchArea(sprite_0);

		ButtonSprite sprite_1 = (ButtonSprite)sound_check.getChildByTag(6001);
		sprite_1.setAlpha(0);
		unregisterTouchArea(sprite_1);

		registerTouchArea(prev_button);
		registerTouchArea(next_button);
	}

	@Override
	public void start_binetsu_main()
	{
		super.start_binetsu_main();
		// not_click is set before the scene fade so no button can fire mid-transition.
		not_click = true;
		g_activity.stop_voice();
		start_scene(1);
	}

	private void start_scene(final int tag)
	{
		// Fades the cover from 0 to 1 over one second, then acts on the tag: 0 opens select scene
		// 0, 1 notifies mainScene, and any other value only fades.
		g_activity.s_disappear_frontend();

		front_end.registerEntityModifier(
				new AlphaModifier(1.0f, 0f, 1f , new IEntityModifier.IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
					{

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
					{
						switch (tag)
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


	private void button_set_touch_area(boolean flg)
	{
		for(int i = 0; i < 4; i++)
		{
			ButtonSprite sprite = (ButtonSprite)menu.getChildByTag(i + 1000);
			if(flg)
			{
				registerTouchArea(sprite);
			}
			else
			{
				unregisterTouchArea(sprite);
			}
		}

		ButtonSprite sprite = (ButtonSprite)menu.getChildByTag(2000);
		if(flg)
		{
			registerTouchArea(sprite);
			// On re-enable, back and settings are registered only if visible, matching tap_screen;
			// on disable both are unregistered unconditionally.
			if(back_button.isVisible())
			{
				registerTouchArea(back_button); //trueの時、表示中ならbackとsettingをつける
				registerTouchArea(setting_button);
			}
		}
		else
		{
			unregisterTouchArea(sprite);
			unregisterTouchArea(back_button); //balckとsettemgを消す
			unregisterTouchArea(setting_button);
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent)
	{
		float x = pSceneTouchEvent.getX();

		if(pSceneTouchEvent.isActionDown())
		{
			// Example: base.x −721 and finger at 300 gives vx 1021; moving the finger to 500 sets
			// base.x to −521.
			vx = x - base.getX();
			bak_time = System.currentTimeMillis();
		}
		else if(pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel())
		{
			long time = System.currentTimeMillis() - bak_time;
			// A release within 150 ms counts as a tap; otherwise both branches call flick_move, so
			// the base always snaps to a page.
			if(time < 150)
			{
				MyLog.show(this , "Clickきたよ");
				tap_screen();
			}
			else if(Math.abs(vx - x) > 100)
			{
				MyLog.show(this , "フリック");
				flick_move();
			}
			else
			{
				MyLog.show(this , "調整");
				flick_move();
			}

			// Reset so a later move without a fresh down sees a huge elapsed time.
			bak_time = 0;
			vx = 0;
		}
		else if(pSceneTouchEvent.isActionMove())
		{
			MyLog.show(this , "ムーブ");
			long time = System.currentTimeMillis() - bak_time;
			// Moves in the first 150 ms are ignored, so quick taps never shift the base.
			if(time >= 150)
			{
				base.setX(x - vx);

				// Clamps base.x between 0 and minus half the base width; with two pages that is
				// one page's width.
				if(base.getX() > 0)
				{
					base.setX(0);
				}
				else if(base.getX() < -base.getWidth()/2f)
				{
					base.setX(-base.getWidth()/2f);
				}
			}
		}

		// Returning false leaves the event unconsumed.
		return false;
	}

	private void tap_screen()
	{

		// Visibility and touch areas of back and settings always change together.
		if(!back_button.isVisible())
		{
			back_button.setVisible(true);
			setting_button.setVisible(true);
			registerTouchArea(back_button);
			registerTouchArea(setting_button);
		}
		else
		{
			back_button.setVisible(false);
			setting_button.setVisible(false);
			unregisterTouchArea(back_button);
			unregisterTouchArea(setting_button);
		}
	}

	//A_Dataからキャラの情報を持ってくるよ
	public void select_situation()
	{
		// If the code matches no entry, selected_chara keeps its old value and base is not moved.
		String code = A_Data.get_chara_code(g_activity);

		MyLog.show(this , "code" + code);

		for (int i = 0; i < chara_code.length; i++)
		{
			if (chara_code[i].equals(code)){
				selected_chara = i;
				// Page offset is minus one page width times i; e.g. i=1 with pages 721 wide gives
				// −721.
				base.setX(-base.getWidth()/2f * i);
				break;
			}
		}

		//一枚目のキャラのときに出すボタンと二枚目のキャラの時に出すボタン
		if (selected_chara == 0){
			prev_button.setVisible(false);
			next_button.setVisible(true);
		} else if (selected_chara == 1){
			prev_button.setVisible(true);
			next_button.setVisible(false);
		} else{
			next_button.setVisible(true);
			prev_button.setVisible(true);
		}
	}

	private void flick_left()
	{
		// 0番目のイメージのつもり
		base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), 0f, base.getY(),base.getY(),new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
				selected_chara = 0;

				//キャラのデータ読み込むよ
				A_Data.init_chara_data(g_activity, chara_code[selected_chara]);

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				select_situation();
			}
		},EaseQuadOut.getInstance()));

	}

	private void flick_right()
	{
			// Same as flick_left, but slides to minus half the base width, which is page 1.
			base.registerEntityModifier(new MoveModifier(0.3f, base.getX(), -base.getWidth()/2f, base.getY(),base.getY(),new IEntityModifier.IEntityModifierListener()
			{
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
				{
					//キャラのデータ読み込むよ
					selected_chara = 1;

					A_Data.init_chara_data(g_activity, chara_code[selected_chara]);

				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
				{
					select_situation();
				}
			},EaseQuadOut.getInstance()));
	}
	private void flick_move()
	{

		// With a half width of 721: x above −432.6 snaps left, and x above −865.2 snaps right.
		// Since base.x is clamped to at least −721, a dragged base always lands on a page, e.g.
		// −300 gives page 0 and −500 gives page 1.
		if(base.getX() > -base.getWidth()/2f * 0.6f)
		{
			flick_left();
		}
		else if (base.getX() > -base.getWidth()/2f * 1.2f)
		{
			flick_right();
		}
	}

}
