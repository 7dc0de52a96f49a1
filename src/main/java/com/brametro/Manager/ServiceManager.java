/*
 * Caches the server's service-info JSON and the client token in preferences and answers questions
 * from that cache. It covers the account and permit sections, whether the user has paid or prepaid
 * for each service, the member type, whether the installed version reaches the latest, recommended
 * or requested version, and whether the user falls in a targeting group. Every getter re-reads and
 * re-parses the stored JSON, so results reflect the last setServiceInfo call. Services are
 * selected by the strings "1" (conversation) and "2" (examination).
 */
package com.brametro.Manager;

import android.content.Context;

import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CGson;
import com.brametro.Utils.CPreferences;
import com.brametro.Utils.CommonUtil;
import com.google.gson.Gson;

public class ServiceManager extends CPreferences{
	
	public final static String PREF_SERVICE_INFO = "pref.serviceinfo";
	public static final String PREF_USER_TOKEN = "pref.clienttoken";
	
	/**
	 * Targeting codes accepted by isTargetUser.
	 */
	public final static int TARGET_USER_ALL = 0;
	public final static int TARGET_USER_FREE_ALL = 1;
	public final static int TARGET_USER_FREE_UNSIGNED = 2;
	public final static int TARGET_USER_FREE_SIGNED = 3;
	public final static int TARGET_USER_CHARGED = 4;
	public final static int TARGET_USER_SIGNED_ALL = 5;
	public final static int TARGET_USER_CERTYFY_FREE_UNSIGNED = 6;
	public final static int TARGET_USER_CERTYFY_UNCHARGED = 7;
	public final static int TARGET_USER_CERTYFY_CHARGED = 8;
	
	public final static int BANNER_POSITION_BRAMETRO_MAIN = 11;
	public final static int BANNER_POSITION_BRAMETRO_SECOND = 12;
	public final static int BANNER_POSITION_ACADEMY_MAIN = 21;
	public final static int BANNER_POSITION_ACADEMY_SECOND = 22;
	
	public ServiceManager(Context context) {
		super(context);
	}
	
	public static void setServiceInfo(Context context, String res) {
		init(context);
		editor.putString(PREF_SERVICE_INFO, res);
		editor.commit();
	}
	
	/**
	 * Returns null when no service info has been stored.
	 */
	public static ResServiceInfo getServiceInfo(Context context){
		init(context);
		String res = pref.getString(PREF_SERVICE_INFO, null);
		if(res == null ){
			return null;
		}
		CGson gson = new CGson();
		return gson.fromJson(res, ResServiceInfo.class);
	}
	
	public static void setUserToken(Context context, String token) {
		init(context);
		editor.putString(PREF_USER_TOKEN, token);
		editor.commit();
	}
	
	public static String getUserToken(Context context){
		init(context);
		return pref.getString(PREF_USER_TOKEN,null);
	}
	
	public static ResServiceInfo.CtrlInfo getCtrlInfo(Context context) {
    	init(context);
    	ResServiceInfo serviceInfo = getServiceInfo(context);
    	if(serviceInfo == null ){
    		return null;
    	}
    	return serviceInfo.ctrlInfo;
    }
	
	public static ResServiceInfo.MemberInfo getMemberInfo(Context context) {
    	init(context);
    	ResServiceInfo serviceInfo = getServiceInfo(context);
    	if(serviceInfo == null ){
    		return null;
    	}
    	return serviceInfo.memberInfo;
    }
	
	//사용자 권한 확인을 위한 멤버
	public static ResServiceInfo.PermitInfo getPermitInfo(Context context) {
    	init(context);
    	ResServiceInfo serviceInfo = getServiceInfo(context);
    	if(serviceInfo == null ){
    		return null;
    	}
    	return serviceInfo.permitInfo;
    }
	
	//저장된 서비스 정보에서 계정 정보와 토큰을 삭제한다.
	public static void removeAccountInfo(Context context){
		init(context);		
		String resCache = pref.getString(PREF_SERVICE_INFO, null);
		if(resCache != null){
			ResServiceInfo res = new CGson().fromJson(resCache, ResServiceInfo.class);
    		if(res != null && res.memberInfo != null){
    			res.memberInfo = null;
    			res.permitInfo = null;
    		}				
    		resCache = new Gson().toJson(res);
    		setUserToken(context, null);
    		editor.putString(PREF_SERVICE_INFO, resCache);
		}
		editor.remove(PREF_USER_TOKEN);
		editor.commit();		
	}

