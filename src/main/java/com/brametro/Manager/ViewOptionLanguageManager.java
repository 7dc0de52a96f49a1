/*
 * Lets a screen choose which of three options, Kr, Pin and Ch, are shown, and keeps that choice in
 * preferences separately for each className. Committed choices live in the isShow fields and edits
 * made in the dialog live in the temp fields. setLanguage loads the committed values, the popup
 * copies them into the temp fields, selectListener toggles the temp values, and saveListener
 * copies them back, notifies the listener and persists them. The listener must be set before
 * setLanguage or a save, because both call it directly.
 */
package com.brametro.Manager;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brametro.R;
import com.brametro.Utils.CPreferences;
import com.brametro.Utils.CommonUtil;

public class ViewOptionLanguageManager extends CPreferences {
	Context context;
	/**
	 * Prefixes every preference key, so each className keeps its own three flags; for example,
	 * className "A" stores Kr under "Apref.latestSelectedLanguagepref.isShowKr".
	 */
	String className;
	public ViewOptionSaveListener viewOptionSaveListener;
	private ImageView ivKr, ivPin, ivCh;
	private AlertDialog dialog;

	public static final String LATEST_SELECTED_LANGUAGE = "pref.latestSelectedLanguage";

	public final static String IS_SHOW_KR = "pref.isShowKr";
	public final static String IS_SHOW_PIN = "pref.isShowPin";
	public final static String IS_SHOW_CH = "pref.isShowCh";

	/**
	 * Committed flags. They default to true until setLanguage loads stored values, and change only
	 * through setLanguage or save.
	 */
	public boolean isShowKr=true;
	public boolean isShowPin=true;
	public boolean isShowCh=true;

	/**
	 * Working copies that only the dialog changes; cancel leaves them unapplied, and the next
	 * opening overwrites them.
	 */
	public boolean tempShowKr=true;
	public boolean tempShowPin=true;
	public boolean tempShowCh=true;

	public ViewOptionLanguageManager(Context c, String className) {
		super(c);
		context=c;
		this.className=className;
	}

	public void setViewOptionSaveListener(ViewOptionSaveListener viewOptionSaveListener) {
		this.viewOptionSaveListener = viewOptionSaveListener;
	}

