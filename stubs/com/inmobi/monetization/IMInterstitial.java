// Stand-in for the InMobi SDK, which is not rebuilt here: see README.md. A load with an empty
// property id fails, as the service refuses it; any other id loads a blank ad, READY. show()
// reports the screen shown and, as nothing is shown, dismissed. Callbacks come on the main thread.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
	public enum State {
		INIT, READY
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String propertyId;
	private IMInterstitialListener listener;
	private State state = State.INIT;

	/**
	 * The activity is ignored here, unlike InMobi, which shows the ad over it.
	 */
	public IMInterstitial(Activity activity, String propertyId) {
		this.propertyId = propertyId;
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadInterstitial() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (propertyId == null || propertyId.isEmpty()) {
					listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.INVALID_REQUEST);
				} else {
					state = State.READY;
					listener.onInterstitialLoaded(IMInterstitial.this);
				}
			}
		});
	}

	public State getState() {
		return state;
	}

	public void show() {
		if (state != State.READY) {
			return;
		}
		state = State.INIT;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onShowInterstitialScreen(IMInterstitial.this);
				listener.onDismissInterstitialScreen(IMInterstitial.this);
			}
		});
	}
}
