// Stand-in for the InMobi SDK, which is not rebuilt here: see README.md.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {
	void onShowInterstitialScreen(IMInterstitial imInterstitial);

	void onLeaveApplication(IMInterstitial imInterstitial);

	void onInterstitialFailed(IMInterstitial imInterstitial, IMErrorCode imErrorCode);

	void onDismissInterstitialScreen(IMInterstitial imInterstitial);

	void onInterstitialLoaded(IMInterstitial imInterstitial);

	void onInterstitialInteraction(IMInterstitial imInterstitial, Map<String, String> map);
}
