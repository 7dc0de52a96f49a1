/*
 * Stores the terms-agreement flag in a private preferences file. Static fields hold the
 * preferences, its editor and an object-preferences store. Each accessor calls init first, which
 * builds them only on the first call.
 */
package com.brametro.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

public class CPreferences {
    public static final String TAG = "BrametroPreferences";
    public static final String PREF_NAME = "brametro.pref";
    public static final String PREF_CLUASE_AGREE = "pref.clause.agree";

    public static CPreferences brametroPreferences;
    public static ComplexPreferences objPref;
    public static SharedPreferences.Editor editor;
    public static SharedPreferences pref;

    /**
     * Assigns the shared static fields, so any new instance replaces the stores used by the static
     * methods.
     */
    public CPreferences(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        objPref = ComplexPreferences.getComplexPreferences(context, PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (brametroPreferences == null) {
            brametroPreferences = new CPreferences(context);
        }
    }

    public static void setClauseInfo(Context context, boolean flag) {
        init(context);
        editor.putBoolean(PREF_CLUASE_AGREE, flag);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static boolean getCluaseInfo(Context context) {
        init(context);
        // Returns false until a value has been stored.
        return pref.getBoolean(PREF_CLUASE_AGREE, false);
    }
}
