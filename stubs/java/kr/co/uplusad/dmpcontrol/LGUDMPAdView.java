/* Plain stand-in for the LG U+ ad SDK's view (the SDK is not served here): a solid box that shows its slot; it
 * fetches nothing, so the delivery URL and the house-ad setting change nothing. execute() answers later on the main
 * thread: an empty slot fails, any other is received. fullscreenImage shows a received ad in a full-screen Dialog,
 * and dismissing it calls onCloseAd. */
package kr.co.uplusad.dmpcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class LGUDMPAdView extends TextView {
	private String slot;
	private OnAdListener listener;
	private Activity fullscreen;

	public LGUDMPAdView(Context context) {
		super(context);
		setBackgroundColor(0xFF8A0050);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	public static void fullscreenImage(Activity act, int requestCode, String slot, boolean houseAd, OnAdListener listener) {
		LGUDMPAdView ad = new LGUDMPAdView(act);
		ad.setSlotID(slot);
		ad.setOnAdListener(listener);
		ad.fullscreen = act;
		ad.execute();
	}

	public void setDeliveryURL(String url) {
	}

	public void setSlotID(String slot) {
		this.slot = slot;
		setText(slot);
	}

	public void setHouseAD(boolean houseAd) {
	}

	public void setOnAdListener(OnAdListener listener) {
		this.listener = listener;
	}

	public void execute() {
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean received = slot != null && !slot.isEmpty();
			if (received && fullscreen != null) {
				Dialog dialog = new Dialog(fullscreen, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				dialog.setContentView(this);
				dialog.setOnDismissListener(d -> {
					if (listener != null) listener.onCloseAd(this);
				});
				dialog.show();
			}
			if (listener == null) return;
			if (received) listener.onReceiveAd(this);
			else listener.onFailedToReceiveAd(this);
		});
	}
}
