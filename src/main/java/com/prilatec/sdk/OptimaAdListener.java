package com.prilatec.sdk;

// What an app hears of a BaseInterstitial (set with setOptimaAdListener).
public interface OptimaAdListener 
{
	void onSuccesAd();
	void onFailedAd();
	void onCloseAd();
}
