/*
 * Logs the error code whenever a banner ad fails to load.
 */
package listeners;

import com.google.android.gms.ads.AdListener;

public class BannerAdListener extends AdListener {

	@Override
	public void onAdFailedToLoad(int errorCode) {
		System.out.println("banner non caricato: " + errorCode);
	}
}
