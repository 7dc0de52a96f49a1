package com.brametro.Network;

import android.content.Context;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorManager {

  // 서버 응답 본문의 "message" 값을 반환, 없으면 null
  public static String getErrorMessage(Context context, VolleyError error) {
    String errorMessage = null;
    if (error != null) {
      String errStr = null;
      JSONObject errJson = null;
      if (error.networkResponse != null && error.networkResponse.data != null) {
        try {
          errStr = new String(error.networkResponse.data, "utf-8");
          errJson = new JSONObject(errStr);
          errorMessage = errJson.getString("message");

        } catch (UnsupportedEncodingException e) {
          // 메시지를 읽을 수 없으면 null 반환
        } catch (JSONException e) {
          // 메시지를 읽을 수 없으면 null 반환
        }
      }
    }
    return errorMessage;
  }

}
