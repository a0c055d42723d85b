// Stand-in for the ad service's request builder; a() gives the request that AdView.a(...) takes.
package com.google.android.gms.ads;

public final class d_2 {

	/**
	 * Returns this same object, so the builder and the request are one here.
	 */
	public d_2 a() {
		return this;
	}
}
