/*
 * Shows one banner ad view picked at random by configured percentages, and hides all three banner
 * views on request. set_banner_ad only ever makes a view visible, so a banner shown earlier stays
 * visible until remove_banner_ad hides it. Any banner view missing from the current layout is
 * skipped.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.view.View;

import java.util.Random;

import jp.co.imobile.sdkads.android.ImobileInlineView;

import net.nend.android.NendAdView;
import net.zucks.view.AdBanner;

public class BaseActivity extends Activity {
	public void set_banner_ad(boolean flg)
	{
	// 配信比率
	int android_imobile = A_Data.loadIntDataGB(BaseActivity.this, "android_imobile", 60);
	int android_nend = A_Data.loadIntDataGB(BaseActivity.this, "android_nend", 0);

	if(flg)
	{
		// nextInt(100) gives 0 to 99. With shares 60 and 0, values 0 to 59 pick i-mobile, no value
		// picks nend, and 60 to 99 pick the fluct view. If the two shares add up to 100 or more,
		// the fluct view is never chosen.
		int random = new Random().nextInt(100);
		if(random < android_imobile )
		{
			ImobileInlineView ad = (ImobileInlineView) this.findViewById(R.id.imobile);
			if(ad != null)	ad.setVisibility(View.VISIBLE);;
		}
		else
		if(random < android_imobile + android_nend)
		{
			NendAdView ad = (NendAdView)this.findViewById(R.id.nend);
			if(ad != null)	ad.setVisibility(View.VISIBLE);;
		}
		else
		{
			AdBanner ad = (AdBanner) this.findViewById(R.id.fluct);
			if(ad != null)	ad.setVisibility(View.VISIBLE);;
		}

	}
	}
	public void remove_banner_ad()
	{
	NendAdView nend = (NendAdView)this.findViewById(R.id.nend);
	AdBanner fluct = (AdBanner) this.findViewById(R.id.fluct);
	ImobileInlineView imobile = (ImobileInlineView) this.findViewById(R.id.imobile);

	if(nend != null) nend.setVisibility(View.GONE);
	if(fluct != null)	fluct.setVisibility(View.GONE);
	if(imobile != null) imobile.setVisibility(View.GONE);

	}
}
