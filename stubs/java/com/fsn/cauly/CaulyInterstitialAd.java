/* Plain stand-in for the Cauly SDK's interstitial (the SDK is not served here). requestInterstitialAd answers later
 * on the main thread: an empty app code fails, any other is received as a chargeable ad; show() puts the app
 * code's box in a full-screen Dialog, and dismissing it calls onClosedInterstitialAd. */
package com.fsn.cauly;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
	private CaulyAdInfo info;
	private CaulyInterstitialAdListener listener;
	private Activity activity;

	public void setAdInfo(CaulyAdInfo info) {
		this.info = info;
	}

	public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void requestInterstitialAd(Activity activity) {
		this.activity = activity;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			if (info.appCode == null || info.appCode.isEmpty()) listener.onFailedToReceiveInterstitialAd(this, 1, "No app code");
			else listener.onReceiveInterstitialAd(this, true);
		});
	}

	public void show() {
		CaulyAdView box = new CaulyAdView(activity);
		box.setAdInfo(info);
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(box);
		dialog.setOnDismissListener(d -> {
			if (listener != null) listener.onClosedInterstitialAd(this);
		});
		dialog.show();
	}
}
