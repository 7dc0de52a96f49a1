/*
 * Handles install-referrer broadcasts. Each intent first goes to Google Analytics'
 * CampaignTrackingReceiver. If a "referrer" extra exists and no campaign data is stored yet, the
 * string is URL-decoded and saved. Its utm parameters are then logged to Firebase as
 * "campaign_details" and stored as a ResCampaign.
 */
package com.brametro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brametro.Manager.CampaignManager;
import com.brametro.Manager.FirebaseTracker;
import com.brametro.Manager.GoogleTracker;
import com.brametro.Response.ResCampaign;
import com.brametro.Utils.CURLDecoder;
import com.brametro.Utils.CommonUtil;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) return;
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);

        final String gaDataParam = "referrer";
        String gaData = intent.getStringExtra(gaDataParam);
        // Only the first referrer is kept. Once campaign data is stored, later broadcasts only
        // reach CampaignTrackingReceiver.
        if (gaData != null && CampaignManager.getCampaignData(context) == null) {
            gaData = CURLDecoder.decode(gaData, CURLDecoder.CHARSET_UTF8);
            CampaignManager.setCampaignData(context, gaData);
            GoogleTracker.getInstance(context).setCampainData();

            FirebaseAnalytics mFirebaseAnalytics = FirebaseTracker.getInstance(context);
            // A utm key missing from the query gives null, and that null goes into both the bundle
            // and the ResCampaign.
            Map<String, String> params = CommonUtil.getHashMapFromQuery(gaData);
            String utm_source = params.get("utm_source");
            String utm_medium = params.get("utm_medium");
            String utm_campaign = params.get("utm_campaign");
            String utm_term = params.get("utm_term");
            String utm_content = params.get("utm_content");
            Bundle bundle = new Bundle();
            bundle.putString("source", utm_source);
            bundle.putString("medium", utm_medium);
            bundle.putString("campaign", utm_campaign);
            bundle.putString("term", utm_term);
            bundle.putString("content", utm_content);

            mFirebaseAnalytics.logEvent("campaign_details", bundle);

            ResCampaign resCampaign = new ResCampaign();
            resCampaign.utmSource = utm_source;
            resCampaign.utmMedium = utm_medium;
            resCampaign.utmCampaign = utm_campaign;
            resCampaign.utmTerm = utm_term;
            resCampaign.utmContent = utm_content;

            CampaignManager.setCampaignDataObject(context, resCampaign);
        }
    }
}
