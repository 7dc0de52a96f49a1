/*
 * Shows one stored coupon, looked up in the local database by the "coupon_id" extra, as an image
 * with an optional code and validity dates laid over it, plus an action-bar switch for its expiry
 * alarm. onCreate wires the buttons in initView before setCoupon fills the views.
 * onCreateOptionsMenu then creates the switch, reads whether an alarm already exists and only
 * afterwards attaches changeCheckListener. The save button, the link handlers and the switch
 * listener all read the coupon field loaded in onCreate.
 */
package com.brametro.Activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brametro.Database.DBUtil;
import com.brametro.Manager.EventCouponManager;
import com.brametro.R;
import com.brametro.Response.ResCoupon;
import com.brametro.Utils.CommonUtil;
import com.brametro.Utils.DateUtil;

public class ActivityCouponDetail extends CActionBarActivity {
    private Context context;

    private ResCoupon coupon;
    private int couponId;
    private Switch switchAlarm;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);

        context  = this;

        Intent intent = getIntent();
        // -1 marks a missing extra; in that case no database lookup happens, coupon stays null and
        // the layout keeps its defaults.
        couponId = intent.getIntExtra("coupon_id",-1);
        initView();

        if(couponId != -1) {
            coupon = DBUtil.selectCoupon(context, couponId);
            setCoupon();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.coupon_alarm_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_alarm_setting);
        switchAlarm = (Switch) menuItem.getActionView().findViewById(R.id.switchForActionBar);

        Intent intent = new Intent("com.brametro.local.notification");
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating anything when no
        // broadcast PendingIntent with this action and this request code (the coupon id) exists,
        // so the switch shows whether such an alarm intent is currently registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, couponId, intent, PendingIntent.FLAG_NO_CREATE);
        if(pendingIntent != null ) {
            switchAlarm.setChecked(true);
        } else {
            switchAlarm.setChecked(false);
        }
        // The listener is attached after setChecked so that restoring the initial state does not
        // schedule or remove an alarm.
        switchAlarm.setOnCheckedChangeListener(changeCheckListener);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    CompoundButton.OnCheckedChangeListener changeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning the switch on schedules an alarm keyed by the coupon id for its end
            // date-time with the description as its text; turning it off removes the alarm for the
            // same id.
            if(switchAlarm.isChecked()) {
                EventCouponManager.makeAlarm(context, coupon.id, coupon.getEndDateTime(), coupon.getDescription() ,true);
            } else {
                EventCouponManager.removeAlarm(context, coupon.id);
            }
        }
    };

    View.OnClickListener imageSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A coupon without a code shows only its remote image, so the file is fetched from its
            // URL; a coupon with a code has text views drawn over the image, so the rl_coupon
            // layout is captured instead to keep that text in the saved picture.
            if (coupon.getCode() == null) {
                EventCouponManager.saveImageFromUrl(context, coupon.getImgName(), coupon.getImgUrl());
            } else {
                RelativeLayout rlCoupon = (RelativeLayout) findViewById(R.id.rl_coupon);
                EventCouponManager.saveCapturedImage(context, coupon.getImgName(), rlCoupon);
            }
        }
    };

    View.OnClickListener webLinkListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            moveToWeb();
        }
    };

    private void initView () {
        setActionBar(true, CT_ACTIONBAR_COLOR_DEFALUT, CT_HOME_AS_UP_NULL, CT_LOGO_NULL, getString(R.string.coupon_detail_title));

        Button button = (Button) findViewById(R.id.btn_save_image);
        Button btWeb = (Button) findViewById(R.id.btn_link_web);

        button.setOnClickListener(imageSaveListener);
        btWeb.setOnClickListener(webLinkListener);
    }

    private void setCoupon() {
        TextView tvCode     = (TextView) findViewById(R.id.tv_code);
        ImageView iv        = (ImageView) findViewById(R.id.iv_coupon);
        ProgressBar prog    = (ProgressBar)findViewById(R.id.prog_coupon);
        TextView tvDateTop  = (TextView) findViewById(R.id.tv_date_top);
        TextView tvDateBot  = (TextView) findViewById(R.id.tv_date_bottom);

        String code         = coupon.getCode();

        String url          = coupon.getImgUrl();
        int imgWidth        = coupon.imgWidth;
        int imgHeight       = coupon.imgHeight;
        // The image height is computed by CommonUtil from the original width, height and this
        // padding; the text views use device width minus the same padding as their reference
        // width.
        int padding         = (int) getResources().getDimension(R.dimen.coupon_detail_width_padding);
        int imgHeightForCal = CommonUtil.getImageHeight(context, imgWidth, imgHeight, padding);
        int deviceWidth     = CommonUtil.getDeviceWidth(context);

        int textViewWidth   = deviceWidth - padding;
        // The width follows the parent and only the height is fixed, so the image box has its
        // final size before the bitmap arrives.
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgHeightForCal);
        iv.setLayoutParams(imgLayoutParams);
        // 안드로이드 쿼리 이미지 로딩 라이브러리
        AQuery aq = new AQuery(context);
        // The image is loaded asynchronously into iv, with prog shown while it loads.
        aq.id(iv).progress(prog).image(url);

        // Tapping the image opens the coupon link, the same as the web button.
        iv.setOnClickListener(webLinkListener);

        // The code and date overlays are only filled when the coupon has a code; otherwise the
        // three text views stay as the layout defines them.
        if(code != null){
            // Text sizes scale with the available width so the overlay lines up with the image on
            // any screen; e.g. a width of 1020 px gives 1020/22 = 46 px for the code and top date
            // and 1020/23 = 44 px for the bottom date.
            int textSize = getTextSizeForScale(textViewWidth, 22);

            tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvDateTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeForScale(textViewWidth, 22));
            tvDateBot.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeForScale(textViewWidth, 23));

            // Each text view is a box anchored to the parent's bottom with its text at the top, so
            // its height sets how far above the bottom the text starts; for 1020 px: 1020/1.75
            // gives 582 px for the code, 1020/1.04 gives 980 px for the top date and 1020/1.97
            // gives 517 px for the bottom date.
            int marginBottom = getTextViewHeightForScale(textViewWidth, 1.75F);
            RelativeLayout.LayoutParams lpTvCode = new RelativeLayout.LayoutParams(textViewWidth, marginBottom);
            lpTvCode.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tvCode.setLayoutParams(lpTvCode);
            tvCode.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            int topMarginBottom = getTextViewHeightForScale(textViewWidth,1.04F);
            RelativeLayout.LayoutParams lpTvDateTop = new RelativeLayout.LayoutParams(textViewWidth, topMarginBottom);
            lpTvDateTop.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tvDateTop.setLayoutParams(lpTvDateTop);
            tvDateTop.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            int botMarginBottom = getTextViewHeightForScale(textViewWidth,1.97f);
            RelativeLayout.LayoutParams lpTvDateBot = new RelativeLayout.LayoutParams(textViewWidth, botMarginBottom);
            lpTvDateBot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tvDateBot.setLayoutParams(lpTvDateBot);
            tvDateBot.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            // The top line uses a dotted numeric pattern for both dates; the bottom line uses a
            // longer localized pattern for the start and a day-only pattern for the end.
            String sDateTop = createStrDateForDisplay(R.string.coupon_date_top, coupon.getStartDateTime(), "yyyy.MM.dd",
                                                                                          coupon.getEndDateTime(), "yyyy.MM.dd");
            String sDateBot = createStrDateForDisplay(R.string.coupon_date_bottom, coupon.getStartDateTime(), "yyyy\ub144 MM\uc6d4 dd\uc77c", coupon.getEndDateTime(), "dd\uc77c");

            tvCode.setText(code);
            tvDateTop.setText(sDateTop);
            tvDateBot.setText(sDateBot);
        }
    }

    private String createStrDateForDisplay(int resId, String start, String startFormat, String end, String endFormat) {
        // Both inputs are parsed with the "yyyy-MM-dd" pattern and reformatted, then passed as
        // start and end format arguments to the string resource resId.
        String startDateString  = DateUtil.formattedDate(start, "yyyy-MM-dd", startFormat);
        String endDateString    = DateUtil.formattedDate(end, "yyyy-MM-dd", endFormat);

        return getString(resId, startDateString, endDateString);
    }

    private int getTextSizeForScale(int displayWidth, int scale) {
        // Integer division truncates to whole pixels; scale must not be zero.
        return displayWidth / scale;
    }

    private int getTextViewHeightForScale(int displayWidth, float scale) {
        // Float division followed by the cast truncates toward zero, e.g. 1020/1.75 = 582.86
        // becomes 582.
        return (int) (displayWidth / scale);
    }

    private void moveToWeb() {
        // Without a link the tap does nothing; otherwise the link is opened with a generic VIEW
        // intent, handled by whichever app accepts the URI.
        if(coupon.getLink() != null){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(coupon.getLink()));
            startActivity(intent);
        }
    }

}
