/*
 * Shows a full-screen interstitial ad from one of three ad networks, picked by a serving response.
 * load() builds an AdParser from the handler and a URL holding the zone id and the _FillRate list.
 * The handler reads the returned entry's ad type and calls the Cauly, Google or LG U+ loader. Each
 * network's listener passes success, failure and close on to the optional OptimaAdListener. On
 * failure or a free ad, the listener appends that type's code to _FillRate and calls load() again,
 * so retries chain through the handler. setAdInfo must run before load(), because load() reads
 * adinfo's zone id and the Cauly and LG U+ loaders use mAct.
 */
package com.prilatec.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import kr.co.uplusad.dmpcontrol.LGUDMPAdView;
import kr.co.uplusad.dmpcontrol.OnAdListener;

public class BaseInterstitial extends LinearLayout {

	private InterstitialAd mInterstitial;

	protected AdEntry adinfo;
	private OptimaAdListener OptimaAdListener = null;

	/**
	 * Passed as the request code when the LG U+ full-screen ad is opened on mAct.
	 */
	final int REQUEST_CODE = 101;

	Context mContext;

	private LGUDMPAdView mLGUAdView;

	// Comma-separated ad types that failed or returned a free ad, sent with the next request
	private String _FillRate = "";

	Activity mAct;

	protected CaulyInterstitialAdListener caulyListner = new CaulyInterstitialAdListener() {
		@Override
		public void onReceiveInterstitialAd(CaulyInterstitialAd interAd, boolean isChargeableAd) {
			// A free Cauly ad is not shown: the type is recorded and the next ad is requested; only
			// the chargeable ad that is shown is a success.
			if (!isChargeableAd) {
				Log.d("ADOP", "Cauly free banner AD received.");
				_FillRate += String.valueOf(534) + ",";
				load();
			} else {
				Log.d("ADOP", "normal banner AD received.");
				interAd.show();
				if (OptimaAdListener != null) {
					OptimaAdListener.onSuccesAd();
				}
			}
		}

		@Override
		public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd interAd, int errCode, String errMsg) {
			// The failure is reported to the listener before the retry, so one load() can produce
			// several onFailedAd calls before a success.
			Log.d("ADOP", "Cauly" + errMsg);
			Log.d("ADOP", "Cauly failed to receive banner AD.");
			if (OptimaAdListener != null) {
				OptimaAdListener.onFailedAd();
			}
			_FillRate += String.valueOf(534) + ",";
			load();

		}

		@Override
		public void onClosedInterstitialAd(CaulyInterstitialAd interAd) {
			Log.d("ADOP", "Cauly interstitial AD closed.");
				if (OptimaAdListener != null) {
					OptimaAdListener.onCloseAd();
				}
		}

