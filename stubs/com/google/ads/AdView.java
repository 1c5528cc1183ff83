// Stand-in for the ad service's banner view (the ad service is not rebuilt here): a plain,
// empty View that shows no ad and loads nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * The size and ad unit id are ignored in this stub, unlike the ad service's view, which uses
	 * them to size the banner and request ads.
	 */
	public AdView(Activity activity, d size, String adUnitId) {
		super(activity);
	}

	/** Takes an ad request; no ad is fetched. */
	public void a(c request) {
	}

	/** Takes the listener; no ad ever arrives to call it back. */
	public void a(f listener) {
	}
}
