/*
 * Drives an in-app prompt that asks the user to rate the app in the store, plus a reward popup
 * that collects a phone number and requests a coupon from the server. Static methods decide when
 * the prompt is due from the run count, the days since first run and server-supplied thresholds.
 * They also persist the prompt state and the store-visit timestamp in the inherited preferences.
 * The single instance holds the currently shown dialog, its context and any pending request, so
 * closeReviewPopup acts on whatever the last show call or sendPhoneNumberForReward set up.
 * showReviewRewardGive must run before sendPhoneNumberForReward, because the response handler uses
 * mContext and alertDialog.
 */
package com.brametro.Manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.brametro.Activities.ActivityHome;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.CommonResult;
import com.brametro.Response.ResGenFreepassCoupon;
import com.brametro.Response.ResServiceInfo;
import com.brametro.Utils.CGson;
import com.brametro.Utils.CPreferences;

public class ReviewManager extends CPreferences{
	/**
	 * Set to true when the user taps through to the store; nothing in this class resets it.
	 */
	public static boolean isReview;

	private static ReviewManager reviewInstance;
	
    /**
     * Preference key holding one of the REVIEW_POP_* values.
     */
    public static final String PREF_REVIEW_ISPOP = "pref.review";
    
    public static final int REVIEW_POP_YET = 0;
    public static final int REVIEW_POP_NOW = 1;
    public static final int REVIEW_POP_ALREADY = 2;
    
    public static final String PREF_REVIEW_MOVE_TIME = "pref.review.move.time";
    
    /**
     * Run-count threshold, used until checkReviewPop overwrites it with the server's
     * conditionConnect.
     */
    public static int popTime = 5;
    /**
     * Days-since-first-run threshold, used until checkReviewPop overwrites it with the server's
     * conditionDay.
     */
    public static int popDay = 3;
    
    /**
     * Seconds that must pass after leaving for the store before checkPassTime returns true.
     */
    public static final int TIME_MIN_REVIEW_WRITE = 4;
    
    private AlertDialog alertDialog;
    private Context mContext;
    
	private APIModule apiModule;
	
	GoogleTracker tracker;
	private final String GA_CATEGORY_REVIEW = "ReviewPopup";
	private final String GA_CATEGORY_REWARD = "RewardPopup";
    
    /**
     * Lazily created; only the first caller's context reaches the superclass and the tracker, and
     * contexts passed later are ignored.
     */
    public static synchronized ReviewManager getInstance(Context context){
    	if(reviewInstance == null){
    		reviewInstance = new ReviewManager(context);
    	}
    	
    	return reviewInstance;
    }
    
    private ReviewManager(Context context) {
    	super(context);
    	tracker = GoogleTracker.getInstance(context);
	}
    
    public void setTrackerAction(String category, String event) {
    	tracker.setAction(category, event, "", 1);
    }
    
    /**
     * Each step is skipped when its object is null. Nulling apiModule keeps a second call from
     * cancelling the same request again.
     */
    public void closeReviewPopup() {
    	if(alertDialog != null){
    		alertDialog.dismiss();
    	}
    	
		if(apiModule != null){
			apiModule.cancelTask();
			apiModule = null;
		}
    }
    
    /**
     * The dialog is already showing when makeAlertDialog returns. Outside touches do not close it,
     * but the back key cancels it and fires the cancel listener below.
     */
    public void showReviewMakeView(final Context context) {
    	mContext = context;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_review_make, null);
        alertDialog = makeAlertDialog(view, false);
        
        Button btnYes = (Button) view.findViewById(R.id.btn_pop_register);
        Button btnNo = (Button) view.findViewById(R.id.btn_pop_pass);
        ImageView closeIcon = (ImageView) view.findViewById(R.id.review_close_icon);
        
