/*
 * Keeps push settings (token, master alarm switch, alert bit flags) in preferences, using the
 * static pref and editor inherited from CPreferences. Each accessor calls init(context) before
 * touching them. It also checks Google Play services and, when they are available, starts
 * RegistrationIntentService to fetch and register the token.
 */
package com.brametro.GCMService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.brametro.Utils.CPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCM  extends CPreferences {

    public static GCM gcm;

    private final static String TAG = GCM.class.getSimpleName();

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String PREF_PUSH_TOKEN = "pref.token";
    public static final String PREF_PUSH_ALARM = "pref.alarm";
    public static final String PREF_PUSH_ALERT = "pref.alert";

    /**
     * All bits set, so event alerts count as on until a value is stored.
     */
    public static final int ALERT_DEFAULT = 0xFF;

    public static final int ALERT_BIT_EVENT = 0x10;

    public static final int ALERT_BIT_WORD = 0x20;

    public static final int ALERT_BIT_NEWS = 0x40;

    public GCM(Context _context) {
        super(_context);
    }

    public static boolean checkPlayServices( Context _context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context);
        Log.i(TAG, "ResultCode: " + resultCode);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "This device is supported.");

                // On a recoverable error the context is cast to Activity to show the resolution
                // dialog, so callers must pass an Activity in that case.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)_context,
                        PLAY_SERVICES_RESOLUTION_REQUEST )
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static void getInstanceIdToken( Context _context) {
        if (checkPlayServices( _context)) {
            Log.i(TAG, "Start Reg service");
            Intent intent = new Intent(_context, RegistrationIntentService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O the service is started in the foreground;
                // RegistrationIntentService calls startForeground in its onCreate to meet that
                // requirement.
                _context.startForegroundService(intent);
            } else {
                _context.startService(intent);
            }
        }
    }

    // Stores the alert bit flags
    private static void setAlertStatus( Context _context, int _flag) {
        init(_context);
        editor.putInt(PREF_PUSH_ALERT,_flag);
        editor.commit();
    }

    // Reads the alert bit flags
    public static int getAlertStatus(Context _context) {
        init(_context);
        return pref.getInt(PREF_PUSH_ALERT, ALERT_DEFAULT);
    }

    /**
     * Returns the stored flags with the event bit set or cleared, without saving them.
     */
    public static int calcUpdateAlertBit( Context _context, boolean _flag) {
        return calcAlertBit(getAlertStatus(_context), ALERT_BIT_EVENT, _flag);
    }

    public static void setEventAlarmInfo( Context _context, boolean _flag) {
        setAlertStatus( _context, calcUpdateAlertBit( _context,_flag) );
    }

    public static boolean getEventAlarmInfo( Context _context) {
        return (getAlertStatus(_context) & ALERT_BIT_EVENT) == ALERT_BIT_EVENT;
    }

    public static void setAlarmInfo( Context _context, boolean _onoff) {
        init(_context);
        editor.putBoolean(PREF_PUSH_ALARM, _onoff);
        editor.commit();
    }

    public static boolean getAlarmInfo( Context _context) {
        init(_context);
        // The master switch defaults to on when nothing has been stored.
        return pref.getBoolean(PREF_PUSH_ALARM, true);
    }

    public static void setPushTokenInfo(Context _context, String _token) {
        init(_context);
        editor.putString(PREF_PUSH_TOKEN, _token);
        editor.commit();
    }

    public static String getPushTokenInfo(Context _context) {
        init(_context);
        return pref.getString(PREF_PUSH_TOKEN, "");
    }

    public static boolean hasPushToken(Context _context) {
        init(_context);
        // True only when the stored token differs from the default returned for a missing key.
        return getPushTokenInfo(_context).equals("") == false;
    }

    /**
     * Setting ORs the bit in: 0x00 with the event bit gives 0x10. Clearing masks with 0xFF minus
     * the bit: 0xFF gives 0xEF. Clearing also drops any bits above 0xFF.
     */
    private static int calcAlertBit(int _intStatus, int _bit, boolean _flag) {
        if (_flag)
            return _intStatus | _bit;

        return _intStatus & (0xFF ^ _bit);
    }
}
