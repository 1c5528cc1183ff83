// Stand-in for the ad service's banner size (the ad service is not rebuilt here).
package com.google.ads;

/** The ad size handed to AdView; {@link #a} is the banner. */
public class d {
	public static final d a = new d();
}
