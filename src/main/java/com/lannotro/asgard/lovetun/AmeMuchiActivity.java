/*
 * Runs the game screen: an AndEngine activity that switches between a title scene and a main
 * scene, plays voice clips, reacts to shaking, and manages voice packs, downloads and ads. Voice
 * clips play through one shared player, and the completion tag chosen at each play decides what
 * happens next in onCustomCompletion. Scenes and helper screens send commands as local broadcasts
 * on the "amemuchi_activity" action. The receiver for those is registered in onResume and
 * unregistered in onPause, so commands only arrive while the activity is in the foreground. The
 * add-on lists filled by get_addon_index feed check_file, update_purchase and open_all_voice. The
 * download lists built by check_file drive download_start and the progress display in
 * downlaod_finish.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import jp.co.voyagegroup.android.fluct.jar.FluctView;

import net.nend.android.NendAdView;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;

public class AmeMuchiActivity extends MultiSceneActivity implements A_OnCompletionListener, Animation.AnimationListener, SensorEventListener
{
	/**
	 * Set to the newest instance in onCreate and used as the Context for data helpers and dialogs,
	 * including inside runnables and listeners.
	 */
	public static Activity g_activity = null;

	/**
	 * The title scene built by onCreateScene; later scene switches create new scenes without
	 * updating this field.
	 */
	private AmeMuchiTitleScene g_scene;

	private SensorManager 		g_sensor_manager = null;
	private Sensor				g_sensor = null;
	/**
	 * Counts accelerometer events ignored since the main scene was entered; s_binetsu_main_scene
	 * resets it to 0, so the first 16 readings after each switch are dropped.
	 */
	private int					g_sensor_first = 0;

	/**
	 * Shake threshold: the projected motion value must exceed 2 in absolute value before the main
	 * scene is told to speak.
	 */
	private final int DEF_MAGNITUDE 				= 2;
	private final int DEF_SENSOR_SKIP_MAX 			= 16;

	/**
	 * Filled from the display size in onCreateEngineOptions; static so other classes can read the
	 * camera size.
	 */
	public static int camera_width;
	public static int camera_height;

	public Camera mCamera = null;
	public float g_height = 50; 

	private A_CustomPlayer g_voice_player = new A_CustomPlayer();
	/**
	 * True while this activity is opening one of its own screens, so onPause leaves the music and
	 * voice playing; onResume and a detected shake set it back to false.
	 */
	private boolean         g_is_not_pause = false;
	/**
	 * Queue of clip names for the sample sequence; speak_sample_voice fills it and each tag 1000
	 * completion takes the next name.
	 */
	private ArrayList<String> sample_array = new ArrayList<String>();
	/**
	 * Parallel to path_list: entry i is the URL of a missing file and path_list entry i is its
	 * target folder (null for voice files, the sample folder for sample clips).
	 */
	private ArrayList<String> url_list = new ArrayList<String>();
	private ArrayList<String> path_list = new ArrayList<String>();
	/**
	 * Full width of the progress graph, read from the layout in onCreate before the graph is
	 * collapsed to 0; downlaod_finish scales against it.
	 */
	private int 				progress_width = 0;

	@Override
	public EngineOptions onCreateEngineOptions() 
	{
		DisplayMetrics mMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		disp.getMetrics(mMetrics);

		float density = mMetrics.density;
		
		// The camera covers the whole display in pixels, and RatioResolutionPolicy keeps that
		// aspect ratio when scaling the render surface.
		Point point = A_Util.getDisplaySize(this);
		camera_width = point.x;
		camera_height = point.y;
		mCamera = new Camera(0, 0, camera_width, camera_height);

		final EngineOptions eo = new EngineOptions(true, 
				ScreenOrientation.PORTRAIT_FIXED,
				new RatioResolutionPolicy(camera_width, camera_height), mCamera);
		eo.getAudioOptions().setNeedsSound(true);

		return eo;
	}

	@Override
	protected Scene onCreateScene() 
	{
		// Textures are reset before the title scene is built, so the scene loads onto an empty
		// texture set.
		ResourceUtil.getInstance(this).resetAllTexture();
		g_scene = new AmeMuchiTitleScene(this);
		this.getSceneArray().add(g_scene);
		return g_scene;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Fades the front overlay out each time the activity becomes visible, except while the
		// download progress view is showing.
		this.start_animation();
	}

	/**
	 * Returns the measured height of the bottom frame, or 0 when the view is absent; measured
	 * height is also 0 before the first layout pass.
	 */
	public float get_height()
	{
		View v = findViewById(R.id.bottom_frame);
		if (v != null)
		{
			return (float) v.getMeasuredHeight();
		}
		return 0;
	}

	@Override
	protected int getLayoutID() 
	{	
		return R.layout.title_layout;
	}

	@Override
	protected int getRenderSurfaceViewID() 
	{	
		return R.id.renderview;
	}	

	@Override
	public void appendScene(KeyListenScene scene) 
	{
		this.getSceneArray().add(scene);
	}

	@Override
	public void backToInitial()
	{
		this.getSceneArray().clear();
	}

	@Override
	public void refreshRunningScene(KeyListenScene scene)
	{	

	}

	/**
	 * Returns false without calling super, so the activity's normal key handling, including
	 * onKeyDown for the back key, never runs.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		g_activity = this;
		String code = A_Data.get_chara_code(this);

		// With no character code stored, the data is set up for code "a"; file folders and table
		// names such as "voice_collection_a" are later built from this code.
		if (code == null || code.equals(""))
		{
			A_Data.init_chara_data(this, "a");
		}

		A_DB.setDatabase(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);     //スリープ防止
		// Makes the hardware volume keys adjust the music stream that the BGM and voice players
		// use.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ImageView image = (ImageView)findViewById(R.id.graph);
		// The graph's layout width is saved as the full progress width, then set to 0 so the bar
		// starts empty and grows as files finish.
		LinearLayout.LayoutParams progress_params = (LinearLayout.LayoutParams)image.getLayoutParams();
		this.progress_width = progress_params.width;
		progress_params.width = 0;
		image.setLayoutParams(progress_params);
		
		// Must run here because onResume registers the listener on g_sensor_manager without
		// checking it for null.
		this.init_sensor();
		
		View translation = this.findViewById(R.id.translation);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)translation.getLayoutParams();

		// The translation box sits above the bottom edge by hardware width times 66/384; for a 768
		// px wide screen that is 768 × 0.171875 = 132 px.
		float per = 66F / 384F;
		params.bottomMargin = (int)(A_Util.getHardwareSize(this).x * per);
		translation.setLayoutParams(params);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		
		// Stops shake detection while paused; onResume registers the listener again.
		if (g_sensor_manager != null)
		{
			g_sensor_manager.unregisterListener(this);
		}
		// Paired with the registration in onResume, so broadcast commands are not handled while
		// the activity is in the background.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandRecivier);
		mRenderSurfaceView.onPause();

		if (!this.isGamePaused()) 
		{
			this.onPauseGame();
		}

		// With more than one scene recorded, the list is cleared so a resumed engine does not hold
		// old scenes.
		if (this.getSceneArray() != null && this.getSceneArray().size()  > 1)
		{
			this.getSceneArray().clear();
		}
		try 
		{
			this.getResourceUtil().resetAllTexture();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// Audio is paused only when the activity is left by something other than its own
		// navigation methods, which set g_is_not_pause first.
		if (!g_is_not_pause)
		{
			BGM_Controller.pause_bgm();
			if (g_voice_player.isPlaying())
			{
				g_voice_player.pause();
				// The scene is identified by its simple class name; only in the main scene is the
				// scene's voice state stopped and the subtitle hidden.
				if (this.getEngine().getScene() != null 
						&& this.getEngine().getScene().getClass().getSimpleName().equals("AmeMuchiMainScene"))
				{
					AmeMuchiMainScene scene = (AmeMuchiMainScene)this.getEngine().getScene();
					scene.stop_voice();
					this.init_transration();
				}
			}
		}

		// Hides both ad views; set_ad shows one again in onResume.
		this.remove_ad();

		System.gc();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume() 
	{
		super.onResume();		
		// The action string matches the intents sent by stop_voice and onCustomCompletion, as well
		// as commands from other screens.
		LocalBroadcastManager.getInstance(this).registerReceiver(mCommandRecivier, new IntentFilter("amemuchi_activity"));

		mRenderSurfaceView.onResume();
		this.onResumeGame();

		BGM_Controller.start_bgm();
		g_is_not_pause = false;

		// goto_tweet sets now_follow before opening the share screen; on the next resume the flag
		// is cleared and the follow prompt is shown once.
		if (A_Data.loadBooleanData(this, "now_follow", false))
		{
			A_Data.saveBooleanData(this, "now_follow", false);
			this.follow_twietter();
		}
		// When the helper reports the given package, the purchase flag for add-on c_a_1_free is
		// stored as true.
		if (A_Util.check_and_write_addon_flg(this, "jp.sugarapps.situationkareshi"))
		{
			A_Data.saveBooleanData(this, "addon_purchase_c_a_1_free", true);
		}
		g_sensor_manager.registerListener(this, g_sensor, SensorManager.SENSOR_DELAY_NORMAL);	
		this.set_ad(true);
		
		// A clip paused in onPause still has a position above 0, so it is resumed here; a clip
		// that was never started or was reset stays silent.
		if (g_voice_player.getCurrentPosition() > 0)
		{
			g_voice_player.start();
		}
	}

	@Override
	public synchronized void onPauseGame() 
	{
		this.mEngine.stop();
	}

	public void s_disappear_frontend()
	{
		// Runs on the UI thread because callers may be on the engine thread; the overlay fades in
		// over 1 s and becomes clickable so it blocks touches, and fill-after keeps it opaque.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				TextView front = (TextView)findViewById(R.id.front);
				front.setClickable(true);
				AlphaAnimation animation_front = new AlphaAnimation(0, 1);
				animation_front.setDuration(1000);
				animation_front.setFillAfter(true);
				animation_front.setAnimationListener(null);
				front.startAnimation(animation_front);	
			}
		});
	}

	/**
	 * Music and voice are stopped and the flag is set before TitleView starts, so the onPause that
	 * follows does not act on audio again; finish() removes this activity from the back stack.
	 */
	public void s_select_scene(int index)
	{
		this.bgm_stop();
		this.stop_voice();
		g_is_not_pause = true;

		Intent intent = new Intent(this, TitleView.class);
		this.startActivity(intent);
		finish();
	}

	public void s_binetsu_title_scene()
	{
		// Clears the scene list, stops music, resets textures and installs a fresh title scene,
		// then fades the overlay out to reveal it.
		if (this.getSceneArray() != null && this.getSceneArray().size()  > 1)
		{
			this.getSceneArray().clear();
		}
		this.bgm_stop();
		ResourceUtil.getInstance(this).resetAllTexture();
		AmeMuchiTitleScene scene= new AmeMuchiTitleScene(this);
		this.getEngine().setScene(scene);
		this.appendScene(scene);
		this.start_animation();
	}

	public void s_binetsu_main_scene()
	{
		if (this.getSceneArray() != null && this.getSceneArray().size()  > 1)
		{
			this.getSceneArray().clear();
		}
		// Resetting the skip counter makes the first 16 accelerometer readings in the new main
		// scene be ignored before shakes can trigger speech.
		g_sensor_first = 0;
		this.bgm_stop();
		ResourceUtil.getInstance(this).resetAllTexture();
		AmeMuchiMainScene scene= new AmeMuchiMainScene(this);
		this.getEngine().setScene(scene);
		this.appendScene(scene);
		this.start_animation();
	}

	public void s_purchase_activity()
	{
		// Setting the flag before each startActivity keeps onPause from pausing music and voice
		// while the helper screen is open.
		g_is_not_pause = true;
		Intent intent = new Intent(this, PurchaseView.class);
		this.startActivity(intent);
	}

	public void s_album_activity()
	{
		g_is_not_pause = true;
		Intent intent = new Intent(this,CollectionView.class);
		this.startActivity(intent);
	}

	public void s_official_activity()
	{
		g_is_not_pause = true;
		Intent intent = new Intent(this,OfficialView.class);
		this.startActivity(intent);
	}

	public void s_setting_activity()
	{
		g_is_not_pause = true;
		Intent intent = new Intent(this,SettingView.class);
		this.startActivity(intent);
	}

	public void bgm_start(String bgm_name, boolean loop)
	{
		// Volume comes from the stored setting (default 0.2), and nothing plays when the stored
		// on/off switch is false.
		float vol = A_Data.loadFloatData(this, "bgm_volume", 0.2f);
		if (A_Data.loadBooleanData(this, "bgm_on_off", true))
		{
			BGM_Controller.set_player(AmeMuchiActivity.this, bgm_name, vol, true);
		}
	}

	public void bgm_stop()
	{
		BGM_Controller.stop_bgm();
	}

	/**
	 * Plays from the character's folder at the stored voice volume (default 1.0), without looping;
	 * returns whether the clip was prepared.
	 */
	public boolean speak_voice(String voice_name, boolean mode, int delay_time, int tag, boolean start)
	{
		float voice_vol = A_Data.loadFloatData(this, "voice_volume", 1);
		return speak_voice(g_voice_player, voice_name, mode, delay_time, tag, start, voice_vol, false);
	}

	private boolean speak_voice(A_CustomPlayer player, String voice_name, boolean mode, int delay_time, int tag, boolean start, float volume, boolean loop)
	{
		return speak_voice(player, voice_name, mode, delay_time, tag, start, volume, loop, false);
	}

	/**
	 * Looks for folder/voice_name.mp3 under the app files directory, in love_c/<code>/ or at the
	 * root when root_folder is true, and otherwise loads the raw resource of that name. Only
	 * exceptions of the four caught types are printed and give false. Resetting g_sensor_count
	 * restarts the one-in-four shake sampling.
	 */
	private boolean speak_voice(A_CustomPlayer player, String voice_name, boolean mode, int delay_time, int tag, boolean start, float volume, boolean loop, boolean root_folder)
	{
		boolean result = false;
		g_sensor_count = 0;

		try 
		{
			String code = A_Data.get_chara_code(g_activity);
			String folder = this.getFilesDir().getPath() + "/love_c/" + code + "/";
			if (root_folder)
			{
				folder = this.getFilesDir().getPath() + "/";
			}

			if (A_File.returnFile(folder + voice_name + ".mp3"))
			{
				FileInputStream fis = new FileInputStream(folder + voice_name + ".mp3");
				try
				{
					// reset() comes before setDataSource so the player can be reused for a new
					// clip whatever state the previous clip left it in.
					player.reset();
					player.setDataSource(fis.getFD());
					player.prepare();
				}
				finally
				{
					fis.close();		
				}
			}
			else 
			{
				// The raw resource id is looked up from the clip name and turned into an
				// android.resource URI under this package.
				int res = this.getResources().getIdentifier(voice_name, "raw", this.getPackageName());
				Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/" + res);
				player.reset();
				player.setDataSource(this, uri);
				player.prepare();
			}
			player.seekTo(0);
	
			player.setVolume(volume, volume);
			player.setLooping(loop);
			player.setTag(tag);
			player.setDelayTime(delay_time);

			// With mode true this activity becomes the completion listener, so onCustomCompletion
			// later receives the tag set above.
			if (mode)
			{
				player.setListener(this);
			}
			else 
			{
				player.setListener(null);
			}

			if (start)
			{		
				player.start();
			}
			result = true;
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return result;
	}

	public void stop_voice()
	{
		// Broadcasts a request to clear the subtitle, stops the player, and removes the listener
		// so the stop triggers no completion callback.
		Intent intent = new Intent("amemuchi_activity");
		intent.putExtra("command", "init_transration");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		g_voice_player.stop();
		g_voice_player.setListener(null);
	}

	public void pause_voice()
	{
		g_voice_player.pause();
	}

	@Override
	public void onCustomCompletion(int tag) {
		// Tag 1000 moves through sample_array. speak_sample_voice queues clips 01 to 04, plays 01
		// and removes it, leaving [02,03,04]. Each completion with more than one name left plays
		// the head with tag 1000 and removes it: 02 leaves [03,04], then 03 leaves [04]. With one
		// name left, 04 plays with tag 1001 after 500 ms. That completion starts the main scene
		// through the title scene.
		switch(tag)
		{
			case 1000:
			{
				if (sample_array.size() > 1)
				{
					speak_voice(sample_array.get(0), true, 100, 1000, true);
					sample_array.remove(0);
				}
				else 
				{
					speak_voice(sample_array.get(0), true, 500, 1001, true);
				}
			}
			break;
			case 1001:
			{
				AmeMuchiTitleScene scene = (AmeMuchiTitleScene)this.getEngine().getScene();
				scene.start_binetsu_main();
				Intent intent = new Intent("amemuchi_activity");
				intent.putExtra("command", "init_transration");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			break;
			case 2000:
			{
				// Assumes the running scene is the main scene when a clip tagged 2000 ends; the
				// cast fails for any other scene.
				AmeMuchiMainScene scene = (AmeMuchiMainScene)this.getEngine().getScene();
				scene.stop_voice();
				Intent intent = new Intent("amemuchi_activity");
				intent.putExtra("command", "init_transration");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				this.check_complete();
			}
			break;
			case 100:
				{
					// Counts each tag 100 completion: the review prompt appears only when the
					// count reaches exactly 5. The second counter prompts at 10 or more;
					// tweet_alert resets it to 0, and goto_tweet sets it to -50, so after sharing
					// the next prompt comes 60 completions later.
					int count = A_Data.loadIntData(this, "wakeup_counter", 0);
					count++;
					A_Data.saveIntData(this, "wakeup_counter", count);

					int twitter_counter = A_Data.loadIntData(this, "twitter_counter", 0);
					twitter_counter++;
					A_Data.saveIntData(this, "twitter_counter", twitter_counter);

					if (count == 5)
					{
						//レビュー
						this.review_alert();
					}
					if (twitter_counter >= 10)
					{
						//ツイート
						this.tweet_alert();
					}
				}
			break;
		}

	}

	/**
	 * Selected modes above 4 check the "muchi" face and award c_a_comp_1; others check "ame" and
	 * c_a_comp_0. Already awarded codes skip the query.
	 */
	public void check_complete()
	{
		int selection = A_Data.loadIntData(g_activity, "selected_mode", 0);
		String check_code = "c_a_comp_0";
		String check_face = "ame";
		if (selection > 4)
		{
			check_face = "muchi";
			check_code = "c_a_comp_1";
		}

		if (!A_Data.loadBooleanData(this, "addon_purchase_" + check_code))
		{
			A_DB.check_db(this);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			// Lists every voice of the chosen face in add-ons whose purchase_type is not 99; the
			// loop counts those whose unlock flag is still false.
			Cursor c = db.rawQuery("select voice from voice_collection_a  as vc inner join addon on addon.addon_index = vc.addon_index  where addon.purchase_type <> 99 and vc.face = '" + check_face + "'", null);
			String voice = "";
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) 
			{
				voice = c.getString(0);
				if (!A_Data.loadBooleanData(g_activity, voice, false))
				{
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			// An empty result leaves count at 0 (isAfterLast is true on an empty cursor), so the
			// award is also given when no voices match.
			if (count == 0)
			{
				this.show_complete_message();
			}
		}
	}

	private void show_complete_message()
	{
		int selection = A_Data.loadIntData(g_activity, "selected_mode", 0);
		String check_sql = "addon_index = 4; ";
		String check_code = "c_a_comp_0";
		String title = this.getString(R.string.love_c_complete_title_ame);
		if (selection > 4)
		{
			check_code = "c_a_comp_1";
			check_sql = "addon_index = 9; ";
			title = this.getString(R.string.love_c_complete_title_muchi);
		}
		// Stores the award flag first, so check_complete will not award it again, then syncs the
		// purchase column.
		A_Data.saveBooleanData(this, "addon_purchase_" + check_code, true);
		this.update_purchase();

		// Unlocks the voice at addon_index 4 for the first award or 9 for the second.
		String voice_name = A_DB.return_sql_result(this, "voice_collection_a", "voice", check_sql);
		A_Data.saveBooleanData(this, voice_name, true);

		A_Util.tiny_alert(this, title, this.getString(R.string.love_c_complete_description));
	}

	public void speak_sample_voice()
	{
		sample_array.clear();
		sample_array.add("amemuchi_check01");
		sample_array.add("amemuchi_check02");
		sample_array.add("amemuchi_check03");
		sample_array.add("amemuchi_check04");
		speak_voice(sample_array.get(0), true, 100, 1000, true);
		sample_array.remove(0);
	}

	public void download_alert(String title)
	{
		this.download_alert(title, 0);
	}

	public void download_alert(final String title, final int tag)
	{
		// Posted to the UI thread because dialogs must be built there. Without an active network
		// only an error alert appears; otherwise the Yes button starts the download with tag, the
		// picker position to switch to afterwards (0 switches nothing).
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ConnectivityManager connectivityManager = (ConnectivityManager)AmeMuchiActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetworkInfo == null){	
					A_Util.tiny_alert(g_activity, AmeMuchiActivity.this.getString(R.string.dl_network_error_title), AmeMuchiActivity.this.getString(R.string.dl_network_error));
				}
				else 
				{
					new AlertDialog.Builder(g_activity)
					.setTitle(title)
					.setMessage(R.string.download_description)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) 
						{
							AmeMuchiActivity.this.download_start(tag);
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
				}
			}
		});
	}

	/**
	 * Parallel lists filled by get_addon_index: entry i of each describes the same add-on row.
	 */
	ArrayList<Integer> g_addon_arr = new ArrayList<Integer>();
	ArrayList<String> g_code_arr = new ArrayList<String>();
	private void get_addon_index(String addon_type)
	{
		g_addon_arr.clear();
		g_code_arr.clear();

		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		// The where clause groups by addon_index, giving one row per index for the given type.
		String where_cause = "addon_type = '" + addon_type + "' group by addon_index ";

		Cursor c = db.query("addon", new String[] {"addon_index", "addon_code" }, where_cause, null, null, null, "addon_type");
		c.moveToFirst();

		while (!c.isAfterLast()) 
		{
			g_addon_arr.add(c.getInt(0));
			g_code_arr.add(c.getString(1));
			c.moveToNext();
		}
		c.close();
		db.close();
	}

	/**
	 * Rebuilds the download lists for the current character. It first collects voice files of each
	 * purchased or free add-on that are not yet on disk, then sample clips of add-ons with a
	 * data_url that are missing. Returns true when at least one file needs downloading.
	 */
	public boolean check_file()
	{
		url_list.clear();
		path_list.clear();

		A_DB.check_db(this);

		String code = A_Data.get_chara_code(this);
		get_addon_index(code);
		
		// Runs after get_addon_index has refreshed the add-on lists, so the purchase column
		// matches the stored flags before rows are read.
		this.update_purchase();
		
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();    				

		for (int i = 0; i < g_addon_arr.size(); i++)
		{
			int addon_index = g_addon_arr.get(i).intValue();
			String addon_code = g_code_arr.get(i);
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
			// Add-ons with a null or empty code count as free and are always checked.
			if (flg || addon_code == null || addon_code.equals(""))
			{
				String where_cause = "addon_index = " + addon_index + " and addon_type ='" + code + "'";
				Cursor c = db.query("voice_collection_" + code, new String[] {"voice", "data_url", "base_face", "touch"}, where_cause, null, null, null, "addon_type");
				c.moveToFirst();

				while (!c.isAfterLast()) 
				{
					String folder = this.getFilesDir().getPath() + "/love_c/" + code + "/";
					MyLog.show(this, g_addon_arr.size() + " code" + code + "   " + folder + c.getString(0) + ".mp3");
					if (!A_File.returnFile(folder + c.getString(0) + ".mp3"))
					{						
						url_list.add(c.getString(1));
						MyLog.show(this, c.getString(1));
						// A null path marks a voice file, as opposed to the sample folder stored
						// for sample clips below.
						path_list.add(null);
						MyLog.show(this, c.getString(1));
					}
					c.moveToNext();
				}
				c.close();
			}
		}

		Cursor c = db.query("addon", new String[] {"voice_name", "data_url" }, "data_url is not null and addon_type ='" + code + "'", null, null, null, "addon_type");
		c.moveToFirst();

		while (!c.isAfterLast()) 
		{
			String folder = this.getFilesDir().getPath() + "/love_c/" + code + "/sample/";
			if (!A_File.returnFile(folder + c.getString(0) + ".mp3"))
			{
				url_list.add(c.getString(1));
				path_list.add(folder);
			}
			c.moveToNext();
		}

		c.close();
		db.close();

		return url_list.size() > 0;
	}
	
	/**
	 * Writes purchased = 0 for add-ons whose stored flag is true and 1 for the rest, using the
	 * lists from the last get_addon_index call; with empty lists nothing is written.
	 */
	public void update_purchase()
	{
		for (int i = 0;i <  g_addon_arr.size(); i++)
		{
			String addon_code = g_code_arr.get(i);
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
			A_DB.execute_sql(this, "update addon set purchased = " + (flg?0:1) + " where addon_code is not null and addon_code = '" + addon_code + "';");
		}
	}

	private void download_start(int tag)
	{
		// Remembers which picker entry to switch to once downlaod_finish reports completion.
		g_download_position = tag;
		TextView text = (TextView)this.findViewById(R.id.progress_text);
		text.setText("0/" + url_list.size());

		TextView front = (TextView)this.findViewById(R.id.front);
		// Darkens the front overlay to a translucent black and fades it in so it blocks touches
		// while the progress view is shown.
		front.setBackgroundColor(Color.argb(192, 0, 0, 0));

		front.setClickable(true);
		AlphaAnimation animation_front = new AlphaAnimation(0, 1);
		animation_front.setDuration(500);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(null);
		front.startAnimation(animation_front);	
		View view = findViewById(R.id.progress);
		view.setVisibility(View.VISIBLE);
		
		
		try 
		{
			// The callback is found by name with one int parameter; if it is not found, only a
			// stack trace is printed and no download starts.
			Method method = AmeMuchiActivity.class.getMethod("downlaod_finish",new Class[] { int.class });
			
			new A_DownloadAssist(this, method, url_list, path_list, this.getFilesDir() + "/temp.zip", true, "ZIP_PASSWORD_PLACEHOLDER");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by name through reflection from download_start, so the method name and its int
	 * parameter must stay in step with the getMethod string. no ≥ 0 is the index of the file just
	 * finished; -100 means all files are done; -300 means a connection error; -200 a file that
	 * could not be unpacked. UI work for no ≥ 0 is posted to the UI thread.
	 */
	public void downlaod_finish(final int no)
	{
		if (no > -1)
		{			
			this.runOnUiThread(new Runnable() {
				public void run() {
					ImageView image = (ImageView)findViewById(R.id.graph);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)image.getLayoutParams();
					// Integer arithmetic: with progress_width 300 and 4 files each step is 75, so
					// no = 2 gives width 150 and the text "3/4".
					params.width = no * (progress_width / url_list.size());
					image.setLayoutParams(params);

					TextView text = (TextView)findViewById(R.id.progress_text);
					text.setText((no + 1) + "/" + url_list.size());
				}
			});
		}

		switch(no)
		{
		case -100: //完了
		{
			TextView text = (TextView)findViewById(R.id.progress_text);
			text.setText(url_list.size() + "/" + url_list.size());
			start_delay_animation();
			// Position 0 is the default set by the one-argument download_alert, so only
			// picker-started downloads switch mode afterwards.
			if (g_download_position > 0)
			{
				this.change_mode(g_total_index.get(g_download_position).intValue());
			}
		}
		break;
		case -300: //ネットワークエラー
			A_Util.tiny_alert(this, this.getString(R.string.dl_connection_error_title), this.getString(R.string.dl_connection_error));
			start_delay_animation();
			break;
		case -200: //解凍エラー
			A_Util.tiny_alert(this, this.getString(R.string.dl_connection_error_title), this.getString(R.string.dl_error));
			start_delay_animation();
			break;
		}
	}

	/**
	 * Skips the fade while the progress view is visible, so a running download keeps its dark
	 * overlay.
	 */
	public void start_animation()
	{
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				View view = AmeMuchiActivity.this.findViewById(R.id.progress);
				if (view.getVisibility() != View.VISIBLE)
				{
					TextView front = (TextView)AmeMuchiActivity.this.findViewById(R.id.front);
					front.setClickable(false);
					AlphaAnimation animation_front = new AlphaAnimation(1, 0);
					animation_front.setDuration(1000);
					animation_front.setFillAfter(true);
					animation_front.setAnimationListener(null);
					front.startAnimation(animation_front);	
				}
			}
		});

	}

	/**
	 * Waits 2 s, then fades the overlay from half opacity to clear over 1 s; this activity is the
	 * listener, so onAnimationEnd then hides the progress view.
	 */
	public void start_delay_animation()
	{
		TextView front = (TextView)this.findViewById(R.id.front);
		AlphaAnimation animation_front = new AlphaAnimation(0.5f, 0);
		front.setClickable(false);
		animation_front.setStartOffset(2000);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);	
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
		TextView front = (TextView)this.findViewById(R.id.front);
		front.setBackgroundColor(Color.WHITE);
		front.setClickable(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
						
	}


	@Override
	public void onAnimationStart(Animation animation) {						
	}


	//レビュー
	public void review_alert()
	{
		AlertDialog.Builder alert_builder = 
				new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(R.string.review_title)
		.setMessage(R.string.review)
		.setPositiveButton(this.getString(R.string.review_go), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) 
			{
				dialog.dismiss();
				goto_review();
			}
		})
		.setNegativeButton(this.getString(R.string.review_no), null);

		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
	}

	private void goto_review()
	{
		String url = this.getString(R.string.google_japan_url);
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	private void tweet_alert()
	{
		// The counter is reset before the dialog appears, so cancelling still restarts the count
		// of ten.
		A_Data.saveIntData(this, "twitter_counter", 0);
		int title = R.string.tweet_alert_love_c;
		int message = R.string.tweet_alert_message_love_c;
		AlertDialog.Builder alert_builder = 
				new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(this.getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position)
			{
				dialog.dismiss();
				goto_tweet();
			}
		})
		.setNegativeButton(this.getString(R.string.cancel), null);

		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
	}

	public void goto_tweet()
	{
		// Sets the counter to -50 and the now_follow flag before opening the system share sheet;
		// onResume sees the flag and offers the follow prompt.
		A_Data.saveIntData(this, "twitter_counter", -50);
		A_Data.saveBooleanData(this, "now_follow", true);
		
		String message = this.getString(R.string.tweet_share_message_love_c);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.setType("text/plain");
		this.startActivity(intent);
	}

	private void follow_twietter()
	{
		AlertDialog.Builder alert_builder = 
				new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(R.string.tweet_follow)
		.setMessage(null)
		.setPositiveButton(this.getString(R.string.follow), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position)
			{
				dialog.dismiss();
				goto_follow();
			}
		})
		.setNegativeButton(this.getString(R.string.cancel), null);

		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
	}

	private void goto_follow()
	{
		String url = this.getString(R.string.twitter_url);
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.gc();
	}

	public void init_transration()
	{
		// Clears the subtitle text and hides its container; used by the broadcast command and
		// after a voice is stopped in onPause.
		View v = this.findViewById(R.id.translation);
		TextView tv = (TextView)v.findViewById(R.id.transration_text);
		tv.setText("");
		v.setVisibility(View.INVISIBLE);
	}
	
	public void transration_appear(String text)
	{
		// Without a stored setting, subtitles are on only when the tb_serifu string resource
		// equals "serifu_en".
		boolean trans_flg = A_Data.loadBooleanData(this, "translation", 
				this.getString(R.string.tb_serifu).equals("serifu_en")
				);
		if (trans_flg)
		{	
			View v = findViewById(R.id.translation);
			v.setVisibility(View.VISIBLE);
			
			TextView textview = (TextView)v.findViewById(R.id.transration_text);
			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(300);
			textview.startAnimation(animation);	
			textview.setText(text);
		}
	}
	

	private void init_sensor()
	{
		// getDefaultSensor returns null on a device with no accelerometer; onResume passes the
		// result to registerListener unchanged.
		g_sensor_manager = (SensorManager)this.getSystemService(SENSOR_SERVICE);
		g_sensor = g_sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);	
	}

	/**
	 * Counts events skipped between processed ones; speak_voice also resets it so sampling
	 * restarts with each new clip.
	 */
	private int g_sensor_count = 0;
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
						
	}

	/**
	 * Low-pass estimate of gravity, updated on each processed event.
	 */
	private float[] currentOrientationValues = {
			0.0f, 0.0f, 0.0f
	};
	/**
	 * Sample minus the gravity estimate, giving the motion part of the reading.
	 */
	private float[] currentAccelerationValues = {
			0.0f, 0.0f, 0.0f
	};

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		{
			// After the skip phase the counter goes 0, 1, 2, 3 on three events, and the fourth is
			// processed and resets it, so one event in four reaches action_sensor_event.
			if (g_sensor_first < DEF_SENSOR_SKIP_MAX)
			{
				g_sensor_first++;
			}
			else if (g_sensor_count < 3)
			{
				g_sensor_count++;
			}
			else
			{
				this.action_sensor_event(event);
				g_sensor_count = 0;
			}
		}
	}

	private void action_sensor_event(SensorEvent event)
	{
		// Smoothing factor 0.1: from an estimate of 0 and a reading of 9.8 the estimate becomes
		// 0.98 and the motion part is 8.82.
		currentOrientationValues[0] = ((event.values[0] * 0.1f) + (currentOrientationValues[0] * 0.9f));
		currentOrientationValues[1] = ((event.values[1] * 0.1f) + (currentOrientationValues[1] * 0.9f));
		currentOrientationValues[2] = ((event.values[2] * 0.1f) + (currentOrientationValues[2] * 0.9f));

		currentAccelerationValues[0] = event.values[0] - currentOrientationValues[0];
		currentAccelerationValues[1] = event.values[1] - currentOrientationValues[1];
		currentAccelerationValues[2] = event.values[2] - currentOrientationValues[2];

		// Projects the motion vector onto the gravity estimate, so movement along gravity is
		// measured.
		double g = gravityDirectionMagnitudeForMotion(currentAccelerationValues[0], currentAccelerationValues[1],
				currentAccelerationValues[2], currentOrientationValues[0], currentOrientationValues[1],
				currentOrientationValues[2]);   //重力加速度
		this.validateGravityDirectionMagnitude(g);
	}

	private double gravityDirectionMagnitudeForMotion(
			double x,
			double y,
			double z,
			double gx,
			double gy,
			double gz)
	{

		// Computes |a|·cosθ, the signed length of a along g. A zero vector makes the division NaN;
		// Math.round(NaN) returns 0, so the result is 0.0 and no shake triggers.
		double magnitude = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
		double cosT = ( x*gx + y*gy + z*gz )/Math.sqrt( (Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)) * (Math.pow(gx, 2) + Math.pow(gy, 2) + Math.pow(gz,2)));

		// rounded to two decimal places
		double gravityDirectionMagnitude = Math.round(magnitude*cosT * 100)/100.0;
		return gravityDirectionMagnitude;
	}

	private void validateGravityDirectionMagnitude(double gravityDirectionMagnitudeForMotion){
		Object object = this.getEngine().getScene();
		// Matches by class name prefix, so only the main scene (or a class whose name starts the
		// same) reacts to shakes.
		if (object != null && object.getClass().getSimpleName().startsWith("AmeMuchiMainScene"))
		{
			AmeMuchiMainScene scene = (AmeMuchiMainScene)this.getEngine().getScene();
			if (scene != null && Math.abs(gravityDirectionMagnitudeForMotion) > DEF_MAGNITUDE)
			{
				// Clearing the flag means a pause during the triggered voice pauses music and
				// voice again.
				g_is_not_pause = false;
				scene.speak_voice(4);
			}
		}
	}
	
	public void click_menu(View v)
	{
		// The view's tag must be a numeric string; anything else makes Integer.parseInt throw
		// NumberFormatException.
		int tag = Integer.parseInt(v.getTag().toString());
		this.select_menu(tag);
	}
	
	/**
	 * Tags 0 and 1 set the unlock flags of all purchased or free voices on or off. Tags 2 and 3
	 * set both completion awards and their voices on or off. Any other tag returns false.
	 */
	public boolean select_menu(int tag)
	{
		boolean flg = true;
		
		switch(tag)
		{
			case 0:
				this.open_all_voice(true);
			break;
			
			case 1:
				this.open_all_voice(false);
			break;
			
			case 2:
			{				
				String voice_name = A_DB.return_sql_result(this, "voice_collection_" + A_Data.get_chara_code(this), "voice", "addon_index = 3; ");
				A_Data.saveBooleanData(this, voice_name, true);
				voice_name = A_DB.return_sql_result(this, "voice_collection_" + A_Data.get_chara_code(this), "voice", "addon_index = 8; ");
				A_Data.saveBooleanData(this, voice_name, true);
				String item_code = A_Data.get_chara_code(this) + "_comp_";
				A_Data.saveBooleanData(this, "addon_purchase_a_" + item_code + "0", true);
				A_Data.saveBooleanData(this, "addon_purchase_a_" + item_code + "1", true);
			}
			break;
			
			case 3:
			{
				String voice_name = A_DB.return_sql_result(this, "voice_collection_" + A_Data.get_chara_code(this), "voice", "addon_index = 3; ");
				A_Data.saveBooleanData(this, voice_name, false);
				voice_name = A_DB.return_sql_result(this, "voice_collection_" + A_Data.get_chara_code(this), "voice", "addon_index = 8; ");
				A_Data.saveBooleanData(this, voice_name, false);
				String item_code = A_Data.get_chara_code(this) + "_comp_";
				A_Data.saveBooleanData(this, "addon_purchase_a_" + item_code + "0", false);
				A_Data.saveBooleanData(this, "addon_purchase_a_" + item_code + "1", false);
			}		
			break;
			default:
				flg = false;
			break;
		}
		return flg;
	}
	
	
	/**
	 * Walks the same add-on rows as check_file, setting each voice's stored flag to visible_flg
	 * instead of looking for files.
	 */
	public void open_all_voice(boolean visible_flg)
	{	
		A_DB.check_db(this);
		String code = A_Data.get_chara_code(this);
		
		this.get_addon_index(code);
		
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();    				

		for (int i = 0; i < g_addon_arr.size(); i++)
		{
			int addon_index = g_addon_arr.get(i).intValue();
			String addon_code = g_code_arr.get(i);

			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
			if (flg || addon_code == null || addon_code.equals(""))
			{
				String where_cause = "addon_index = " + addon_index + " and addon_type ='" + code + "'";
				Cursor c = db.query("voice_collection_" + code, new String[] {"voice", "data_url", "base_face", "touch"}, where_cause, null, null, null, "addon_type");
				c.moveToFirst();

				while (!c.isAfterLast()) 
				{
					A_Data.saveBooleanData(this, c.getString(c.getColumnIndex("voice")), visible_flg);
					c.moveToNext();
				}
				c.close();
			}
		}
		db.close();
	}
	
	////////////////////////////
	// ボイスピッカー		/////	
	///////////////////////////
	private ArrayList<Integer> g_total_index = new ArrayList<Integer>();
	private ArrayList<String> g_addon_code = new ArrayList<String>();
	// The picker position to switch to once its download is done; 0 switches nothing.
	private int g_download_position = 0;
	/**
	 * Builds the voice-pack dialog on the UI thread. Rows come from enabled add-ons of the current
	 * character ordered by total_index, and unpurchased rows with a nonzero total_index get a
	 * suffix. g_total_index and g_addon_code are filled in the same order as the dialog rows, so
	 * select_voicepack can index them by position.
	 */
	public void show_picker()
	{		
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{

				g_total_index.clear();
				g_addon_code.clear();

				String code = A_Data.get_chara_code(g_activity);

				int selection = A_Data.loadIntData(g_activity, "selected_mode", 0);

				A_DB.check_db(g_activity);
				SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

				String selection_cause = "purchase_type <> 99 and enabled = 0 and addon_type ='" + code + "'";
				// The title column is named by the tb_short_title string resource, so the column
				// read follows the resource value.
				Cursor c = db.query("addon", new String[] {AmeMuchiActivity.this.getString(R.string.tb_short_title), "total_index", "addon_code"}, selection_cause, null, null, null, "total_index");

				c.moveToFirst();
				String[] items = new String[c.getCount()];
				int count = 0;
				while (!c.isAfterLast()) 
				{		
					boolean flg = A_Data.loadBooleanData(g_activity, "addon_purchase_" + c.getString(2), false);
					if (!flg && c.getInt(1) != 0)
					{
						items[count] = c.getString(0) + AmeMuchiActivity.this.getString(R.string.not_purchase);
					}
					else
					{
						items[count] = c.getString(0);
					}
					g_total_index.add(c.getInt(1));
					g_addon_code.add(c.getString(2));
					c.moveToNext();
					count++;
				}
				c.close();
				db.close();

				AlertDialog.Builder builder = new AlertDialog.Builder(g_activity);
				builder.setTitle(AmeMuchiActivity.this.getString(R.string.amemuchi_voicepack));
				int pos = 0;

				// Preselects the row whose total_index equals the stored selected_mode; with no
				// match the first row is checked.
				for (int i = 0; i < g_total_index.size(); i++)
				{
					int sel = g_total_index.get(i).intValue();
					if (sel == selection)
					{	
						pos = i;
					}
				}
				builder.setNegativeButton(AmeMuchiActivity.this.getString(R.string.cancel), null);
				builder.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int position) 
					{
						dialog.dismiss();
						select_voicepack(position);
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	/**
	 * The first row switches at once. Purchased packs switch directly when check_file finds
	 * nothing missing, and otherwise ask to download first, passing the position so the switch
	 * happens afterwards. Unpurchased packs offer the purchase screen.
	 */
	private void select_voicepack(int position)
	{
		boolean flg = A_Data.loadBooleanData(AmeMuchiActivity.this, "addon_purchase_" + g_addon_code.get(position), false);
		if (position == 0)
		{
			this.change_mode(g_total_index.get(position).intValue());
		}
		else if (flg)
		{
			if (this.check_file())
			{
				AmeMuchiActivity.this.download_alert(A_Data.get_title(AmeMuchiActivity.this), position);
			}
			else 
			{
				this.change_mode(g_total_index.get(position).intValue());
			}
		}
		else
		{
			new AlertDialog.Builder(this)
			.setTitle(R.string.purchase_title)
			.setMessage(R.string.purchase_goto_shop)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) 
				{
					s_purchase_activity();
				}
			})
			.setNegativeButton(R.string.no, null)
			.show();
		}
	}
	
	/**
	 * Stores the new mode and tells the running scene, which is cast to the main scene.
	 */
	private void change_mode(int position)
	{
		Log.v("Comment", "position" + position);
		A_Data.saveIntData(this, "selected_mode", position);
		AmeMuchiMainScene scene = (AmeMuchiMainScene)this.getEngine().getScene();
		scene.change_selection();
	}
	
	private void set_ad(boolean flg)
	{
		if (flg)
		{
			Random rand = new Random();
			// nextInt(100) gives 0 to 99; values 76 to 99 (24 of 100) show the nend view and the
			// other 76 show the fluct view.
			int random = rand.nextInt(100);
			if (random > 75)
			{
				NendAdView nend = (NendAdView)findViewById(R.id.nend);
				nend.setVisibility(View.VISIBLE);
			}
			else 
			{
				FluctView fluct = (FluctView)findViewById(R.id.fluct);
				fluct.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void remove_ad()
	{						
		// Null checks allow a layout without either ad view.
		NendAdView nend = (NendAdView)findViewById(R.id.nend);
		FluctView fluct = (FluctView)findViewById(R.id.fluct);
		if (nend != null)
		{
			nend.setVisibility(View.GONE);
		}
		if (fluct != null)
		{
			fluct.setVisibility(View.GONE);
		}
	}

	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Ignores intents without a command and command strings it does not recognise.
			if (intent != null)
			{
				String command = intent.getStringExtra("command");
				if (command != null)
				{
					if (command.equals("transration"))
					{
						String text = intent.getStringExtra("text");
						AmeMuchiActivity.this.transration_appear(text);
					}
					else if (command.equals("init_transration"))
					{
						AmeMuchiActivity.this.init_transration();
					}
					else if (command.equals("web_disappear"))
					{						
						AmeMuchiActivity.this.web_disappear();
					}
					else if (command.equals("web_appear"))
					{						
						AmeMuchiActivity.this.web_appear();
					}
					else if (command.equals("setting_activity"))
					{						
						AmeMuchiActivity.this.s_setting_activity();
					}
					else if (command.equals("bgm_start"))
					{						
						AmeMuchiActivity.this.bgm_start("bgm", true);
					}
					else if (command.equals("bgm_stop"))
					{					
						AmeMuchiActivity.this.bgm_stop();
					} 
					else if (command.equals("show_picker"))
					{					
						AmeMuchiActivity.this.show_picker();
					}
				}
			}
		}
	};
	
	public void web_disappear()
	{
		MyLog.show(this, "disappear");
		// Hides the bottom frame, which get_height measures, while keeping its layout space.
		this.findViewById(R.id.bottom_frame).setVisibility(View.INVISIBLE);
	}
	
	public void web_appear()
	{
		this.findViewById(R.id.bottom_frame).setVisibility(View.VISIBLE);
	}

}
