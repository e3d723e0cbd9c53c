/* Stand-in for the MoPub ads SDK (not served by any registry): the error code handed to
 * failure callbacks; the stand-in only ever reports NO_FILL. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
