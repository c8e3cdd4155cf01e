/* Plain stand-in for the Google Mobile Ads SDK's interstitial (the SDK is not served here). loadAd answers later on
 * the main thread: an empty unit fails, any other is loaded; show() puts the unit's box in a full-screen Dialog,
 * and dismissing it calls onAdClosed. */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Context context;
	private String unit;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String unit) {
		this.unit = unit;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = unit != null && !unit.isEmpty();
			if (listener == null) return;
			if (loaded) listener.onAdLoaded();
			else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		AdView box = new AdView(context);
		box.setAdUnitId(unit);
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(box);
		dialog.setOnDismissListener(d -> {
			if (listener != null) listener.onAdClosed();
		});
		dialog.show();
	}
}
