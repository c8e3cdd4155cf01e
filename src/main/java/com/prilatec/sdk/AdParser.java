/*
 * Fetches an ad description as JSON on a background thread and reports the outcome to the caller's
 * Handler as a Message. Success is what 0 with a filled AdEntry, and any failure is what 1 with
 * null. The constructor fixes the Handler and URL, loadAdInfo starts an AdThread, and run copies
 * the recognised keys from the "ads" object into this parser's fields before building the entry
 * from them.
 */
package com.prilatec.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public class AdParser 
{
	/**
	 * Keys looked up in the "ads" object; each one is optional.
	 */
	static final String BANNERID	= "bannerid";
	static final String CAMPAINGID	= "campaignid";
	static final String ZONEID		= "zoneid";
	static final String ADWIDTH		= "width";
	static final String ADHEIGHT	= "height";
	static final String ADCODE		= "adcode";
	static final String ADTYPE		= "adtype";
	static final String LOGURL		= "logUrl";
	
	private String _bannerid;
	private String _campaignid;
	private String _zoneid;
	private String _width;
	private String _height;
	private String _adcode;
	private String _adtype;
	private String _logurl;
	private String _url;
	
	private Handler handler = null;
	
	// nResult: 0 = ad received, 1 = failure
	public void sendResult(int nResult, AdEntry adinfo)
	{
		// what carries the result code and obj the entry; the Handler delivers the message on the
		// thread whose Looper it is bound to, so receivers do not run on the worker thread.
		Message msg = new Message();
		msg.what = nResult;
		msg.obj  = adinfo;
		handler.sendMessage(msg);
	}
	
	public AdParser(Handler handler, String url)
	{
		this.handler = handler;
		_url = url;
	}
	
	public void loadAdInfo()
	{
		(new AdThread()).start();
	}
	
	class AdThread extends Thread
	{
		@Override
		public void run()
		{
			try 
			{
				JSONObject jsonObj = new Common().getJSONFromUrl(_url);
				Log.d("AD_URL", _url);
				// Each of these ends in sendResult(1, null): a null fetch result, a "command"
				// other than "ok", or any exception, including a missing "command" or "ads" key.
				if(jsonObj == null)
				{
					sendResult(1, null);
					return;
				}
				
				String sCmd = jsonObj.getString("command");
				if(!sCmd.equals("ok"))
				{
					sendResult(1, null);
					return;
				}
				
				final JSONObject obj = jsonObj.getJSONObject("ads");
				// A missing key leaves its field unchanged: null on a fresh parser, or the value
				// from an earlier run if loadAdInfo is called again on this instance.
				if(obj.has(BANNERID)) _bannerid 	= obj.getString(BANNERID);
				if(obj.has(CAMPAINGID)) _campaignid 	= obj.getString(CAMPAINGID);
				if(obj.has(ZONEID)) _zoneid 		= obj.getString(ZONEID);
				if(obj.has(ADWIDTH)) _width 		= obj.getString(ADWIDTH);
				if(obj.has(ADHEIGHT)) _height 	= obj.getString(ADHEIGHT);
				if(obj.has(ADCODE)) _adcode 		= obj.getString(ADCODE);
				if(obj.has(ADTYPE)) _adtype 		= obj.getString(ADTYPE);
		  		if(obj.has(LOGURL)) _logurl 	= obj.getString(LOGURL);
						  		
				AdEntry adinfo = new AdEntry("");
				adinfo.setBannerid(_bannerid);
				adinfo.setCampaignid(_campaignid);
				adinfo.setZoneid(_zoneid);
				adinfo.setWidth(_width);
				adinfo.setHeight(_height);
				adinfo.setAdcode(_adcode);
				adinfo.setAdtype(_adtype);
				adinfo.setLogurl(_logurl);				
				sendResult(0, adinfo);
				
			}
			catch(Exception e)
			{
				sendResult(1, null);
			}
		}
	}
}
