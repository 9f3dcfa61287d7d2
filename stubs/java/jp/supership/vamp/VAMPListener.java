// Stand-in for the VAMP rewarded-video SDK's listener: the callbacks MovieView implements.
package jp.supership.vamp;

public interface VAMPListener {
	void onReceive(String placementId, String adnwName);
	void onFail(String placementId, VAMPError error);
	void onComplete(String placementId, String adnwName);
	void onClose(String placementId, String adnwName);
	void onExpired(String placementId);
}
