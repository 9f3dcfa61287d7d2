// Stand-in for the Zucks interstitial listener: the callbacks MultiSceneActivity implements.
package net.zucks.listener;

public interface AdInterstitialListener {
	void onReceiveAd();
	void onCancelDisplayRate();
	void onCloseAd();
	void onLoadFailure(Exception e);
	void onShowAd();
	void onTapAd();
	void onShowFailure(Exception e);
}
