package com.prilatec.sdk;

// Impression log: requests an entry's log url in a background thread; the answer is not read.
public class LogParser 
{
	public void load(AdEntry adinfo)
	{
		if(adinfo.getLogurl() == null || adinfo.getLogurl().equals("")) return;
		
		final String url = adinfo.getLogurl();
		new Thread()
		{
			@Override
			public void run()
			{
				new Common().getJSONFromUrl(url);
			}
		}.start();
	}
}
