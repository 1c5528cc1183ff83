// Stand-in for the ad service's listener interface (the ad service is not rebuilt here).
package com.google.ads;

/** Called back by the ad view; AdManager requests another ad from it. */
public interface f {
	void a();
}
