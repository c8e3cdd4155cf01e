/*
 * A LinearLayout that asks the serving endpoint which ad network to show for a zone, then fills
 * itself with that network's banner. load() starts an AdParser whose reply arrives on mAdHandler.
 * The handler logs the entry through LogParser, clears the layout and dispatches on the numeric ad
 * type to one of four loaders. If the AdMob banner fails, or Cauly fails or returns a
 * non-chargeable ad, that type code is appended to _FillRate and load() runs again, so the next
 * request tells the server which types already missed. setAdInfo must be called before the first
 * load().
 */
package com.prilatec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import kr.co.uplusad.dmpcontrol.LGUDMPAdView;

public class BaseAdView extends LinearLayout implements CaulyAdViewListener
{
	Activity mAct;
	protected AdEntry adinfo;
	Context mContext;
	private CaulyAdView CaulyAdView;
	private AdView GoogleAdView;
	private WebView InterAdView;
	private LGUDMPAdView LGAdView;
	// Comma-separated ad types that failed, sent to the server with the next request
    private String _FillRate = "";
    
	/**
	 * Built with no Looper argument, so it runs on the thread that constructs the view, normally
	 * the UI thread where child views may be added; only what == 0 is handled, and a failure
	 * result (1) leaves the current children in place.
	 */
	private Handler mAdHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
				{
					// The server's entry replaces the one given to setAdInfo, so later load()
					// calls take the zone id from this response.
					adinfo = (AdEntry)msg.obj;
					new LogParser().load(adinfo);
					removeAllViews();
					
					// adtype must hold a decimal integer; a type outside the four cases leaves the
					// layout empty because removeAllViews has already run.
					final int nAdType = Integer.parseInt(adinfo.getAdtype());
 
					switch(nAdType)
					{
						case 793:
							loadGoogle();
							break;
							
						case 534:
							loadCauly();
							break;
						
						case 726:
							loadInteractivy();
							break;		
						
						case 620:
							loadLGUPlus();
							break;		
					}																				
					break;																	
				} 
			}																	
		}
	};
	
	protected AdListener adlistener = new AdListener()
	{
	   @Override
	   public void onAdLoaded() 
	   {
		   Log.d("ADOP", "Google Admob onAdLoaded()");
	   }

	   @Override
	   public void onAdFailedToLoad(int errorCode) 
	   {
		   String errorReason = "";
		   switch(errorCode) 
		   {
			   case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				   errorReason = "Internal error";
				   break;
			   case AdRequest.ERROR_CODE_INVALID_REQUEST:
				   errorReason = "Invalid request";
				   break;
			   case AdRequest.ERROR_CODE_NETWORK_ERROR:
				   errorReason = "Network Error";
				   break;
			   case AdRequest.ERROR_CODE_NO_FILL:
				   errorReason = "No fill";
				   break;
		   }
		   Log.d("ADOP", "Google Admob onAdFailedToLoad()" + errorReason);
		   
		   // Example: after AdMob fails and then Cauly fails, _FillRate is "793,534," and the next
		   // request ends with ad_fillrate=793,534,. This class only ever appends to it, so the
		   // list grows for the life of the view.
		   _FillRate += String.valueOf(793)+",";
		   
  		   load();
	   }

	   @Override
	   public void onAdOpened() 
	   {
		   Log.d("ADOP", "Google Admob onAdOpened()");
	   }

	   @Override
	   public void onAdClosed() 
	   {
		   Log.d("ADOP", "Google Admob onAdClosed()");
	   }

	   @Override
	   public void onAdLeftApplication() 
	   {
		   Log.d("ADOP", "Google Admob onAdLeftApplication()");
	   }
	 };

	public BaseAdView(Context context) 
	{
		super(context);
		
		mContext = context; 
		
		initUI();
	}

	public BaseAdView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		mContext = context;
		
		initUI();
	}
	
	public BaseAdView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		mContext = context;
		
		initUI();
	}
	
	public void setAdInfo(AdEntry adinfo, Activity act)
	{
		this.adinfo = adinfo;
		mAct = act;
	}
	
	/**
	 * Called at the end of every constructor; being protected, subclasses can override it as an
	 * initialisation hook.
	 */
	protected void initUI()
	{
		mContext = this.getContext();
	}
	
	public void load()
	{
		// adinfo must be non-null here, so setAdInfo has to come before the first call.
		new AdParser(mAdHandler, "https://sdk.serving-host.example/?m=serving&zoneid="+adinfo.getZoneid()+"&ad_fillrate="+_FillRate).loadAdInfo();
	}
	
	private void loadGoogle()
	{
		GoogleAdView = new AdView(mContext);
		GoogleAdView.setAdUnitId(adinfo.getAdcode());
		GoogleAdView.setAdSize(AdSize.BANNER);
		GoogleAdView.setAdListener(adlistener);
		// adlistener is attached before loadAd, so the load outcome reaches onAdFailedToLoad,
		// which drives the fallback.
		addView(GoogleAdView);
 
		AdRequest adRequest = new AdRequest.Builder().build();   
		// Request a banner ad
		GoogleAdView.loadAd(adRequest);
	}
	
	private void loadCauly()
	{
		// 1. Set AdInfo
		CaulyAdInfo adInfo = new CaulyAdInfoBuilder(adinfo.getAdcode())
									    .effect("None")
									    .disableDefaultBannerAd()
									    .build();
									
		// 2. Create CaulyAdView
		CaulyAdView = new CaulyAdView(mContext);
		// 3. Call CaulyAdView.setAdInfo
		CaulyAdView.setAdInfo(adInfo);
		// If you want receive callback,
		CaulyAdView.setAdViewListener(this);
		
		addView(CaulyAdView);		
	}
	
	private void loadInteractivy()
	{
		// The ad code is treated as HTML markup and rendered with JavaScript on, caching off and
		// zoom off; this type never appends to _FillRate, so it has no retry path.
		InterAdView = new CustomWebView(mContext);
		
		InterAdView.getSettings().setJavaScriptEnabled(true); 
		
		InterAdView.getSettings().setBuiltInZoomControls(false);
	    InterAdView.getSettings().setSupportZoom(false);
	    InterAdView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	     
	    InterAdView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	    InterAdView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    InterAdView.getSettings().setLoadWithOverviewMode(true); // 컨텐츠 페이지의 컨텐츠 크기를 웹뷰에 맞춘다.
	    InterAdView.getSettings().setUseWideViewPort(true); // 컨텐츠 페이지가 웹뷰를 초과하지 않도록 맞춘다.
	     
	    InterAdView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	   	     
	    InterAdView.setWebViewClient(new MyWebViewClient());
	    InterAdView.setWebChromeClient(new WebChromeClient());
	    
	    InterAdView.setDrawingCacheEnabled(false);
	     
		InterAdView.setFocusableInTouchMode(true);
		InterAdView.setHorizontalScrollBarEnabled(false);
		InterAdView.setVerticalScrollBarEnabled(false);
		InterAdView.loadDataWithBaseURL("blarg://ignored", adinfo.getAdcode(), "text/html",
		"utf-8", "");
		
		addView(InterAdView);
	}
	
	private class MyWebViewClient extends WebViewClient 
	{ 
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
		   // Every link the page tries to follow is handed to the system as an ACTION_VIEW intent,
		   // and returning true keeps the WebView itself from navigating.
		   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		   mContext.startActivity(intent);

		   return true;
		}
	}
	
	private void loadLGUPlus()
	{
		LGAdView = new LGUDMPAdView(mContext);
		LGAdView.setDeliveryURL("http://uplus.kr/cd/cdNavi/retrieveAdnPortal.dmd");
		LGAdView.setSlotID(adinfo.getAdcode());
		LGAdView.setHouseAD(true);
		LGAdView.setVisibility(View.VISIBLE);
		// No listener is registered on this view, so like the web path it never feeds _FillRate or
		// triggers a reload.
		LGAdView.execute();

		addView(LGAdView);
	}

	@Override
	public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd) 
	{
		// A non-chargeable Cauly banner counts as a miss: 534 is appended and a new ad is
		// requested, the same as in onFailedToReceiveAd.
		if(!isChargeableAd) 
		{
			Log.d("ADOP", "Cauly free banner AD received.");			
			_FillRate += String.valueOf(534)+",";			
			load();
		} 
		else 
		{
			Log.d("ADOP", "normal banner AD received.");
		}
	}

	@Override
	public void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg) 
	{
		Log.d("ADOP", "Cauly"+errorMsg);
		Log.d("ADOP", "Cauly failed to receive banner AD.");
		_FillRate += String.valueOf(534)+",";	
		load();	
	}

	/**
	 * Landing-screen events need no action here.
	 */
	@Override
	public void onShowLandingScreen(CaulyAdView adView) 
	{

	}

	@Override
	public void onCloseLandingScreen(CaulyAdView adView) 
	{

	}
}
