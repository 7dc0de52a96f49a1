/*
 * UTM tracking parameters for the campaign screen; each one is null until a response supplies it.
 */
package com.brametro.Response;

/**
 * 캠페인 화면
 * 
 */
public class ResCampaign {
	public String utmSource = null;
	public String utmMedium = null;
	public String utmCampaign = null;
	public String utmTerm = null;
	public String utmContent = null;
}
