// Stand-in for the Millennial Media SDK, which is not rebuilt here: see README.md.
package com.millennialmedia.android;

public class MMException extends Exception {
	public MMException(String message) {
		super(message);
	}
}
