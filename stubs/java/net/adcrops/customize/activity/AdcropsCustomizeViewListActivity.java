// Stand-in for the adcrops ad-list screen: an activity showing an empty list (no ads are fetched).
package net.adcrops.customize.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

public class AdcropsCustomizeViewListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ListView(this));
	}
}
