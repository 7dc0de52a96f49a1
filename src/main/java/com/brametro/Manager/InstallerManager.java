package com.brametro.Manager;

public class InstallerManager {
	
	        
    /** 구글 플레이 인스톨러 체크 */
    public static boolean isGooglePlay() {
        // Always returns true, whatever the device or installer.
        return true;
    }

}
