/*
 * Holds the shared name "userinfo_cookie" in a mutable public static field.
 */
package com.lannotro.asgard.lovetun;

public class Constants {
	public static String COOKIE = "userinfo_cookie";
}
