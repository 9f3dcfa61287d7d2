// Stand-in for the ADG (Ad Generation) SDK's ad listener: the callbacks TitleView overrides.
package com.socdm.d.adgeneration;

public abstract class ADGListener {

	public abstract void onReceiveAd();

	public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode);

	public abstract void onClickAd();
}