        //리뷰 작성하기
        btnYes.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		getInstance(context).isReview = true;
				String marketURI = "market://details?id=" + context.getPackageName();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(marketURI));
				// The timestamp is stored before launching the store so that checkPassTime can
				// later measure how long the user was away.
				setReviewWriteTime(mContext, String.valueOf(System.currentTimeMillis()));

				((Activity) mContext).startActivityForResult(marketIntent, ActivityHome.REQUEST_REVIEW);
				setTrackerAction(GA_CATEGORY_REVIEW, "reviewConfirm");
				alertDialog.dismiss();
        	}
        });

        //이전에 작성함
        btnNo.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Clearing the first-run day restarts the day count, so the prompt can come back
        		// once popDay days pass again.
        		initReviewPopPref(mContext);
        		setTrackerAction(GA_CATEGORY_REVIEW, "reviewNext");
        		alertDialog.dismiss();
        	}
        });
        
        //다음 번에 입력하기
        closeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss() does not fire OnCancelListener, so closing with the icon leaves the
				// stored prompt state untouched.
				alertDialog.dismiss();
			}
		});

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				initReviewPopPref(mContext);
				setTrackerAction(GA_CATEGORY_REVIEW, "reviewBack");
			}
		});
    }
    
    /**
     * Builds the reward popup. The coupon button stays disabled until the shared text watcher
     * accepts all three phone fields.
     */
    public void showReviewRewardGive(final Context context) {
    	mContext = context;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_reward_event, null);
        alertDialog = makeAlertDialog(view, false);
        
        final TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm_msg);
        final EditText editPhone1 = (EditText) view.findViewById(R.id.edit_phone_1);
        final EditText editPhone2 = (EditText) view.findViewById(R.id.edit_phone_2);
        final EditText editPhone3 = (EditText) view.findViewById(R.id.edit_phone_3);
        
        editPhone1.setNextFocusDownId(R.id.edit_phone_2);
        editPhone2.setNextFocusDownId(R.id.edit_phone_3);
        
        final Button btnGetCoupon = (Button) view.findViewById(R.id.btn_yes);
        btnGetCoupon.setEnabled(false);
        
        btnGetCoupon.setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// The parts are joined with hyphens, e.g. "010", "123", "4567" become
        		// "010-123-4567".
        		String phone = editPhone1.getText().toString() + "-" + editPhone2.getText().toString() + "-" + editPhone3.getText().toString();
        		sendPhoneNumberForReward(phone);
				setTrackerAction(GA_CATEGORY_REWARD, "rewardConfirm");
        	}
        });
        
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				setTrackerAction(GA_CATEGORY_REWARD, "rewardBack");
			}
		});
        
        TextWatcher phoneWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// All three fields share this watcher, so any edit rechecks every part: the first
				// must have exactly 3 characters, the second at least 3 and the third exactly 4.
				if(editPhone1.getText().toString().length() == 3 
					//edit_phone_2의 자리수는 엄격하게 지정하지 않는다.
				 && editPhone2.getText().toString().length() > 2
				 && editPhone3.getText().toString().length() == 4){
					tvConfirm.setText(R.string.popup_review_reward_confirm);
					tvConfirm.setTextColor(mContext.getResources().getColor(R.color.bg_blue_dark));
					btnGetCoupon.setEnabled(true);
				}else{
					tvConfirm.setText(R.string.popup_review_reward_confirm_wrong);
					tvConfirm.setTextColor(mContext.getResources().getColor(R.color.common_red_dark));
					btnGetCoupon.setEnabled(false);
				}
			}
		};
		
		editPhone1.addTextChangedListener(phoneWatcher);
		editPhone2.addTextChangedListener(phoneWatcher);
		editPhone3.addTextChangedListener(phoneWatcher);
    }
    
    /**
     * A new APIModule is kept in the field so closeReviewPopup can cancel the request. Responses
     * whose retcode is not success are ignored. Otherwise retcontents is re-parsed as
     * ResGenFreepassCoupon, and only ret 0 closes the dialog, so a failure or an
     * already-registered number leaves it open for another try.
     */
    public void sendPhoneNumberForReward(String phoneNumber) {
		apiModule = new APIModule();
		apiModule.sendPhoneNumberForReward(mContext, phoneNumber, new Response.Listener() {
			
			@Override
			public void onResponse(Object response) {
				CommonResult resultContents = (CommonResult) response;
				if(resultContents.retcode == CommonResult.REST_RET_CODE_SUCCESS){
					String contents = resultContents.retcontents.toString();
					CGson gson = new CGson();
					ResGenFreepassCoupon res = gson.fromJson(contents, ResGenFreepassCoupon.class);
					showReturnMessageToast(res.getRet());
					if(res.getRet() == 0){
						// 성공일 경우에는 dialog를 종료합니다.
						alertDialog.dismiss();
					}
				}
			}
		});
	}
    
    /**
     * Only ret codes -1, 0 and 2 produce a toast; any other code is silent.
     */
    private void showReturnMessageToast(int result) {
		String message;
		switch (result) {
		case -1:
			message = mContext.getString(R.string.popup_review_reward_generate_fail);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			break;
		case 0:
			message = mContext.getString(R.string.popup_review_reward_generate_success);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			message = mContext.getString(R.string.popup_review_reward_phone_exist);
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
    
    /**
     * Builds on mContext, so callers must set it first, as both show methods do.
     */
    public AlertDialog makeAlertDialog(View view, boolean isCancelable){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);    
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(isCancelable);
		dialog.show();
		return dialog;
	}
    
    /**
     * Returns false when the control info has no review section.
     */
    public static boolean useReviewReward(Context context){
    	ResServiceInfo.CtrlInfo.Review reviewInfo = ServiceManager.getCtrlInfo(context).reviewInfo;
    	if(reviewInfo != null){
    		return reviewInfo.useReward;
    	}
    	return false;
    }
    
    /**
     * With popTime 5 and popDay 3, the first call stores nowDay as the first run, so passDate 0 is
     * less than 3 and the result is YET. Three or more days later with runCount 5 the result is
     * NOW. With runCount 4 the result is YET, and the preference is not written on that path.
     */
    public static int checkReviewPop(Context context, String nowDay) {
    	int runCount = UserManager.getRunCount(context);
    	int passDate;
    	
    	ResServiceInfo.CtrlInfo.Review reviewInfo = ServiceManager.getCtrlInfo(context).reviewInfo;
    	
    	if(reviewInfo != null){
			// The server values replace the static defaults for every later call.
			popTime = reviewInfo.conditionConnect;
			popDay = reviewInfo.conditionDay;
    	}
    	
    	if(runCount < popTime){
    		UserManager.setRunCount(context, runCount);
    	}
    	
    	String firstDay = UserManager.getFirstRunTime(context);
    	// An empty string means no first run was ever recorded or initReviewPopPref cleared it.
    	if(firstDay.equals("")){
    		UserManager.setFirstRunTime(context, nowDay);
    		firstDay = nowDay;
    	}
    	
    	passDate = UserManager.checkPassDate(context, firstDay, nowDay);
    	if(passDate < popDay) {
    		setReviewPop(context, REVIEW_POP_YET);
    		return REVIEW_POP_YET;
        }
    	
        if(runCount >= popTime){
	    	setReviewPop(context, REVIEW_POP_NOW);
	    	return REVIEW_POP_NOW;
        }
        return REVIEW_POP_YET;
	}
    
    public static void setReviewPop(Context context, int popValue) {
    	init(context);
		editor.putInt(PREF_REVIEW_ISPOP, popValue);
		editor.commit();
	}

	public static int getReviewPop(Context context) {
		init(context);
		return pref.getInt(PREF_REVIEW_ISPOP, REVIEW_POP_YET);
	}
	
	 /**
	  * Both times are millisecond strings, and the gap is truncated to whole seconds: saved 10000
	  * and now 15500 give 5, which is greater than 4, so true; now 14999 gives 4, so false. No
	  * saved time gives false.
	  */
	 public static boolean checkPassTime(Context context, String nowTime) {
		 long nowCal = Long.parseLong(nowTime);
		 String savedTime = getReviewWriteTime(context);
			
		 if(savedTime.equals("")){
			 return false;
		 }
	        
		 long savedCal = Long.parseLong(savedTime);
		 long gapCal = (nowCal - savedCal)/1000;
	        
		 return gapCal > TIME_MIN_REVIEW_WRITE;
	 }
	 
	 public static void setReviewWriteTime(Context context, String saveTime) {
    	init(context);
		editor.putString(PREF_REVIEW_MOVE_TIME, saveTime);
		editor.commit();
	}

	public static  String getReviewWriteTime(Context context) {
		init(context);
		return pref.getString(PREF_REVIEW_MOVE_TIME, "");
	}

	//다시 팝업 뜨게하기 위해
	public static void initReviewPopPref(Context context) {
		init(context);
		UserManager.setFirstRunTime(context, "");
    	setReviewPop(context, REVIEW_POP_YET);
	}

}
