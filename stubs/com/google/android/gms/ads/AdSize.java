// Stand-in for the ad service's banner size; `a` is the one size that the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Holds no width or height, unlike the library's AdSize, which has both.
	 */
	public static final AdSize a = new AdSize();
}
