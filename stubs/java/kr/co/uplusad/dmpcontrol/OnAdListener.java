/* Plain stand-in for the LG U+ ad SDK (not served here): what an LGUDMPAdView tells its app. */
package kr.co.uplusad.dmpcontrol;

public interface OnAdListener {
	void onAdStatus(int status);

	void onChargeInfo(LGUDMPAdView adview, boolean isChargable);

	void onFailedToReceiveAd(LGUDMPAdView adview);

	void onNewAd(LGUDMPAdView adview, boolean isChargable);

	void onReceiveAd(LGUDMPAdView adview);

	void onCloseAd(LGUDMPAdView adview);
}