	/**
	 * Reads the prepayment flag of the chosen service. Any exception, such as a missing service
	 * section, is swallowed and gives false, as does a key other than "1" or "2".
	 */
	public static boolean hasHistory(Context context, String keyServiceType) {
		ResServiceInfo.PermitInfo permitInfo = getPermitInfo(context);
		if(permitInfo != null){
			try{
				if(keyServiceType.equals("1")){
					return permitInfo.conversation.prepayment;
				}else if(keyServiceType.equals("2")){
					return permitInfo.examination.prepayment;
				}
			}catch(Exception e){}
		}
        return false; 
	}
	
	/**
	 * True when either service has prepayment history.
	 */
	public static boolean hasHistory(Context context){
		return hasHistory(context, "1") || hasHistory(context, "2");
	}
	
	/**
	 * Same lookup as hasHistory, but it reads the permit flag instead of prepayment.
	 */
	public static boolean hasOrder(Context context, String keyServiceType){
		ResServiceInfo.PermitInfo permitInfo = getPermitInfo(context);
		if(permitInfo != null){
			try{
				if(keyServiceType.equals("1")){
					return permitInfo.conversation.permit;
				}else if(keyServiceType.equals("2")){
					return permitInfo.examination.permit;
				}
			}catch(Exception e){}
		}
        return false;
	}
	
	public static boolean hasOrder(Context context){
		return hasOrder(context, "1") || hasOrder(context, "2");
	}
	
	/**
	 * No member section gives "nonMember". A member with a permit for either service gives
	 * "validMember", and any other member gives "invalidMember".
	 */
	public static String getMemberType(Context context){
		ResServiceInfo.MemberInfo memberInfo = getMemberInfo(context);
		
		if(memberInfo == null){
			return "nonMember";
		}
		
		boolean hasOrder = hasOrder(context);
		
		if(hasOrder){
			return "validMember";
		}
		
		return "invalidMember";
	}

    /**
     * Returns false only when the installed version is below version.latest. It returns true when
     * the info is missing or any parse fails, including versions with fewer than three parts. The
     * major part is compared as an int, then minor and patch as minor * 1000 + patch: server "2.1.5"
     * against installed "2.1.3" compares 1005 with 1003 and gives false, and installed "2.1.10"
     * (1010) is newer than both. A higher installed major returns true without comparing the rest.
     */
    public static boolean isLatestAppVersion(Context context){
    	String appVersion = "";
		ResServiceInfo serviceInfo = ServiceManager.getServiceInfo(context);
		if(serviceInfo == null || serviceInfo.appInfo == null || serviceInfo.appInfo.version == null) return true;
		appVersion = serviceInfo.appInfo.version.latest;
		String versionName = CommonUtil.getAppVersionName(context);
		try{
			String[] appVersionTokens = appVersion.split("\\.");
			String[] versionNameTokens = versionName.split("\\.");					
			int appVersion1 = Integer.parseInt(appVersionTokens[0]);
			int versionName1 = Integer.parseInt(versionNameTokens[0]); 
			if(appVersion1 > versionName1){
				return false;
			}else if(appVersion1 == versionName1){
				int appVersion2 = Integer.parseInt(appVersionTokens[1]) * 1000 + Integer.parseInt(appVersionTokens[2]);
				int versionName2 = Integer.parseInt(versionNameTokens[1]) * 1000 + Integer.parseInt(versionNameTokens[2]);
				if(appVersion2 > versionName2){
					return false;
				}
			}
		}catch(Exception e){}	
		return true;
    }
    
    /**
     * Uses the same comparison as isLatestAppVersion, but against version.recommend. It returns
     * false only when the installed version is below the recommended one.
     */
    public static boolean isRecommendAppVersion(Context context){
    	String appVersion = "";
		ResServiceInfo serviceInfo = ServiceManager.getServiceInfo(context);
		if(serviceInfo == null || serviceInfo.appInfo == null || serviceInfo.appInfo.version == null) return true;
		appVersion = serviceInfo.appInfo.version.recommend; 
		String versionName = CommonUtil.getAppVersionName(context);
		try{
			String[] appVersionTokens = appVersion.split("\\.");
			String[] versionNameTokens = versionName.split("\\.");					
			int appVersion1 = Integer.parseInt(appVersionTokens[0]);
			int versionName1 = Integer.parseInt(versionNameTokens[0]); 
			if(appVersion1 > versionName1){
				return false;
			}else if(appVersion1 == versionName1){
				int appVersion2 = Integer.parseInt(appVersionTokens[1]) * 1000 + Integer.parseInt(appVersionTokens[2]);
				int versionName2 = Integer.parseInt(versionNameTokens[1]) * 1000 + Integer.parseInt(versionNameTokens[2]);
				if(appVersion2 > versionName2){
					return false;
				}
			}
		}catch(Exception e){

		}	
		return true;
    }
    
