/* Plain stand-in for the Cauly SDK (not served here): builds a CaulyAdInfo; the stand-in shows no effects and has
 * no default banner, so those settings change nothing. */
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
	private final String appCode;

	public CaulyAdInfoBuilder(String appCode) {
		this.appCode = appCode;
	}

	public CaulyAdInfoBuilder effect(String effect) {
		return this;
	}

	public CaulyAdInfoBuilder disableDefaultBannerAd() {
		return this;
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo(appCode);
	}
}
