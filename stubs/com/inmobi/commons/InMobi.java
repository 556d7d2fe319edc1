// Stand-in for the InMobi SDK, which is not rebuilt here: see README.md.
package com.inmobi.commons;

import android.content.Context;

public class InMobi {
	public enum LOG_LEVEL {
		DEBUG
	}

	/**
	 * Empty here, unlike InMobi, which sets up its SDK.
	 */
	public static void initialize(Context context, String propertyId) {
	}

	public static void setLogLevel(LOG_LEVEL level) {
	}
}
