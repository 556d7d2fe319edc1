/*
 * Static fields shared by the whole app: ad ids plus click and time counters that other classes
 * read and write directly, with no locking.
 */
package worldwide.news.gate.radiobbc;

/**
 * The ad gate's settings and counters. The ad ids are the publisher's own and ship empty: with
 * an empty id no network loads an ad, so every action starts at once.
 */
public class BBCRadioLog {
	public static String mmMyInMobPorID = "";
	public static String mmMyApid = "";
	public static String myAdmobInterstitialid = "";

	/** Clicks since the last ad closed. */
	public static long mClickNum = 0L;
	/** When the last ad showed, in ms. */
	public static long mShowAds = 0L;
	/** From 2 clicks on inside the 4-minute window, an ad shows with the chance mRadomSon / mRadomSum. */
	public static int mRadomSon = 1;
	/**
	 * With the defaults 1 and 4 that chance is 1/4, one ad in four.
	 */
	public static int mRadomSum = 4;
}
