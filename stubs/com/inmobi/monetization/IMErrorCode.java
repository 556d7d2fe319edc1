// Stand-in for the InMobi SDK, which is not rebuilt here: see README.md.
package com.inmobi.monetization;

public enum IMErrorCode {
	INVALID_REQUEST
}
