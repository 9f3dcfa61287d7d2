// Stand-in for the adcrops ad-list SDK's controller: initialize makes the instance (isInstance() is true from then on); setActivity reaches no network.
package net.adcrops.sdk;

import android.app.Activity;
import android.content.Context;

import net.adcrops.sdk.exception.AdcInitNotReachableNextworkExcepsion;
import net.adcrops.sdk.exception.AdcSecurityException;

public class AdcController {

	private static AdcController instance;

	private AdcController() { }

	public static void initialize(Context context) throws AdcSecurityException {
		if (instance == null) instance = new AdcController();
	}

	public static boolean isInstance() {
		return instance != null;
	}

	public static void setActivity(Activity activity) throws AdcInitNotReachableNextworkExcepsion {
	}
}
