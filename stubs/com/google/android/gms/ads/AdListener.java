// Stand-in for the Google Mobile Ads SDK, which can't be had here: what a banner tells its listener.
package com.google.android.gms.ads;

public abstract class AdListener {

	/**
	 * Only this callback is declared; the SDK class has more.
	 */
	public void onAdFailedToLoad(int errorCode) {
	}
}
