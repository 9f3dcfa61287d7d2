package com.lannotro.asgard.lovetun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Opens a menu screen as the title scene's buttons do: the title's app code saved as TitleView
 * saves it, the character as the title scene keeps it, MainActivity up, then the intent that its
 * s_*_activity method starts.
 */
final class FromTitle {
	private FromTitle() { }

	/** The title scenes' looping BGM clip. */
	static final Supplier<DataSource> BGM = () -> DataSource.toDataSource(RuntimeEnvironment.getApplication(),
			Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.bgm));

	/** A voice lasts 1 s, the BGM an hour (a looping 1 s clip floods the shadow player's queue). */
	static ShadowMediaPlayer.MediaInfo length(DataSource source) {
		return new ShadowMediaPlayer.MediaInfo(source.equals(BGM.get()) ? 3600000 : 1000, 0);
	}

	static <T extends Activity> ActivityController<T> open(String app, String chara, Consumer<MultiSceneActivity> button, Class<T> screen) {
		Context context = RuntimeEnvironment.getApplication();
		A_Data.init_app_data(context, app);
		A_Data.init_chara_data(context, chara);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		button.accept(main);
		ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** A silent copy of the BGM clip at files/<app>/<chara>/<voice>.mp3, as a downloaded voice. */
	static File download(String path) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getFilesDir(), path);
		file.getParentFile().mkdirs();
		try (InputStream in = context.getResources().openRawResource(R.raw.bgm)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}
}
