package com.prilatec.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Common 
{
	// GETs the url and parses its body; null when the request or the parse fails.
	public JSONObject getJSONFromUrl(String url)
	{
		HttpURLConnection conn = null;
		try 
		{
			conn = (HttpURLConnection)new URL(url).openConnection();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try(InputStream in = conn.getInputStream())
			{
				in.transferTo(body);
			}
			return new JSONObject(body.toString("UTF-8"));
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(conn != null) conn.disconnect();
		}
	}
}
