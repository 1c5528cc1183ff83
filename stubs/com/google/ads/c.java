// Stand-in for the ad service's ad request (the ad service is not rebuilt here).
package com.google.ads;

/** An ad request; it carries nothing. */
public class c {
	public c() {
	}
}
