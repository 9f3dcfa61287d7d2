package com.lannotro.asgard.lovetun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a menu screen from its button on the title scene: the title's app code saved as TitleView
 * saves it, the character as the title scene keeps it, MainActivity up, then a tap on the button.
 */
final class FromTitle {
	private FromTitle() { }

	/**
	 * Opens the screen by a tap on the title scene's button with the tag: 1001 shop, 1002 album,
	 * 1003 official page, 4000 settings (shown by a quick tap on the picture first). The title's
	 * voices are placed first, so that no download is asked for.
	 */
	static <T extends Activity> ActivityController<T> open(String app, String chara, int button, Class<T> screen) {
		SceneDriver.placeVoices(app, chara);
		SceneDriver driver = SceneDriver.start(app, chara);
		driver.advance(3000);
		if (button == 4000) {
			driver.tapAt(160, 260);
		}
		driver.tap(button);
		ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(driver.activity).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
