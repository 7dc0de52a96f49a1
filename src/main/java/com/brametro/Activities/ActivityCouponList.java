/*
 * Lists the coupons saved in the local database after asking the server which of them are still
 * valid. onCreate reads the stored coupons, and if there are any, their ids go to getCouponsValid.
 * The response handler deletes each coupon reported invalid from the database, reloads
 * savedCoupons and then fills the adapter through setCoupons. With no stored coupons no request is
 * made and only the guide text is set. Tapping a row opens ActivityCouponDetail with that coupon's
 * id.
 */
package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.brametro.Adapters.CouponListAdapter;
import com.brametro.Database.DBUtil;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.CommonResult;
import com.brametro.Response.ResCoupon;
import com.brametro.Response.ResCouponsValid;
import com.brametro.Utils.CGson;

import java.util.ArrayList;

public class ActivityCouponList extends CActionBarActivity {
    private Context context;

    /**
     * Snapshot of the database rows; it is replaced after every deletion, so setCoupons shows only
     * coupons that are still stored.
     */
    private ArrayList<ResCoupon> savedCoupons;

    private APIModule apiModule     = null;

    private CouponListAdapter couponListAdapter;
    private ListView lvCoupon;
    private TextView tvGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        initView();

        savedCoupons = getSavedCoupons();

        if(savedCoupons.size() > 0) {
            ArrayList<String> couponIds = getCouponIds();
            setValidCoupons(couponIds);
        } else {
            tvGuide.setText("다운로드한 쿠폰이 없습니다.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(apiModule != null) {
            // Any outstanding validity request is cancelled when the screen is destroyed and the
            // reference is dropped.
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    AdapterView.OnItemClickListener couponClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ResCoupon coupon = (ResCoupon) couponListAdapter.getItem(position);
            Intent intent = new Intent(context, ActivityCouponDetail.class);
            intent.putExtra("coupon_id",coupon.id);
            startActivity(intent);
        }
    };

    private void initView () {
        context = this;

        setActionBar(true, CT_ACTIONBAR_COLOR_DEFALUT, CT_HOME_AS_UP_NULL, CT_LOGO_NULL, getString(R.string.coupon_list_title));

        // The adapter starts with no data; rows are added later by setCoupons.
        couponListAdapter = new CouponListAdapter(context, null);

        lvCoupon            = (ListView) findViewById(R.id.lv_coupon_list);
        lvCoupon.setAdapter(couponListAdapter);
        lvCoupon.setOnItemClickListener(couponClickListener);

        tvGuide = (TextView) findViewById(R.id.tv_coupon_guide);
    }

    private void setValidCoupons(ArrayList<String> couponIds) {
        apiModule = new APIModule();
        apiModule.getCouponsValid(context, couponIds, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                CommonResult commonResult = (CommonResult)response;
                // Only a success code triggers deletion; on any other code the stored list is
                // shown unchanged, because setCoupons runs in both cases.
                if (commonResult.retcode == CommonResult.REST_RET_CODE_SUCCESS) {
                    String couponsValidString = commonResult.retcontents.toString();
                    CGson cGson = new CGson();
                    ResCouponsValid resCouponsValid = cGson.fromJson(couponsValidString, ResCouponsValid.class);
                    ArrayList<ResCouponsValid.CouponValid> couponValidList = resCouponsValid.couponValidList;

                    deleteInvalidCoupons(couponValidList);
                }

                setCoupons();
            }
        });
    }

    private void deleteInvalidCoupons(ArrayList<ResCouponsValid.CouponValid> couponValidList) {
        // Coupons missing from the response are kept; only entries with valid false are removed,
        // e.g. a response of id 3 valid and id 7 invalid deletes coupon 7 and keeps coupon 3.
        for (int i =0; i < couponValidList.size(); i++) {
            if(!couponValidList.get(i).valid) {
                int couponId = couponValidList.get(i).id;
                DBUtil.deleteCoupon(context, couponId);
                // Re-reading after each delete keeps savedCoupons in step with the database.
                savedCoupons = getSavedCoupons();
            }
        }
    }

    private  ArrayList<ResCoupon> getSavedCoupons() {
        return DBUtil.selectCoupons(context);
    }

    private ArrayList<String> getCouponIds() {
        // Ids are sent as strings, in the same order as savedCoupons.
        ArrayList<String> couponIds = new ArrayList<>();
        for (int i = 0; i < savedCoupons.size(); i++) {
            String couponId = String.valueOf(savedCoupons.get(i).id);
            couponIds.add(couponId);
        }
        return couponIds;
    }

    private  void setCoupons() {
        // Clearing first keeps a repeated call from adding duplicate rows.
        couponListAdapter.clearData();
        if(savedCoupons != null) {
            int listSize = savedCoupons.size();

            for (int i = 0; i < listSize; i++) {
                ResCoupon coupon = savedCoupons.get(i);
                couponListAdapter.addItem(coupon);
            }
        }

        // The guide's visibility follows what actually ended up in the adapter, so deleting every
        // coupon also shows the guide.
        if(couponListAdapter.getCount() > 0) {
            showGuideView(false);
        } else{
            showGuideView(true);
        }
    }

    private void showGuideView(boolean show) {
        if(show) {
            tvGuide.setText("다운로드한 쿠폰이 없습니다.");
            tvGuide.setVisibility(View.VISIBLE);
        } else {
            tvGuide.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
