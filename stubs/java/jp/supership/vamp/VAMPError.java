// Stand-in for the VAMP rewarded-video SDK's error: the one failure the stand-in reports.
package jp.supership.vamp;

public enum VAMPError {
	NOT_LOADED
}
