// Stand-in for OpenIAB's billing helper: no store is reached and it always answers unpaid. Set-up succeeds, the
// inventory owns nothing and has no prices, a purchase flow ends in a failure, and it takes no activity result.
// Every answer is posted on the main looper; dispose() drops those not yet given.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;

public class OpenIabHelper {

	public static class Options {
		final int storeSearchStrategy;
		final int verifyMode;
		final Map<String, String> storeKeys;
		final List<String> availableStoreNames;

		Options(Builder builder) {
			storeSearchStrategy = builder.storeSearchStrategy;
			verifyMode = builder.verifyMode;
			storeKeys = new HashMap<String, String>(builder.storeKeys);
			availableStoreNames = new ArrayList<String>(builder.availableStoreNames);
		}

		public static class Builder {
			private int storeSearchStrategy;
			private int verifyMode;
			private final Map<String, String> storeKeys = new HashMap<String, String>();
			private final List<String> availableStoreNames = new ArrayList<String>();

			public Builder setStoreSearchStrategy(int strategy) {
				storeSearchStrategy = strategy;
				return this;
			}

			public Builder setVerifyMode(int mode) {
				verifyMode = mode;
				return this;
			}

			public Builder addStoreKeys(Map<String, String> keys) {
				storeKeys.putAll(keys);
				return this;
			}

			public Builder addAvailableStoreNames(String... names) {
				for (String name : names) availableStoreNames.add(name);
				return this;
			}

			public Options build() {
				return new Options(this);
			}
		}
	}

	private final Options options;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not kept and options is only stored, while OpenIAB's helper uses them to pick
	 * and bind a store.
	 */
	public OpenIabHelper(Context context, Options options) {
		this.options = options;
	}

	public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Both query arguments are ignored, where OpenIAB passes them to the store.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final IabHelper.QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	/**
	 * activity, sku, requestCode and payload are ignored rather than starting a store purchase as
	 * OpenIAB does.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store is available."), null);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}
}
