// Stand-in for the Millennial Media SDK, which is not rebuilt here: see README.md.
package com.millennialmedia.android;

public interface MMAd {
}
