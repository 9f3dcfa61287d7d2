// Stand-in for the ADG (Ad Generation) SDK's constants: the error codes TitleView names.
package com.socdm.d.adgeneration;

public class ADGConsts {

	public enum ADGErrorCode {
		EXCEED_LIMIT,
		NEED_CONNECTION,
		NO_AD
	}

	private ADGConsts() { }
}
