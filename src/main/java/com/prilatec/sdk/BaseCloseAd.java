/*
 * Fetches an ad for a zone and builds it either as an AdMob medium rectangle or as HTML in a web
 * view, optionally inside a confirmation dialog whose positive button finishes the Activity.
 * load(bclose) records whether the dialog should appear and starts an AdParser. The reply on
 * mAdHandler builds the view, and with bShow true the dialog opens at once. getView() rebuilds a
 * view from the current adinfo without a new request. setAdInfo must run first, since the zone id,
 * the dialog's Activity and its labels all come from it.
 */
package com.prilatec.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BaseCloseAd 
{
	Activity mAct;
	private boolean bShow;
	protected AdEntry adinfo;
	Context mContext;
	private AdView GoogleAdView;
	private WebView CloseAdView;
	// Comma-separated ad types that failed, sent to the server with the next request
    private String _FillRate = "";
    /**
     * Default button and title labels, replaced by whatever setAdInfo receives.
     */
    private String txt_yes = "Yes";
    private String txt_no = "Cancel";
    private String txt_title = "Close";
    private Handler mAdHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
				{
					// Only what == 0 is handled; the view the loaders return is dropped here, so
					// it appears only through the dialog when bShow is true.
					adinfo = (AdEntry)msg.obj;
					new LogParser().load(adinfo);
					
					// Only types 793 and 726 build anything; any other type is ignored.
					final int nAdType = Integer.parseInt(adinfo.getAdtype());
 
					switch(nAdType)
					{
						case 793:
							loadGoogle();
							break;
												
						case 726:
							loadInteractivy();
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
		   
		   _FillRate += String.valueOf(793)+",";
		   
  		   // Retries with the bShow value of the last load, so when it was true the replacement ad
  		   // opens its own dialog.
  		   load(bShow);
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

	public BaseCloseAd(Context context) 
	{
		mContext = context; 
	}
	
	public void setAdInfo(AdEntry adinfo, Activity act, String yes, String no, String title)
	{
		this.adinfo = adinfo;
		mAct 		= act;
		
		txt_yes = yes;
		txt_no = no;
		txt_title = title;
	}
	
	public void load(boolean bclose)
	{
		// Stored so the AdMob failure path can repeat the call with the same flag.
		bShow = bclose;
		new AdParser(mAdHandler, "https://sdk.serving-host.example/?m=serving&zoneid="+adinfo.getZoneid()+"&ad_fillrate="+_FillRate).loadAdInfo();
	}
	
	public View getView()
	{
		// Returns null when the ad code is an empty string or the type is neither 793 nor 726;
		// each call builds a new view and, if bShow is set, also opens a dialog for it.
		if(adinfo.getAdcode().equals("")) return null;
		
		final int nAdType = Integer.parseInt(adinfo.getAdtype());
 
		switch(nAdType)
		{
			case 793:
				return loadGoogle();
								
			case 726:
				return loadInteractivy();											
		}
		return null;
	}
	
	private View loadGoogle()
	{
		GoogleAdView = new AdView(mContext);
		GoogleAdView.setAdUnitId(adinfo.getAdcode());
		GoogleAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		GoogleAdView.setAdListener(adlistener);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		// Request a banner ad
		GoogleAdView.loadAd(adRequest);
		
		// The dialog shows the view as soon as the request is issued, without waiting for
		// onAdLoaded.
		if(bShow)
			alertClose(GoogleAdView);
		
		return GoogleAdView;
	}
	
	private View loadInteractivy()
	{
		CloseAdView = new CustomWebView(mContext);
		
		CloseAdView.getSettings().setJavaScriptEnabled(true); 
		
		CloseAdView.getSettings().setBuiltInZoomControls(false);
		CloseAdView.getSettings().setSupportZoom(false);
		CloseAdView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	     
		CloseAdView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		CloseAdView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		CloseAdView.getSettings().setLoadWithOverviewMode(true); // 컨텐츠 페이지의 컨텐츠 크기를 웹뷰에 맞춘다.
		CloseAdView.getSettings().setUseWideViewPort(true); // 컨텐츠 페이지가 웹뷰를 초과하지 않도록 맞춘다.
	     
		CloseAdView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	   	     
		CloseAdView.setWebViewClient(new MyWebViewClient());
		CloseAdView.setWebChromeClient(new WebChromeClient());
	     
		CloseAdView.setDrawingCacheEnabled(false); 
		CloseAdView.setFocusableInTouchMode(true);
		CloseAdView.setHorizontalScrollBarEnabled(false);
		CloseAdView.setVerticalScrollBarEnabled(false);
		CloseAdView.loadDataWithBaseURL("blarg://ignored", adinfo.getAdcode(), "text/html", "utf-8", "");
		
		if(bShow)
			alertClose(CloseAdView);
		
		return CloseAdView;		
	}
	
	private class MyWebViewClient extends WebViewClient 
	{ 
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
		   // Links in the ad open outside the app through ACTION_VIEW; returning true stops the
		   // web view from loading them itself.
		   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		   mContext.startActivity(intent);

		   return true;
		}
	}	
	
	private void alertClose(View ad)
	{
        // mAct is both the dialog's context and the Activity finished by the positive button, so
        // setAdInfo must supply it before any load with bShow true.
        new AlertDialog.Builder(mAct, AlertDialog.THEME_HOLO_LIGHT)
        .setTitle(txt_title)
        .setView(ad)
        .setPositiveButton(txt_yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                mAct.finish(); 
            }
        })
        .setNegativeButton(txt_no, new DialogInterface.OnClickListener(){
            // The empty listener still adds the negative button, which dismisses the dialog and
            // leaves the Activity running.
            public void onClick(DialogInterface dialog, int whichButton){
            }
        })
        .create().show();         
	}
}
