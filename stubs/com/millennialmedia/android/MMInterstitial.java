// Stand-in for the Millennial Media SDK, which is not rebuilt here: see README.md. A fetch with
// an empty apid fails, as the service refuses it; any other apid loads a blank ad, available.
// display() reports the overlay launched and, as nothing is shown, closed. Callbacks come on the
// main thread.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String apid = "";
	private RequestListener listener;
	private boolean available = false;

	public MMInterstitial(Context context) {
	}

	/**
	 * The request is dropped here, unlike Millennial Media, which sends its targeting with the
	 * fetch.
	 */
	public void setMMRequest(MMRequest request) {
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (apid == null || apid.isEmpty()) {
					listener.requestFailed(MMInterstitial.this, new MMException("no apid"));
				} else {
					available = true;
					listener.requestCompleted(MMInterstitial.this);
				}
			}
		});
	}

	public boolean isAdAvailable() {
		return available;
	}

	public void display() {
		if (!available) {
			return;
		}
		available = false;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.MMAdOverlayLaunched(MMInterstitial.this);
				listener.MMAdOverlayClosed(MMInterstitial.this);
			}
		});
	}
}
