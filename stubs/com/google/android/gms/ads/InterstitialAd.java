// Stand-in for the AdMob SDK, which is not rebuilt here: see README.md. A load with an empty ad
// unit id fails, as the service refuses it; any other id loads a blank ad. show() reports the ad
// opened and, as nothing is shown, closed. Callbacks come on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private static final int ERROR_CODE_INVALID_REQUEST = 1;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String adUnitId = "";
	private AdListener listener;
	private boolean loaded = false;

	/**
	 * The context is ignored here, unlike AdMob, which uses it to show the ad.
	 */
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				} else {
					loaded = true;
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAdOpened();
				listener.onAdClosed();
			}
		});
	}
}
