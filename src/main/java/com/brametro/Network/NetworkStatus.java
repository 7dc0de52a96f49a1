/*
 * Checks connectivity through ConnectivityManager: isConnected looks at the Wi-Fi and mobile
 * network entries, and isWifi looks at the active network's type name.
 */
package com.brametro.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

  /**
   * 인터넷 연결 상태 확인
   */
  public static boolean isConnected(Context context) {
    // Wi-Fi is checked first and mobile only when Wi-Fi is neither connected nor connecting; a
    // connecting state counts as connected. A null from getNetworkInfo, as on a device with no
    // mobile network type, throws NullPointerException, which is caught and reported as not
    // connected.
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo niWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      NetworkInfo.State stateWifi = niWifi.getState();

      if (stateWifi == NetworkInfo.State.CONNECTED || stateWifi == NetworkInfo.State.CONNECTING) {
        return true;
      }

      NetworkInfo niMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo.State stateMobile = niMobile.getState();


      if (stateMobile == NetworkInfo.State.CONNECTED || stateMobile == NetworkInfo.State.CONNECTING) {
        return true;
      }
      return false;
    } catch (NullPointerException e) {
      return false;
    }
  }

  /**
   * Check current network is Wifi.
   * 현재 연결된 네트워크가 Wifi 인지 체크
   */
  public static boolean isWifi(Context context) {
    boolean result = false;
    // Any type name other than "MOBILE" or "mobile" counts as Wi-Fi; with no active network, info
    // is null and the resulting exception is caught, so false is returned.
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      String strInterfaceType = info.getTypeName();
      if (strInterfaceType.equals("MOBILE") || strInterfaceType.equals("mobile")) {
        result = false;
      } else {
        result = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

}
