/*
 * Holds one ad's fields as strings; the constructor sets only the zone id, and every other field
 * starts as "" so its getter returns "" rather than null until a setter passes something else.
 */
package com.prilatec.sdk;

// One ad of a zone: the app creates it with its zone id, AdParser fills it from the server's answer.
public class AdEntry 
{
	private String bannerid		= "";
	private String campaignid	= "";
	private String zoneid		= "";
	private String width		= "";
	private String height		= "";
	private String adcode		= "";
	private String adtype		= "";
	private String logurl		= "";
	
	public AdEntry(String zoneid)
	{
		this.zoneid = zoneid;
	}
	
	public String getZoneid() { return zoneid; }
	public String getAdcode() { return adcode; }
	public String getAdtype() { return adtype; }
	/**
	 * LogParser sends no impression request when this is null or "", so an entry whose log url was
	 * never set logs nothing.
	 */
	public String getLogurl() { return logurl; }
	
	public void setBannerid(String bannerid) { this.bannerid = bannerid; }
	public void setCampaignid(String campaignid) { this.campaignid = campaignid; }
	public void setZoneid(String zoneid) { this.zoneid = zoneid; }
	public void setWidth(String width) { this.width = width; }
	public void setHeight(String height) { this.height = height; }
	public void setAdcode(String adcode) { this.adcode = adcode; }
	public void setAdtype(String adtype) { this.adtype = adtype; }
	public void setLogurl(String logurl) { this.logurl = logurl; }
}
