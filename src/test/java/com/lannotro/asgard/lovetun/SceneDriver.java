package com.lannotro.asgard.lovetun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * Test support for the engine scenes of MainActivity (any title): starts it from the title
 * picker's card or for a stored title and character, places the voice files as if downloaded,
 * touches the render view at a sprite's place (in view pixels, as a finger would), finds the
 * scene's sprites by tag, and advances time. Time is Robolectric's clock: the engine ticks on
 * the main looper as it advances, and a view animation (the white cover's fades, the subtitle's)
 * runs to its end at once, moving the clock on by its length.
 */
public class SceneDriver {
	/** The silent clip copied for every voice file. */
	private static final String SILENT = "src/main/res/raw/bgm.mp3";

	/** Every activity built here, to be closed at the end. */
	private static final List<ActivityController<?>> built = new ArrayList<ActivityController<?>>();

	public final MainActivity activity;

	private SceneDriver(MainActivity activity) {
		this.activity = activity;
		advance(100);
	}

	private static <T extends Activity> T build(Class<T> activityClass, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
		addAccelerometer(controller.get());
		controller.setup();
		built.add(controller);
		return controller.get();
	}

	/**
	 * Pauses and destroys every activity built here, as the system would when the test's app
	 * ends; call it after each test, since the local broadcast manager, which outlives a test,
	 * would keep their receivers.
	 */
	public static void close() {
		for (ActivityController<?> controller : built) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		built.clear();
	}