	public void showViewOptionLanguagePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popup_view_option_language, null);
		builder.setView(view);
		dialog = builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
		ivKr = (ImageView) view.findViewById(R.id.iv_kr);
		ivPin = (ImageView) view.findViewById(R.id.iv_pin);
		ivCh = (ImageView) view.findViewById(R.id.iv_ch);

		LinearLayout llKr = (LinearLayout) view.findViewById(R.id.ll_kr);
		LinearLayout llPin = (LinearLayout) view.findViewById(R.id.ll_pin);
		LinearLayout llCh = (LinearLayout) view.findViewById(R.id.ll_ch);

		Button btnSave = (Button) view.findViewById(R.id.btn_save);

		// Each opening edits the saved values afresh, so a cancelled edit is not saved later, and
		// the checkbox icons are drawn from them.
		tempShowKr=isShowKr;
		tempShowPin=isShowPin;
		tempShowCh=isShowCh;
		if (isShowKr){
			ivKr.setImageResource(R.drawable.checkbox_checked);
		}else{
			ivKr.setImageResource(R.drawable.checkbox_unchecked);
		}
		if (isShowPin){
			ivPin.setImageResource(R.drawable.checkbox_checked);
		}else{
			ivPin.setImageResource(R.drawable.checkbox_unchecked);
		}
		if (isShowCh){
			ivCh.setImageResource(R.drawable.checkbox_checked);
		}else{
			ivCh.setImageResource(R.drawable.checkbox_unchecked);
		}

		ivCancel.setOnClickListener(cancelListener);
		llKr.setOnClickListener(selectListener);
		llPin.setOnClickListener(selectListener);
		llCh.setOnClickListener(selectListener);
		btnSave.setOnClickListener(saveListener);

		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width=CommonUtil.getPx(context, 300);
		// The height is set equal to the width, which makes the dialog square.
		params.height=params.width;
		dialog.getWindow().setAttributes(params);
	}

	//저장 버튼 클릭 이벤트
	View.OnClickListener saveListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The temp values are copied first so that onSave already sees the new flags;
			// saveLanguage then persists those same committed values.
			isShowKr=tempShowKr;
			isShowPin=tempShowPin;
			isShowCh=tempShowCh;
			viewOptionSaveListener.onSave();
			dialog.dismiss();

			saveLanguage();
		}
	};

	//취소 버튼 클릭 이벤트
	View.OnClickListener cancelListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	//언어 선택 클릭 이벤트
	View.OnClickListener selectListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Counts how many options are on in the working copy, so the click below can refuse to
			// uncheck the last one.
			int selectedCheckCount=0;
			if (tempShowKr){
				selectedCheckCount++;
			}

			if (tempShowPin){
				selectedCheckCount++;
			}

			if (tempShowCh){
				selectedCheckCount++;
			}

			switch (v.getId()){
				case R.id.ll_kr:
					// Unchecking is refused when this is the only checked option: with Kr alone
					// on, the count is 1 and the toast is shown instead. Checking an unchecked
					// option always goes through.
					if (tempShowKr && selectedCheckCount<=1){
						showSelectGuideToast();
						return;
					}
					tempShowKr=!tempShowKr;
					if (tempShowKr){
						ivKr.setImageResource(R.drawable.checkbox_checked);
					}else{
						ivKr.setImageResource(R.drawable.checkbox_unchecked);
					}
					break;
				case R.id.ll_pin:
					if (tempShowPin && selectedCheckCount<=1){
						showSelectGuideToast();
						return;
					}
					tempShowPin=!tempShowPin;
					if (tempShowPin){
						ivPin.setImageResource(R.drawable.checkbox_checked);
					}else{
						ivPin.setImageResource(R.drawable.checkbox_unchecked);
					}
					break;
				case R.id.ll_ch:
					if (tempShowCh && selectedCheckCount<=1){
						showSelectGuideToast();
						return;
					}
					tempShowCh=!tempShowCh;
					if (tempShowCh){
						ivCh.setImageResource(R.drawable.checkbox_checked);
					}else{
						ivCh.setImageResource(R.drawable.checkbox_unchecked);
					}
					break;
			}
		}
	};

	private void showSelectGuideToast(){
		Toast.makeText(context, R.string.message_view_option_language_select_guide, Toast.LENGTH_LONG).show();
	}

	public interface ViewOptionSaveListener{
		void onSave();
	}

	/**
	 * Loads the three flags for this className, with each one defaulting to true if it was never
	 * saved, syncs the working copies, and calls onSave without opening the dialog.
	 */
	public void setLanguage() {
		init(context);
		isShowKr=pref.getBoolean(className+LATEST_SELECTED_LANGUAGE+IS_SHOW_KR, true);
		isShowPin=pref.getBoolean(className+LATEST_SELECTED_LANGUAGE+IS_SHOW_PIN, true);
		isShowCh=pref.getBoolean(className+LATEST_SELECTED_LANGUAGE+IS_SHOW_CH, true);

		tempShowKr=isShowKr;
		tempShowPin=isShowPin;
		tempShowCh=isShowCh;
		viewOptionSaveListener.onSave();
	}

	/**
	 * Writes the committed flags, not the working copies, under the same className-prefixed keys
	 * that setLanguage reads.
	 */
	public void saveLanguage() {
		init(context);
		editor.putBoolean(className+LATEST_SELECTED_LANGUAGE+IS_SHOW_KR, isShowKr);
		editor.putBoolean(className+LATEST_SELECTED_LANGUAGE+IS_SHOW_PIN, isShowPin);
		editor.putBoolean(className+LATEST_SELECTED_LANGUAGE+IS_SHOW_CH, isShowCh);
		editor.commit();
	}
}