    /**
     * Uses the same comparison against version.request. It returns false when the installed
     * version is below the requested one, and true when the info is missing or parsing fails.
     */
    public static boolean isAppUpdateForce(Context context){
    	String appVersion = "";
		ResServiceInfo serviceInfo = ServiceManager.getServiceInfo(context);
		if(serviceInfo == null || serviceInfo.appInfo == null || serviceInfo.appInfo.version == null) return true;
		appVersion = serviceInfo.appInfo.version.request;
		String versionName = CommonUtil.getAppVersionName(context);
		try{
			String[] appVersionTokens = appVersion.split("\\.");
			String[] versionNameTokens = versionName.split("\\.");					
			int appVersion1 = Integer.parseInt(appVersionTokens[0]);
			int versionName1 = Integer.parseInt(versionNameTokens[0]); 
			if(appVersion1 > versionName1){
				return false;
			}else if(appVersion1 == versionName1){
				int appVersion2 = Integer.parseInt(appVersionTokens[1]) * 1000 + Integer.parseInt(appVersionTokens[2]);
				int versionName2 = Integer.parseInt(versionNameTokens[1]) * 1000 + Integer.parseInt(versionNameTokens[2]);
				if(appVersion2 > versionName2){
					return false;
				}
			}
		}catch(Exception e){

		}	
		return true;
    }
    
    /**
     * Each case re-reads the cached service info. An unknown code leaves the result false. The
     * three CERTYFY cases also require FreeExperienceManager.isTrialled.
     */
    public static boolean isTargetUser(int targetUser, Context context) {
        boolean isTargetUser = false;

        switch (targetUser) {
        case TARGET_USER_ALL:
            isTargetUser = true;
            break;
        case TARGET_USER_FREE_ALL:
            if(!ServiceManager.hasOrder(context)){
                isTargetUser = true;
            }
            break;
        case TARGET_USER_FREE_UNSIGNED:
            if(ServiceManager.getMemberInfo(context) == null){
                isTargetUser = true;
            }
            break;
        case TARGET_USER_FREE_SIGNED:
            ResServiceInfo.MemberInfo memberInfo = ServiceManager.getMemberInfo(context);
            // This hasOrder shares the switch block's scope, which is why the last two cases
            // assign it without declaring it.
            boolean hasOrder = ServiceManager.hasOrder(context);
            if((memberInfo != null) && !hasOrder ){
                isTargetUser = true;
            }
            break;
        case TARGET_USER_CHARGED:
        	if(ServiceManager.hasOrder(context)){
                isTargetUser = true;
            }
            break;

        case TARGET_USER_SIGNED_ALL:
        	if(ServiceManager.getMemberInfo(context) != null){
                isTargetUser = true;
            }
            break;
        case TARGET_USER_CERTYFY_FREE_UNSIGNED:
        	ResServiceInfo.MemberInfo memberInfo2 = ServiceManager.getMemberInfo(context);
            if(FreeExperienceManager.isTrialled(context) && memberInfo2 == null){
                isTargetUser = true;
            }
            break;
        case TARGET_USER_CERTYFY_UNCHARGED:
            // hasOrder is reassigned here because the value from case TARGET_USER_FREE_SIGNED is
            // only set when that case runs.
            hasOrder = ServiceManager.hasOrder(context);
            if(FreeExperienceManager.isTrialled(context) && !hasOrder){
                isTargetUser = true;
            }
            break;
        case TARGET_USER_CERTYFY_CHARGED:
            hasOrder = ServiceManager.hasOrder(context);
            if(FreeExperienceManager.isTrialled(context) && hasOrder){
                isTargetUser = true;
            }
            break;
        }
        
        return isTargetUser;
    }
}
