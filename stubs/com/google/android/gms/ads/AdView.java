// Stand-in for the ad service's banner view, which no served package holds. It keeps the unit id
// and size that it is given, sizes to its content (it has none) and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/** Would load an ad for the request; the stand-in loads nothing. */
	public void a(d_2 request) {
	}
}