		@Override
		public void onLeaveInterstitialAd(CaulyInterstitialAd interAd) {
		}
	};
	/**
	 * Message 0 carries the served AdEntry, which replaces adinfo. The codes 534, 793 and 620
	 * match the ones appended to _FillRate. Any other type is dropped with no callback, and a
	 * non-numeric type makes parseInt throw.
	 */
	private Handler mAdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adinfo = (AdEntry) msg.obj;
				new LogParser().load(adinfo);

				int nAdType = Integer.parseInt(adinfo.getAdtype());

				switch (nAdType) {
				case 534:
					loadCauly();
					break;
				case 793:
					loadGoogle();
					break;
				case 620:
					loadLGUPlus();
					break;
				default:
					break;
				}

				break;

			}
		}
	};

	public BaseInterstitial(Context context) {
		super(context);
		mContext = context;
	}

	public BaseInterstitial(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public BaseInterstitial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}


	/**
	 * @param info
	 *            : 광고정보
	 */
	public void setAdInfo(AdEntry info, Activity act) {
		adinfo = info;
		mAct = act;
	}

	/**
	 * _FillRate is only ever appended to in this class. For example, a free Cauly ad followed by a
	 * Google failure sends ad_fillrate=534,793, with the next request.
	 */
	public void load() {
		mContext = getContext();
		AdParser adp = new AdParser(mAdHandler,
				"https://sdk.adserving.example/?m=serving&zoneid="
						+ adinfo.getZoneid() + "&ad_fillrate=" + _FillRate);
		adp.loadAdInfo();
	}

	private OnAdListener LGAdListener = new OnAdListener() {

		@Override
		public void onAdStatus(int nStatus) {
			Log.d("ADOP", "LGU failed to receive AD.");
		}

		// Only a free LG U+ ad causes a retry here; a chargeable one does nothing in this
		// callback.
		@Override
		public void onChargeInfo(LGUDMPAdView adview, boolean isChargable) {
			if (!isChargable) {
				Log.d("ADOP", "LGU receive Free AD.");
				_FillRate += String.valueOf(620) + ",";
				load();
			}
		}

		@Override
		public void onFailedToReceiveAd(LGUDMPAdView adview) {
			Log.d("ADOP", "LGU failed to receive AD.");
			if (OptimaAdListener != null) {
				OptimaAdListener.onFailedAd();
			}
			_FillRate += String.valueOf(620) + ",";
			load();
		}

		@Override
		public void onNewAd(LGUDMPAdView adview, boolean isChargable) {
			Log.d("ADOP", "LGU failed to receive AD.");
		}

		// A received LG U+ ad is reported as a success. The log text is the same as in the failure
		// callbacks.
		@Override
		public void onReceiveAd(LGUDMPAdView adview) {
			Log.d("ADOP", "LGU failed to receive AD.");
			if (OptimaAdListener != null) {
				OptimaAdListener.onSuccesAd();
			}
		}

		@Override
		public void onCloseAd(LGUDMPAdView adview) {
			Log.d("ADOP", "LGU failed to receive AD.");
			if (OptimaAdListener != null) {
				OptimaAdListener.onCloseAd();
			}
		}

	};

	/**
	 * The ad unit id comes from the entry's adcode. Once the ad loads it is shown right away and
	 * then reported as a success.
	 */
	private void loadGoogle() {
		mInterstitial = new InterstitialAd(mContext);
		mInterstitial.setAdUnitId(adinfo.getAdcode());

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitial.loadAd(adRequest);
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				showInterstitial();
				if (OptimaAdListener != null) {
					OptimaAdListener.onSuccesAd();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Unlike Cauly and LG U+, this path starts the retry before it reports the
				// failure.
				_FillRate += String.valueOf(793) + ",";
				load();
				if (OptimaAdListener != null) {
					OptimaAdListener.onFailedAd();
				}
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if (OptimaAdListener != null) {
					OptimaAdListener.onCloseAd();
				}
			}
		});
	}

	/**
	 * A new Cauly ad is built on every call and requested with mAct, so setAdInfo must have
	 * supplied an activity.
	 */
	private void loadCauly() {
		CaulyAdInfo adInfo = new CaulyAdInfoBuilder(adinfo.getAdcode()).build();
		
		CaulyInterstitialAd mInterstial = new CaulyInterstitialAd();
		mInterstial.setAdInfo(adInfo);
		mInterstial.setInterstialAdListener(caulyListner);
		mInterstial.requestInterstitialAd(mAct);

	}

	/**
	 * Any exception while opening the LG U+ ad is treated like a failed load: the listener is
	 * told, 620 is recorded and another ad is requested.
	 */
	private void loadLGUPlus() {
		try {
			mLGUAdView = new LGUDMPAdView(mContext);

			LGUDMPAdView.fullscreenImage(mAct, REQUEST_CODE, adinfo.getAdcode(), true, LGAdListener);

			mLGUAdView.setOnAdListener(LGAdListener);
		} catch (Exception e) {
			if (OptimaAdListener != null) {
				OptimaAdListener.onFailedAd();
			}
			_FillRate += String.valueOf(620) + ",";
			load();
		}

	}

	/**
	 * Applies only to the Google ad. mInterstitial is set only in loadGoogle, so this needs that
	 * method to have run, and it shows nothing until the ad has loaded.
	 */
	public void showInterstitial() {
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
	}

	/**
	 * @param OptimaAdListener the OptimaAdListener to set
	 */
	public void setOptimaAdListener(OptimaAdListener OptimaAdListener) {
		this.OptimaAdListener = OptimaAdListener;
	}
	
	
}
