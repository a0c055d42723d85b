// Stand-in for the ad service's banner view, which no served package holds. It takes the unit id
// and size that it is given and ignores them, sizes to its content (it has none) and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Setting it twice passes silently here, while the library's AdView throws
	 * IllegalStateException.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * A second call is also accepted here, while the library's AdView throws
	 * IllegalStateException.
	 */
	public void setAdSize(AdSize adSize) {
	}

	/** Would load an ad for the request; the stand-in loads nothing. */
	public void a(d_2 request) {
	}
}
