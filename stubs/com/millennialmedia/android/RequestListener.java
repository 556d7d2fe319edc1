// Stand-in for the Millennial Media SDK, which is not rebuilt here: see README.md.
package com.millennialmedia.android;

public interface RequestListener {
	void onSingleTap(MMAd ad);

	void requestCompleted(MMAd ad);

	void requestFailed(MMAd ad, MMException exception);

	void MMAdRequestIsCaching(MMAd ad);

	void MMAdOverlayLaunched(MMAd ad);

	void MMAdOverlayClosed(MMAd ad);

	class RequestListenerImpl implements RequestListener {
		public void onSingleTap(MMAd ad) {
		}

		public void requestCompleted(MMAd ad) {
		}

		public void requestFailed(MMAd ad, MMException exception) {
		}

		public void MMAdRequestIsCaching(MMAd ad) {
		}

		public void MMAdOverlayLaunched(MMAd ad) {
		}

		public void MMAdOverlayClosed(MMAd ad) {
		}
	}
}
