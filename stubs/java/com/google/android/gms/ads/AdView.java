/* Plain stand-in for the Google Mobile Ads SDK's banner view (the SDK is not served here): a solid box that shows
 * its ad unit. loadAd answers later on the main thread: an empty unit fails, any other is loaded. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private String unit;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF1A56B0);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public void setAdUnitId(String unit) {
		this.unit = unit;
		setText(unit);
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			if (unit == null || unit.isEmpty()) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			else listener.onAdLoaded();
		});
	}
}