	/**
	 * Registers MediaPlayer's media info, the device's decoder (the host's part): the looping music
	 * (bgm, bgm02_loop) lasts ten minutes, every other clip the given time. Returns the list that
	 * each source prepared is added to. (Robolectric's player posts its loop event twice at each
	 * loop, so a short looping clip floods the looper within seconds.)
	 */
	public static List<DataSource> registerMedia(int clipMilliseconds) {
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return length(source, clipMilliseconds);
		});
		return played;
	}

	/** The clip's media info: the looping music ten minutes, any other clip the given time. */
	public static ShadowMediaPlayer.MediaInfo length(DataSource source, int clipMilliseconds) {
		boolean music = source.equals(raw("bgm")) || source.equals(raw("bgm02_loop"));
		return new ShadowMediaPlayer.MediaInfo(music ? 600000 : clipMilliseconds, 0);
	}

	/** The raw clip of that name as MediaPlayer's media info provider sees it. */
	public static DataSource raw(String name) {
		Context context = RuntimeEnvironment.getApplication();
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		return DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + id));
	}

	/** Taps the title picker's card with this tag (0 love_a, 6 love_g, 1 love_b, ...) and follows to MainActivity. */
	public static SceneDriver fromPicker(int cardTag) throws Exception {
		StubServer.start();
		TitleView picker = build(TitleView.class, null);
		ViewGroup pages = (ViewGroup) picker.findViewById(R.id.relativeayout);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View card = pages.getChildAt(i).findViewById(R.id.click_button);
			if (card.getVisibility() == View.VISIBLE && ("" + cardTag).equals(card.getTag())) {
				card.performClick();
			}
		}
		// the picker fades to white for 2 s before it opens MainActivity
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return new SceneDriver(follow(picker, MainActivity.class));
	}

	/** Stores the title and character as the picker and the title scene do, then starts MainActivity. */
	public static SceneDriver start(String app, String chara) {
		Context context = RuntimeEnvironment.getApplication();
		A_Data.init_app_data(context, app);
		A_Data.init_chara_data(context, chara);
		return new SceneDriver(build(MainActivity.class, null));
	}

	/** The activity that the given one started (built and shown), checked to be of the class. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError(expected.getSimpleName() + " not started, but " + next);
		}
		return build(expected, next);
	}

	/**
	 * Puts a silent clip at every voice path of the character's packs (files/<app>/<chara>/<voice>.mp3)
	 * and every shop sample (files/<app>_<chara>/sample/<voice_name>.mp3), as read from
	 * assets/<app>.db, so that check_file finds nothing to download.
	 */
	public static void placeVoices(String app, String chara) {
		Context context = RuntimeEnvironment.getApplication();
		try {
			File db = File.createTempFile(app, ".db");
			try (InputStream in = context.getAssets().open(app + ".db")) {
				Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			try {
				placeSilent(sqlite.rawQuery("select voice from voice_collection_" + chara, null), app + "/" + chara + "/");
				placeSilent(sqlite.rawQuery("select voice_name from addon where data_url is not null and addon_type = ?",
						new String[] { chara }), app + "_" + chara + "/sample/");
			} finally {
				sqlite.close();
				db.delete();
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A silent clip at files/<folder><name>.mp3 for each name that the query gives. */
	static void placeSilent(Cursor names, String folder) {
		while (names.moveToNext()) {
			placeSilent(folder + names.getString(0) + ".mp3");
		}
		names.close();
	}

	/** A silent copy of the BGM clip at files/<path>, as a downloaded voice. */
	static File placeSilent(String path) {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
		file.getParentFile().mkdirs();
		try {
			Files.copy(Paths.get(SILENT), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return file;
	}

	/** MainActivity hidden by a screen it opened, then shown again when that screen closes. */
	public void leaveAndComeBack() {
		for (ActivityController<?> controller : built) {
			if (controller.get() == activity) {
				controller.pause().stop().restart().resume();
			}
		}
		advance(100);
	}

	/** Whether the voice is marked heard in the title's preferences, as a scene marks each voice it plays. */
	public boolean heard(String voice) {
		return A_Data.loadBooleanData(activity, voice, false);
	}

	/** The scene the engine runs now. */
	public KeyListenScene scene() {
		return (KeyListenScene) activity.getEngine().getScene();
	}

	/** The first sprite with the tag in the running scene, searched depth first; null if none. */
	public Sprite find(int tag) {
		return (Sprite) find(scene(), tag);
	}

	private static IEntity find(IEntity entity, int tag) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			IEntity child = entity.getChildByIndex(i);
			IEntity found = child.getTag() == tag ? child : find(child, tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens a title scene's profile (1000), shows its back button (a tap on the page) and closes it by that button. */
	public void openAndCloseProfile() {
		tap(1000);
		advance(1100);
		tap(5100);
		tap(5000);
	}

	/** A quick tap at the centre of the sprite with the tag; fails if there is none. */
	public void tap(int tag) {
		Sprite sprite = find(tag);
		if (sprite == null) {
			throw new AssertionError("no sprite tagged " + tag + " in " + scene().getClass().getSimpleName());
		}
		tap(sprite);
	}

	/** A quick tap at the centre of the sprite. */
	public void tap(Sprite sprite) {
		float[] position = sprite.getScenePosition();
		tapAt(position[0] + sprite.getWidth() / 2, position[1] + sprite.getHeight() / 2);
	}

	/** A quick tap at a scene point (camera coordinates). */
	public void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		advance(100);
	}

	/**
	 * A slow drag between scene points: the finger rests 200 ms of wall-clock time first (the
	 * scenes time presses with System.currentTimeMillis, which Robolectric leaves running), then
	 * moves in ten steps and lifts.
	 */
	public void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, toX, toY);
		advance(100);
	}

	/**
	 * Sends one touch to the window at the render view's pixel showing the scene point, so that a
	 * view lying over the scene takes it as it would take a finger.
	 */
	private void touch(int action, float x, float y) {
		View view = activity.findViewById(R.id.renderview);
		Camera camera = activity.getEngine().getCamera();
		int[] origin = new int[2];
		view.getLocationInWindow(origin);
		float viewX = origin[0] + (x - camera.getXMin()) * view.getWidth() / camera.getWidth();
		float viewY = origin[1] + (y - camera.getYMin()) * view.getHeight() / camera.getHeight();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, viewX, viewY, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Whether the sprite shows the image at assets/gfx/<path> (loaded through ResourceUtil, as the scenes load it). */
	public boolean shows(Sprite sprite, String path) {
		return sprite.getTextureRegion().getTexture()
				== activity.getResourceUtil().getSprite(path).getTextureRegion().getTexture();
	}

	/** A jolt of the device: 20 accelerometer readings, enough to pass the activity's warm-up and throttle. */
	public void shake() {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		for (int i = 0; i < 20; i++) {
			shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { 0, 0, 20 }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		advance(100);
	}

	/** Gives the device an accelerometer, as the activity will see it when created. */
	private static void addAccelerometer(Activity activity) {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		if (manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
	}

	/** Advances time in 100 ms steps until the engine runs a scene of the class; fails after the limit. */
	public <T extends KeyListenScene> T waitFor(Class<T> sceneClass, long limitMilliseconds) {
		for (long waited = 0; !sceneClass.isInstance(scene()); waited += 100) {
			if (waited > limitMilliseconds) {
				throw new AssertionError(sceneClass.getSimpleName() + " not reached, still " + scene().getClass().getSimpleName());
			}
			advance(100);
		}
		return sceneClass.cast(scene());
	}

	/** Lets the main looper (engine ticks, players, broadcasts, animations) run for the time. */
	public void advance(long milliseconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}
}
