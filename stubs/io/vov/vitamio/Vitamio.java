// Stand-in for Vitamio, a native decoder that is not served here: see README.md. The stand-in
// player hands playback on to android.media.MediaPlayer and needs no native library.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		// Always true here, unlike Vitamio, which checks its native libraries.
		return true;
	}
}
