/*
 * Runs a touch screen for one character. A face image fills a scaled base layer, and over it sits
 * a 10 by 16 grid of buttons, each mapped to a touch value loaded from the touch_<code> table for
 * the current mode. Tapping a cell passes its value to speak_voice, which picks a row from
 * voice_collection_<code> joined with addon, plays it, marks it heard and swaps the face. The mode
 * button toggles the saved mode between 0 and 1 and rebuilds the face and grid through set_face,
 * which always defers the work to the engine update thread. The is_not_touch flag, disable_button
 * and set_touch_enabled block new taps while a voice, the help panel or the exit fade is active;
 * stop_voice and the help close button lift that block.
 */
package com.lannotro.asgard.lovetun;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Random;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

public class Love_A_MainScene extends KeyListenScene implements OnClickListener
{
	private MultiSceneActivity g_activity;
	
	/**
	 * Scale from the 640x1136 design size to the screen; set by set_base and used for every size
	 * and position in the scene.
	 */
	float base_per = 1f;
	private Sprite base;
	private Sprite sample_sprite;
	private Sprite touch_sprite;
	private Sprite face_sprite;
	private Sprite front_end;
	private ButtonSprite close_sprite;
	private String g_code = "a";
	
	private final int vx = 10;// グリッド数
	private final int vy = 16;// グリッド数
	
	/**
	 * Row index last chosen by the random branch of speak_voice; one value shared by all cells and
	 * both modes.
	 */
	private int before_point = 0;
	/**
	 * Set by disable_button; while true, speak_voice skips everything after its superclass call.
	 */
	private boolean is_not_touch = false;
	
	public Love_A_MainScene(MultiSceneActivity context)
	{
		super(context);
		this.g_activity = context;
		init();
		
		g_activity.bgm_start("bgm02_loop", true);
	}

