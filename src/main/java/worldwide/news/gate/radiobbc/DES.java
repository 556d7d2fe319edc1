/*
 * Offers one static method, decryptDES, whose every call ends by throwing, so each caller lands in
 * its own exception handling.
 */
package worldwide.news.gate.radiobbc;

/**
 * The app hides its station URLs with DES under a key of its own. No decoder is written for it
 * here: decryptDES always declines, and PlayerStatic.play then uses the URL as given, so
 * assets/config.xml holds plain URLs.
 */
public class DES {
	public static String decryptDES(String decryptString, String decryptKey) throws Exception {
		throw new Exception("DES decoding is not part of this build");
	}
}
