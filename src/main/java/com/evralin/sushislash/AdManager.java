/*
 * Places a banner ad view near the bottom of the activity when a network is connected, and
 * attaches it again later. Only showBanner creates adView, so showAd does nothing until showBanner
 * has succeeded.
 */
package com.evralin.sushislash;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.AdView;

public final class AdManager implements com.google.ads.f {

	private AdView adView;
	private Activity activity;
    private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
    		FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      
	public AdManager(Activity act) {
		activity = act;
	}
	
	private void requestAd() {
		final com.google.ads.c adRequest = new com.google.ads.c();
		adView.a(adRequest);
	}

	@Override
	public final void a() {
		requestAd();
	}

	/**
	 * Stops at the first network in the CONNECTED state. With no service, no list or no connected
	 * network, nothing is created and false is returned.
	 */
	public final boolean showBanner(int height) {
		boolean networkFound = false;
		ConnectivityManager cm = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo[] netInfos = cm.getAllNetworkInfo();

			if (netInfos != null) {
				for (int i = 0; i < netInfos.length; i++) {
					if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						networkFound = true;
						break;
					}
				}
			}
		}
		if (networkFound) {
			adView = new AdView(activity, com.google.ads.d.a, "YOUR_AD_UNIT_ID");
			adView.a(this);
			
			// A height of 569 gives a top margin of 519, so the banner starts 50 pixels above that
			// height.
			layoutParams.topMargin = height - 50;
			layoutParams.gravity = Gravity.TOP;

			activity.addContentView(adView, layoutParams);
			requestAd();
			return true;
		} else {
			return false;
		}
	}

	public final void showAd() {
		// The activity calls this after setContentView, which replaces the content, so the banner
		// is added on top again.
		if (adView != null) {
			activity.addContentView(adView, layoutParams);
			adView.setVisibility(View.VISIBLE);
		}
	}
	
}