	@Override
	public void init() 
	{
		// Must be read before set_face runs, because set_face_index and speak_voice build asset
		// paths and table names from g_code.
		g_code = A_Data.get_chara_code(g_activity);
		// set_base must run first: the grid and face are sized from base and base_per.
		set_base();
		init_touch_position();
		init_button_sprite();
		
		// The last saved mode, or 0 when none is stored, picks the face image and grid map shown
		// first.
		int position = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity),0);
		set_face(position);
		
		frontend_appear();
	}
	
	//base画面
	private void set_base()
	{
		base = (Sprite) getBaseActivity().getResourceUtil().getSprite("trans.png");
		attachChild(base);
		
		// The larger ratio lets the base cover the whole screen and crop one axis. Example: a
		// 640x960 camera gives x_per 1 and y_per about 0.845, so base_per is 1 and the base is
		// 640x1136.
		float x_per = MultiSceneActivity.camera_width / 640f;
		float y_per = MultiSceneActivity.camera_height / 1136f;
		if(x_per > y_per)
			base_per = x_per;
		else
			base_per = y_per;
		
		float base_left_margin = 0f;
		
		base.setWidth(640f * base_per);
		base.setHeight(1136f * base_per);
		base.setX(base_left_margin);
		// Overflowing height is split 20% above and 80% below; in the 640x960 example Y is (960 -
		// 1136) * 0.2 = -35.2.
		base.setY((MultiSceneActivity.camera_height - base.getHeight()) * 0.2f);
	}
	
	//touch画面
	private void init_touch_position()
	{
		touch_sprite = (Sprite) getBaseActivity().getResourceUtil().getSprite("trans.png");
		touch_sprite.setTag(1000);
		base.attachChild(touch_sprite);
		
		touch_sprite.setWidth(base.getWidth());
		touch_sprite.setHeight(base.getHeight());
		touch_sprite.setX(0f);
		touch_sprite.setY(0f);
		
		for(int y = 0;y < vy;y++)
		{
			for(int x = 0;x < vx;x++)
			{
				ButtonSprite sprite = (ButtonSprite) getBaseActivity().getResourceUtil().getButtonSprite("gray.png", "gray.png");
				touch_sprite.attachChild(sprite);
				// Each cell is 64 design units minus 2, so a 62*base_per square with a 2*base_per
				// gap; 16 rows cover 1024 of the 1136 design height.
				sprite.setWidth(base.getWidth()/vx - base_per * 2f);
				sprite.setHeight(base.getWidth()/vx - base_per * 2f);
				sprite.setX(x * 64 * base_per);
				sprite.setY(y * 64 * base_per);
				sprite.setAlpha(0.5f);
				
				// The tag encodes the cell: x = 3, y = 2 gives 10023. set_touch_tag and
				// set_touch_enabled find cells by this tag.
				sprite.setTag(y * vx + x + 10000);
				sprite.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
							float pTouchAreaLocalY) {
						// The touch value is the user data that set_touch_tag assigns, which init
						// schedules through set_face on the update thread.
						speak_voice((Integer)pButtonSprite.getUserData());
					}
				});
				registerTouchArea(sprite);
			}
		}
	}
	
	/**
	 * Assigns the touch column of the rows for this mode to cells in result order, so cell y * 10
	 * + x gets the row at that position. At least 160 rows must come back, since data_arr.get
	 * throws IndexOutOfBoundsException otherwise.
	 */
	private void set_touch_tag(int selection)
	{
		ArrayList<Integer> data_arr = new ArrayList<Integer>();
		
		A_DB.check_db(g_activity);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from touch_" + A_Data.get_chara_code(g_activity) + " where mode = " + selection, null);
		
		//カーソルの先頭に設定
		c.moveToFirst();
		//最後に到達するまでループ
		while(!c.isAfterLast())
		{
			data_arr.add(c.getInt(c.getColumnIndex("touch")));
			
			c.moveToNext();
		}
		
		c.close();
		db.close();
		
		for(int y = 0;y < vy;y++)
		{
			for(int x = 0;x < vx;x++)
			{
				ButtonSprite sprite = (ButtonSprite) touch_sprite.getChildByTag(y * vx + x + 10000);
				Integer user_data = data_arr.get(y * vx + x);
				sprite.setUserData(user_data);
				
				// Values 0 to 3 colour the cell yellow, orange, blue or magenta at half alpha and
				// keep it touchable. 9 makes it invisible and untouchable. Any other value is
				// stored but leaves colour and registration as they were.
				switch(user_data)
				{
				case 0:
					sprite.setColor(1f, 1f, 0f, 0.5f);
					registerTouchArea(sprite);
					break;
				case 1:
					sprite.setColor(1f, 0.5f, 0f, 0.5f);
					registerTouchArea(sprite);
					break;
				case 2:
					sprite.setColor(0f, 0f, 1f, 0.5f);
					registerTouchArea(sprite);
					break;
				case 3:
					sprite.setColor(1f, 0f, 1f, 0.5f);
					registerTouchArea(sprite);
					break;
				case 9:
					sprite.setColor(1f, 1f, 1f, 0f);
					while(unregisterTouchArea(sprite));
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	//touch画面
	private void set_touch_enabled(boolean flg)
	{
		for(int y = 0;y < vy;y++)
		{
			for(int x = 0;x < vx;x++)
			{
				ButtonSprite sprite = (ButtonSprite) touch_sprite.getChildByTag(y * vx + x + 10000);
				sprite.setEnabled(flg);
			}
		}
		
	}
	
	//ボタン
	private void init_button_sprite()
	{
		ButtonSprite button_sprite = (ButtonSprite) getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_modechange.png", "love_a/love_a_modechange_on.png");
		attachChild(button_sprite);
		button_sprite.setTag(2000);
		button_sprite.setWidth(button_sprite.getWidth() * base_per);
		button_sprite.setHeight(button_sprite.getHeight() * base_per);
		button_sprite.setX(MultiSceneActivity.camera_width - button_sprite.getWidth());
		button_sprite.setY(10f * base_per);
		button_sprite.setOnClickListener(this);
		registerTouchArea(button_sprite);
		// Kept so the help button can be placed 20*base_per to the left of the mode button.
		float mode_change_x = button_sprite.getX();
		
		button_sprite = (ButtonSprite) getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_back.png", "love_a/love_a_back_on.png");
		attachChild(button_sprite);
		button_sprite.setTag(2001);
		button_sprite.setWidth(button_sprite.getWidth() * base_per);
		button_sprite.setHeight(button_sprite.getHeight() * base_per);
		button_sprite.setX(0f);
		button_sprite.setY(10f * base_per);
		button_sprite.setOnClickListener(this);
		registerTouchArea(button_sprite);
		
		button_sprite = (ButtonSprite) getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_help.png", "love_a/love_a_help_on.png");
		attachChild(button_sprite);
		button_sprite.setTag(2002);
		button_sprite.setWidth(button_sprite.getWidth() * base_per);
		button_sprite.setHeight(button_sprite.getHeight() * base_per);
		button_sprite.setX(mode_change_x - button_sprite.getWidth() - 20f * base_per);
		button_sprite.setY(12f * base_per);
		button_sprite.setOnClickListener(this);
		registerTouchArea(button_sprite);
	}
	
	/**
	 * Fades a white overlay the size of the camera from alpha 1 to 0 over one second. It stays
	 * attached afterwards, and go_back fades it back in.
	 */
	private void frontend_appear()
	{
		front_end = (Sprite) getBaseActivity().getResourceUtil().getSprite("white.png");
		front_end.setWidth(MultiSceneActivity.camera_width);
		front_end.setHeight(MultiSceneActivity.camera_height);
		
		// Attached after the other scene children, so it draws above them; later face changes
		// attach to base, which lies beneath it.
		attachChild(front_end);
		front_end.registerEntityModifier(new AlphaModifier(1,1,0));
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		
		int tag = pButtonSprite.getTag();
		switch(tag)
		{
		case 2000:
			int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity),0);
			// Toggles 0 and 1; any other stored value collapses to 0 or 1.
			selection = (selection + 1) % 2;
			A_Data.saveIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), selection);
			
			//表情のテーブル入れ替え
			set_face(selection);
			
			break;
		case 2001:
			go_back();
			break;
		case 2002:
			//help
			disable_button();
			set_touch_enabled(false);
			sample_sprite.setVisible(true);
			sample_sprite.registerEntityModifier(new AlphaModifier(1,0,1));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stops any voice and blocks the other buttons, then fades the overlay in. "titleScene" is
	 * sent to "main_activity" only when that fade finishes, so the switch happens on a white
	 * screen.
	 */
	private void go_back()
	{
		g_activity.stop_voice();
		disable_button();
		g_activity.s_disappear_frontend();
		front_end.registerEntityModifier(new AlphaModifier(1,0,1,new IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(
					IModifier<IEntity> pModifier, IEntity pItem) {}
			@Override
			public void onModifierFinished(
					IModifier<IEntity> pModifier, IEntity pItem) {
				Notify("main_activity", "titleScene");
			}			
		}));
	}
	
	@Override
	public void speak_voice(Integer tag)
	{
		super.speak_voice(tag);
		
		if(!is_not_touch)
		{
			// Blocks taps before the lookup. Each path below that plays nothing unblocks at once,
			// while a voice that starts leaves the block in place until stop_voice.
			disable_button();
			set_touch_enabled(false);
			
			// カタログチェック
			A_DB.check_db(g_activity);
			
			int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity),0);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			
			//アドオンの購入状態を参照して、このモードとタッチ位置で使えるボイスを取得する
			Cursor c = db.rawQuery("select vc.* ,addon.purchased from voice_collection_" + g_code + " as vc inner join addon on vc.addon_type = addon.addon_type and vc.addon_index = addon.addon_index where (addon.purchase_type < 99 or addon.purchase_type = 100) and (((purchased = 1 and addon.addon_code is null)  or (purchased = 0 and addon.addon_code is not null)))  and vc.base_face = " + selection +  " and touch = " + tag + " ; ",null);
			
			// Positions of matching rows whose voice name has no saved true flag, meaning not yet
			// played.
			ArrayList<Integer> points = new ArrayList<Integer>();
			
			//カーソルの先頭に設定
			c.moveToFirst();
			//最後に到達するまでループ
			while(!c.isAfterLast())
			{
				String voice_name = c.getString(c.getColumnIndex("voice"));
				boolean flg = A_Data.loadBooleanData(g_activity, voice_name, false);
				if(!flg)
					points.add(c.getPosition());
				
				c.moveToNext();
			}

			// About 30 taps in 100 (nextInt(100) below 30) take the first unplayed row in cursor
			// order. Otherwise, or when every row has been played, a random row is used.
			if(points.size() > 0 && new Random().nextInt(100) < 30)
			{
				int point = points.get(0);
				c.moveToPosition(point);
				String voice_name = c.getString(c.getColumnIndex("voice"));
				int face_type = c.getInt(c.getColumnIndex("face"));
				if(g_activity.speak_voice(voice_name, true, 100, 2000, true))
				{
					// Translation defaults to on only when the tb_serifu string resource is
					// "serifu_en"; the same resource names the column holding the line text.
					boolean flg = A_Data.loadBooleanData(g_activity, "translation", g_activity.getString(R.string.tb_serifu).equals("serifu_en"));
					if(flg)
					{
						String serifu = c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));
						Intent intent = new Intent("main_activity");
						intent.putExtra("command", "transration");
						intent.putExtra("text", serifu);
						LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
					}
					A_Data.saveBooleanData(g_activity, voice_name, true);
					// The row's face column selects the next face and grid map: 1 gives "semeru",
					// any other value "semerareru".
					set_face(face_type);
				}
				else
				{
					enable_button();
					set_touch_enabled(true);
				}
			}
			else
			{
				c.moveToFirst();
				
				//最後に到達していない場合
				if(!c.isAfterLast())
				{
					int count = c.getCount();
					
					Random rnd = new Random();
					int point = rnd.nextInt(count);
	
					//以前の行と同じ場合はランダムに次へ飛ばす
					if(point == before_point && count > 1)
					{
						// Moves off a repeated row by 1 to count/2. With count 5, (int)2.5 = 2, so
						// p becomes p+1 or p+2 mod 5; with count 2 the move is always 1, giving
						// the other row. The count > 1 test keeps the nextInt bound at least 1.
						int add = rnd.nextInt((int) (count * 0.5f)) + 1;
						point = (point + add) % count;
					}
					before_point = point;
	
					// 開放済みリストからランダムに取得
					c.moveToPosition(point);
	
					String voice_name = c.getString(c.getColumnIndex("voice"));
					int face_type = c.getInt(c.getColumnIndex("face"));

					if (g_activity.speak_voice(voice_name, true, 100, 2000, true))
					{
						boolean flg = A_Data.loadBooleanData(g_activity, "translation", g_activity.getString(R.string.tb_serifu).equals("serifu_en"));
						if (flg) 
						{
							String serifu = c.getString(c.getColumnIndex(g_activity.getString(R.string.tb_serifu)));
							Intent intent = new Intent("main_activity");
							intent.putExtra("command", "transration");
							intent.putExtra("text", serifu);
							LocalBroadcastManager.getInstance(g_activity).sendBroadcast(intent);
						}
						A_Data.saveBooleanData(g_activity, voice_name, true);
						set_face(face_type);
					} 
					else 
					{
						enable_button();
						set_touch_enabled(true);
					}
				}
				else
				{
					// No row matches this mode and touch value, so nothing plays.
					enable_button();
					set_touch_enabled(true);
				}
			}

			// Closed only after the chosen row's columns have been read.
			c.close();
			db.close();
			
			points.clear();
		}
	}
	
	private void set_face(final int index)
	{
		// Detaching and attaching entities is posted to the update thread instead of running on
		// the calling touch or UI thread.
		g_activity.getEngine().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				set_face_index(index);
			}
    	});
	}
	
	private void set_face_index(int index)
	{
		// The old face, panel and close button are removed first, so repeated changes do not stack
		// sprites.
		if(face_sprite != null)
			base.detachChild(face_sprite);
		if(close_sprite != null)
			sample_sprite.detachChild(close_sprite);
		if(sample_sprite != null)
			base.detachChild(sample_sprite);
		if(close_sprite != null)
		{
			unregisterTouchArea(close_sprite);
			sample_sprite.detachChild(close_sprite);
		}
		String base_face = "semerareru";
		// Only index 1 selects "semeru"; every other index uses "semerareru" for both the face and
		// the sample image.
		if(index == 1)
			base_face = "semeru";
		face_sprite = (Sprite) getBaseActivity().getResourceUtil().getSprite("love_a/" + g_code + "/" + base_face + ".jpg");
		face_sprite.setTag(1000);
		base.attachChild(face_sprite);
		face_sprite.setWidth(base.getWidth());
		face_sprite.setHeight(base.getHeight());
		face_sprite.setX(0f);
		face_sprite.setY(0f);
		// Reloads the grid map for the same index, so each face value needs its own rows in
		// touch_<code>.
		set_touch_tag(index);
		
		sample_sprite = (Sprite) getBaseActivity().getResourceUtil().getSprite("love_a/" + g_code + "/sample_" + base_face + ".png");
		sample_sprite.setTag(1001);
		base.attachChild(sample_sprite);
		sample_sprite.setWidth(585f * base_per);
		sample_sprite.setHeight(850f * base_per);
		// Centred horizontally: (640 - 585) / 2 = 27.5 design units, which is 55 * 0.5.
		sample_sprite.setX(55f * base_per * 0.5f);
		sample_sprite.setY(286f * base_per * 0.5f);
		sample_sprite.setAlpha(0f);
		sample_sprite.setVisible(false);
		
		close_sprite = (ButtonSprite) getBaseActivity().getResourceUtil().getButtonSprite("love_a/love_a_close.png", "love_a/love_a_close_on.png");
		sample_sprite.attachChild(close_sprite);
		close_sprite.setWidth(close_sprite.getWidth() * base_per);
		close_sprite.setHeight(close_sprite.getHeight() * base_per);
		close_sprite.setX(sample_sprite.getWidth() - close_sprite.getWidth() - 2f * base_per);
		close_sprite.setY(2f * base_per);
		close_sprite.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				// Re-enables the buttons and grid only after the fade-out ends, so taps stay
				// blocked until the panel is gone.
				sample_sprite.registerEntityModifier(new AlphaModifier(1,1,0,new IEntityModifierListener()
				{
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {}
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
	
	/**
	 * The path that unblocks buttons and grid after a voice has started, since speak_voice itself
	 * unblocks only when nothing plays.
	 */
	@Override
	public void stop_voice()
	{
		super.stop_voice();
		enable_button();
		set_touch_enabled(true);
	}
	
	/**
	 * Removes and dims only the mode (2000) and help (2002) buttons; back (2001) stays usable.
	 */
	private void disable_button()
	{
		is_not_touch = true;
		ButtonSprite button_0 = (ButtonSprite)getChildByTag(2000);
		ButtonSprite button_2 = (ButtonSprite)getChildByTag(2002);
		unregisterTouchArea(button_0);
		unregisterTouchArea(button_2);
		button_0.setAlpha(0.5f);
		button_2.setAlpha(0.5f);
	}
	
	private void enable_button()
	{
		is_not_touch = false;
		ButtonSprite button_0 = (ButtonSprite)getChildByTag(2000);
		ButtonSprite button_1 = (ButtonSprite)getChildByTag(2001);
		ButtonSprite button_2 = (ButtonSprite)getChildByTag(2002);
		// Back is registered too, although disable_button never removed it; only mode and help
		// return to full alpha.
		registerTouchArea(button_0);
		registerTouchArea(button_1);
		registerTouchArea(button_2);
		button_0.setAlpha(1f);
		button_2.setAlpha(1f);
	}

	@Override
	public void prepareSoundAndMusic() {}

	/**
	 * Returning false means this scene consumes no key events.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {return false;}
	
}
