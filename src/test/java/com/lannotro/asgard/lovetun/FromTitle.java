package com.lannotro.asgard.lovetun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a menu screen as the title scene's buttons do: the title's app code saved as TitleView
 * saves it, the character as the title scene keeps it, MainActivity up, then the intent that its
 * s_*_activity method starts.
 */
final class FromTitle {
	private FromTitle() { }

	static <T extends Activity> ActivityController<T> open(String app, String chara, Consumer<MultiSceneActivity> button, Class<T> screen) {
		SceneDriver driver = SceneDriver.start(app, chara);
		driver.advance(3000);
		button.accept(driver.activity);
		ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(driver.activity).getNextStartedActivity()).setup();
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
