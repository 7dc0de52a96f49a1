/*
 * A list row for one vocabulary word that inflates its own row layout and fills three text lines
 * from a word object. It also switches each text line, the add checkbox and the speaker icon on or
 * off for the current mode. The adapter rebinds a row by calling setWordData, then setViewOption,
 * then setVisibleAdd, and last either checkAdd or checkPlay.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametro.Manager.ViewOptionLanguageManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;

public class WordItemView extends LinearLayout {
	Context context;
	private TextView mTvChinese;
	private TextView mTvPinyin;
	private TextView mTvTranslate;

	public ImageView ivSpeaker;
	public ImageView ivAdd;
	
	public WordItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		String infalInflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infalInflater);
		// With attachToRoot false, inflate returns the layout's own root, which addView then makes
		// this view's only child; the lookups below search that root.
		View v = li.inflate(R.layout.list_item_word, this, false);
		mTvChinese = (TextView) v.findViewById(R.id.tv_word_item_chinese);
		mTvPinyin = (TextView) v.findViewById(R.id.tv_word_item_pinyin);
		mTvTranslate = (TextView) v.findViewById(R.id.tv_word_item_translate);

		ivSpeaker = (ImageView) v.findViewById(R.id.iv_speaker);
		ivAdd = (ImageView) v.findViewById(R.id.iv_add_check);
		addView(v);
	}
	
	public void setWordData(ResLectureDetail.Word word) {
		mTvChinese.setText(word.chn);
		mTvTranslate.setText(word.kor);
		mTvPinyin.setText(word.pinyin);
	}
	
	public void setViewOption(ViewOptionLanguageManager viewOptionManager) {
		// A null manager leaves all three text lines at whatever visibility they had, which on a
		// recycled row is the last manager's choice.
		if(viewOptionManager != null) {
			
		
			// GONE rather than INVISIBLE, so a hidden line frees its space and the row shrinks.
			if(viewOptionManager.isShowCh)
				mTvChinese.setVisibility(View.VISIBLE);
			else
				mTvChinese.setVisibility(View.GONE);
			
			if(viewOptionManager.isShowPin)
				mTvPinyin.setVisibility(View.VISIBLE);
			else
				mTvPinyin.setVisibility(View.GONE);
			
			if(viewOptionManager.isShowKr)
				mTvTranslate.setVisibility(View.VISIBLE);
			else
				mTvTranslate.setVisibility(View.GONE);
		}
	}
	public void setVisibleAdd(boolean isShow){
		
		if(isShow){
			ivAdd.setVisibility(View.VISIBLE);
		}else{
			ivAdd.setVisibility(View.GONE);
		}
		
		
	}
	public void checkAdd(boolean isCheck){
		// In add mode the speaker always shows its inactive look, so a recycled row that was
		// highlighted as playing loses that state.
		ivSpeaker.setBackgroundResource(R.drawable.word_speaker_inactive);
		if(isCheck){
			ivAdd.setImageResource(R.drawable.checkbox_checked);
		}else{
			ivAdd.setImageResource(R.drawable.checkbox_unchecked);
		}
		
	}
	public void checkPlay(boolean isPlay){
		
		if(isPlay){
			ivSpeaker.setBackgroundResource(R.drawable.word_speaker_selected);
		}else{
			ivSpeaker.setBackgroundResource(R.drawable.word_speaker);
		}
	}
}
