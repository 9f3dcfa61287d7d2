// Stand-in for the VAMP rewarded-video SDK's load-progress listener: the callbacks MovieView implements.
package jp.supership.vamp;

public interface AdvancedListener {
	void onLoadStart(String placementId, String adnwName);
	void onLoadResult(String placementId, boolean success, String adnwName, String message);
}
