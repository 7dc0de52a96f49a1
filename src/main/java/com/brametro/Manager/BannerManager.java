/*
 * Looks up banner groups in the service info held by ServiceManager. getBannerInfoForPosition
 * scans the groups from getBannerInfo and returns the banner list of the first group whose
 * position matches. Both methods return null when the service info or its group list is absent.
 * The position lookup also returns null when no group matches, so callers must check for null.
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Response.ResServiceInfo;
import com.brametro.Response.ResServiceInfo.BannerInfo;
import com.brametro.Response.ResServiceInfo.BannerInfo.Banner;
import com.brametro.Utils.CPreferences;

import java.util.ArrayList;

public class BannerManager extends CPreferences {
	public BannerManager(Context context) {
		super(context);
	}
	public static final String BANNER_TYPE_IMAGE = "image";
    /** 전체 베너 정보를 가져옵니다 */
    public static ArrayList<BannerInfo> getBannerInfo(Context context) {
    	init(context);
		ResServiceInfo serviceInfo = ServiceManager.getServiceInfo(context);
		if(serviceInfo == null) return null;
		return serviceInfo.bannerInfo;
	}
    /** 해당 위치에 맞는 베너 정보를 가져옵니다 */
    public static ArrayList<Banner> getBannerInfoForPosition(Context context, int position) {
    	init(context);
    	ResServiceInfo serviceInfo = ServiceManager.getServiceInfo(context);
		if(serviceInfo == null) return null;
		ArrayList<BannerInfo> banners = getBannerInfo(context);
		if(banners == null) return null;
		for(int i=0; i < banners.size(); i++) {
			BannerInfo info = banners.get(i);
			// The scan is linear, so when two groups share a position the earlier one in list
			// order wins.
			if(info.position == position) {
				return info.banner;
			}
		}
		return null;
	}

	/** 베너 변경 리스너 */
	public interface BannerRefresh {
		/** 메인 베너들을 갱신합니다 */
		void bannerReload();
	}
}
