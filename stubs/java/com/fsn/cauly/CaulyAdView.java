/* Plain stand-in for the Cauly SDK's banner view (the SDK is not served here): a solid box that shows its app code.
 * Once attached to a window it asks for an ad, answered later on the main thread: an empty app code fails, any
 * other is received as a chargeable ad. */
package com.fsn.cauly;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class CaulyAdView extends TextView {
	private CaulyAdInfo info;
	private CaulyAdViewListener listener;

	public CaulyAdView(Context context) {
		super(context);
		setBackgroundColor(0xFFB34700);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public void setAdInfo(CaulyAdInfo info) {
		this.info = info;
		setText(info.appCode);
	}

	public void setAdViewListener(CaulyAdViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			if (info.appCode == null || info.appCode.isEmpty()) listener.onFailedToReceiveAd(this, 1, "No app code");
			else listener.onReceiveAd(this, true);
		});
	}
}
