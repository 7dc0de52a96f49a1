/*
 * Builds one favourite-word row as a LinearLayout that wraps the inflated list_item_word_favo
 * layout. Its setters fill the three texts, switch delete mode, mark the delete checkbox or the
 * speaker, and apply the language visibility options. The delete and speaker images are public
 * fields, so owners can reach them directly.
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

public class WordFavoItemView extends LinearLayout{
	
	private TextView mTvChinese;
	private TextView mTvPinyin;
	private TextView mTvTranslate;
	
	public ImageView ivDelete;
	public ImageView ivSpeaker;
	
	public WordFavoItemView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false so the parent's layout params are applied, then added
		// as this view's only child.
		View view = inflater.inflate(R.layout.list_item_word_favo, this, false);
		
		mTvChinese = (TextView) view.findViewById(R.id.tv_word_item_chinese);
		mTvPinyin = (TextView) view.findViewById(R.id.tv_word_item_pinyin);
		mTvTranslate = (TextView) view.findViewById(R.id.tv_word_item_translate);
		ivSpeaker = (ImageView)view.findViewById(R.id.iv_speaker);
		ivDelete = (ImageView)view.findViewById(R.id.iv_add_check);
		
		addView(view);
	}
	
	public void setWordData(String ch, String pin, String kr){
		mTvChinese.setText(ch);
		mTvPinyin.setText(pin);
		mTvTranslate.setText(kr);
	}
	
	/**
	 * Delete mode shows the checkbox and swaps the speaker to its inactive image; leaving it hides
	 * the checkbox and restores the normal speaker.
	 */
	public void setDeleteMode(boolean isDeleteMode){
		if(isDeleteMode){ 
			ivDelete.setVisibility( VISIBLE );
			ivSpeaker.setImageResource(R.drawable.word_speaker_inactive); 
		}else{
			ivDelete.setVisibility( GONE );
			ivSpeaker.setImageResource(R.drawable.word_speaker);
		}
	}
	
	public void checkDelete(boolean isChecked){
		if(isChecked){
			ivDelete.setImageResource(R.drawable.checkbox_checked);
		}else{
			ivDelete.setImageResource(R.drawable.checkbox_unchecked);
		}
	}
	
	/**
	 * Nothing here resets the selected image; a later setDeleteMode call is what puts the normal
	 * or inactive speaker back.
	 */
	public void checkListen(){
		ivSpeaker.setImageResource(R.drawable.word_speaker_selected);
	}
	
	/**
	 * A null manager leaves the visibility of each text as it was.
	 */
	public void setViewOption(ViewOptionLanguageManager optionManager){
		if(optionManager != null){
			if(optionManager.isShowCh){
				mTvChinese.setVisibility(View.VISIBLE);
			}else{
				mTvChinese.setVisibility(View.GONE);
			}
			
			if(optionManager.isShowPin){
				mTvPinyin.setVisibility(View.VISIBLE);
			}else{
				mTvPinyin.setVisibility(View.GONE);
			}
			
			if(optionManager.isShowKr){
				mTvTranslate.setVisibility(View.VISIBLE);
			}else{
				mTvTranslate.setVisibility(View.GONE);
			}
		}
	}
	
}
