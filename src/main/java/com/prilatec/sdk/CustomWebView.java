package com.prilatec.sdk;

import android.content.Context;
import android.webkit.WebView;

// The WebView that HTML ads (adtype 726) are shown in.
public class CustomWebView extends WebView 
{
	public CustomWebView(Context context)
	{
		super(context);
	}
}
