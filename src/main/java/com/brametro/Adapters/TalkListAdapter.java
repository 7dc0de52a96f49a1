/*
 * Renders a dialogue list in which each row is one ResLectureDetail.Talk speech bubble with its
 * sentences and per-row answer and play buttons. getView binds a talk to a recycled list_item_talk
 * view. The shared mOnClickListener flips the talk's isAnwserSelected or isPlaySelected flag and
 * calls notifyDataSetChanged, so getView redraws every row from those flags. mIndexOfPlaying
 * tracks the one talk whose play button is on, and both the click listener and unSelectPlayButton
 * keep it in step. toggleAnwser strips brace markers from a sentence and, while answers are
 * hidden, covers each braced part with an underline image.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

public class TalkListAdapter extends BaseAdapter {

	private final String TAG = "TalkListAdapter";
	
	private ArrayList<Object> mData = new ArrayList<Object>();
	private Context mContext = null;
	
	/**
	 * Position in mData of the talk whose play button is selected, or -1 when there is none;
	 * selecting a new talk first clears the previous one, so at most one talk is marked.
	 */
	private int mIndexOfPlaying = -1;
	private OnPlayClickListener mOnPlayListener;
	
	private final int CN_BLACK = Color.rgb(67, 67, 67);
	private final int PY_RED = Color.rgb(255, 64, 67);
	
    public interface OnPlayClickListener {
    	void onClickPlay(ResLectureDetail.Talk talk);
    	void onClickStop();
    }
    
    public void setOnPlayListener(OnPlayClickListener onPlayListener) {
    	mOnPlayListener = onPlayListener;
    }
	
	/**
	 * talkItems is cast unchecked to ArrayList<Object> and kept by reference, so later edits to
	 * that list show up here; null keeps the empty list.
	 */
	public TalkListAdapter(Context context, Object talkItems) {
		this.mContext = context;
		if(talkItems != null) {
			mData = (ArrayList<Object>) talkItems;	
		}
	}
	
	public void addItem(Object talk) {
		mData.add(talk);
		notifyDataSetChanged();
	}	
	
	/**
	 * Replaces the list instead of appending to it; mIndexOfPlaying is left unchanged, so it now
	 * refers to a position in the new list.
	 */
	public void addData(ArrayList<Object> talkItems) {
		mData = talkItems;
		notifyDataSetChanged();
	}
	
	public Object getPlayingItem() {
		if(mIndexOfPlaying != -1) {
			return mData.get(mIndexOfPlaying);
		}
		return null;
	}
	
	/**
	 * Clears the playing mark without calling onClickStop; does nothing when no talk is playing.
	 */
	public void unSelectPlayButton() {
		if(mIndexOfPlaying != -1) {
			ResLectureDetail.Talk talk = (ResLectureDetail.Talk) mData.get(mIndexOfPlaying);
			talk.isPlaySelected = false;
			Log.i(TAG, "unSelectPlayButton mIndexOfPlaying: " + mIndexOfPlaying + ", isPlaySelected: " + talk.isPlaySelected);
			mIndexOfPlaying = -1;
			
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Stays null on phones, so the alignment rules in the orderType switch apply only on
		// tablets.
		RelativeLayout.LayoutParams params = null; 
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_item_talk, null);
		}

		final ResLectureDetail.Talk talk = (ResLectureDetail.Talk)mData.get(position);
		
		View talkBox = convertView.findViewById(R.id.container_item_talk_box);

		ImageView leftTail = (ImageView) convertView.findViewById(R.id.iv_box_tail_left);
		ImageView rightTail = (ImageView) convertView.findViewById(R.id.iv_box_tail_right);
		TextView translate = (TextView) convertView.findViewById(R.id.tv_talk_item_translate);
		TextView chinese = (TextView) convertView.findViewById(R.id.tv_talk_item_chinese);
		TextView pinyin = (TextView) convertView.findViewById(R.id.tv_talk_item_pinyin);
		
		Button answer = (Button) convertView.findViewById(R.id.btn_talk_item_anwser);
		Button play = (Button) convertView.findViewById(R.id.btn_talk_item_play);
		
		// Tags carry the row position so the single shared listener can find the right talk when a
		// recycled button is clicked.
		answer.setTag(position);
		play.setTag(position);
		answer.setSelected(talk.isAnwserSelected);
		play.setSelected(talk.isPlaySelected);
		
		answer.setOnClickListener(mOnClickListener);
		play.setOnClickListener(mOnClickListener);
		
		
		// On tablets the bubble gets fresh wrap_content params with margins from
		// CommonUtil.getPx(20) and getPx(15); setting margins after setLayoutParams still works
		// because it is the same params object.
		boolean isTablet = mContext.getResources().getBoolean(R.bool.tablet);
		if(isTablet) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			talkBox.setLayoutParams(params);
			int leftRight = CommonUtil.getPx(mContext, 20);
			int topBottom = CommonUtil.getPx(mContext, 15);
			params.setMargins(leftRight, topBottom, leftRight, topBottom);
		}

		// "L" shows the left tail and aligns the bubble left, and "R" does the same on the right;
		// any other value leaves the tail visibility from the recycled view unchanged.
		switch (talk.orderType) {
		case "L":
			leftTail.setVisibility(View.VISIBLE);
			rightTail.setVisibility(View.INVISIBLE);
			if(params != null) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			break;
		case "R":
			leftTail.setVisibility(View.INVISIBLE);
			rightTail.setVisibility(View.VISIBLE);
			if(params != null) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			break;
		}

		ResLectureDetail.Sentence sentence;
		for (int i = 0; i < talk.sentences.size(); i++) {
			sentence = talk.sentences.get(i);
			int type = sentence.type;
			String nationCode = sentence.nationalCode;
			String sentenceText = sentence.text;

			// hide view if no sentences
			if (sentenceText == null) {
				// A null text hides the whole bubble and stops the loop, so later sentences of
				// this talk are not shown; a non-null text makes the box visible again on a
				// recycled view.
				talkBox.setVisibility(View.GONE);
				break;
			} else {
				talkBox.setVisibility(View.VISIBLE);
			}

			// Type 0 goes to the Chinese field when its nationalCode equals the education nation
			// code, and to the translation field otherwise; type 1 is pinyin, and other types are
			// ignored.
			switch (type) {
			case 0:
				
				if (nationCode.equals(CommonUtil.getEducationNationCode(mContext))) {
					chinese.setText(toggleAnwser(sentenceText, talk.isAnwserSelected, CN_BLACK));
				} else {
					translate.setText(sentenceText);
				}
				break;
			case 1:
				pinyin.setText(toggleAnwser(sentenceText, talk.isAnwserSelected, PY_RED));
				break;
			}
		}
		
		return convertView;
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Button btn = (Button) v;
			
			// pos is the tag set in getView, so it is the row's position in mData when the row was
			// bound.
			final int pos = (Integer) v.getTag();
			final ResLectureDetail.Talk talk = (ResLectureDetail.Talk) mData.get(pos);
		
			switch(v.getId()) {
			case R.id.btn_talk_item_anwser:
				talk.isAnwserSelected = !talk.isAnwserSelected;
				break;
			case R.id.btn_talk_item_play:
				if(talk.isPlaySelected) {	// play가 활성화된 상태인 경우
					mIndexOfPlaying = -1;
					talk.isPlaySelected = false;
					
					if(mOnPlayListener != null) mOnPlayListener.onClickStop();
					
				} else {					// play가 비활성화된 상태인 경우
					// The previously playing talk is cleared before this one is marked, so only
					// one play button stays selected.
					if(mIndexOfPlaying != -1) {
						ResLectureDetail.Talk prevPlayingTalk = (ResLectureDetail.Talk) mData.get(mIndexOfPlaying);
						prevPlayingTalk.isPlaySelected = false;
					}
					
					// onClickPlay runs before mIndexOfPlaying moves to pos, so getPlayingItem
					// called inside it still returns the previous talk.
					if(mOnPlayListener != null) mOnPlayListener.onClickPlay(talk);
					
					mIndexOfPlaying = pos;
					talk.isPlaySelected = true;
				}
				break;
			}
			
			// Redraws every row so each button's selected state follows the updated flags.
			notifyDataSetChanged();
		}
	};
	

	/**
	 * Returns the sentence with every brace marker removed. Unless isAnwserMode is set, each
	 * formerly braced run is covered by an under_line ImageSpan whose width is a per-character
	 * size (getPx 17 for CN_BLACK, 7 otherwise) times the run length; color only chooses that
	 * size.
	 */
	private SpannableStringBuilder toggleAnwser(String sentenceText, boolean isAnwserMode, int color) {
		
		// If no brace pair is found, this builder, holding the original text including any
		// full-width braces, is what gets returned.
		SpannableStringBuilder builder = new SpannableStringBuilder(sentenceText);
		
		sentenceText = sentenceText.replace("｛", "{");  // 전각 괄호 대체
		sentenceText = sentenceText.replace("｝", "}");
		
		if(sentenceText.contains("{") && sentenceText.contains("}")) {	// 괄호가 있는 경우
			
			// Indexes are computed against the brace-free text: each new index subtracts the
			// number of braces already seen. For "a{bc}d{ef}g", braces at 1, 4, 6 and 9 give
			// starts [1, 6-2=4] and ends [4-1=3, 9-3=6], which in "abcdefg" cover "bc" and "ef".
			ArrayList<Integer> startIdx = new ArrayList<Integer>();
			ArrayList<Integer> endIdx = new ArrayList<Integer>();
			
			int tempStart = sentenceText.indexOf("{");
			startIdx.add(tempStart);
			
			int tempEnd = sentenceText.indexOf("}");
			endIdx.add(tempEnd-1);
			
			// Each pass looks for the next { and } after the previous ones; the loop ends once no
			// further { is found, and results of -1 or 0 are not recorded.
			while(tempStart>=0) {
				tempStart = sentenceText.indexOf("{", tempStart + 1);
				tempEnd = sentenceText.indexOf("}", tempEnd + 1);
				
				if(tempStart > 0) {
					startIdx.add(tempStart - (startIdx.size() + endIdx.size() ));
				}
				
				if(tempEnd > 0) {
					endIdx.add(tempEnd - (startIdx.size() + endIdx.size() ));
				}
			}
			
			sentenceText = sentenceText.replace("{", "");
			sentenceText = sentenceText.replace("}", "");
			
			builder = new SpannableStringBuilder(sentenceText);

			if(!isAnwserMode) {
				for(int i=0; i<startIdx.size(); i++) {
					
					int len = 0;
					
					if(color == CN_BLACK) {
						len = CommonUtil.getPx(mContext, 17);
					} else {
						len = CommonUtil.getPx(mContext, 7);
					}
					int width = len * (endIdx.get(i)-startIdx.get(i));
					

					Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.under_line);
					mDrawable.setBounds(0, 0, width, CommonUtil.getPx(mContext, 17));
					
					try {
						// Spans are set only when both indexes fit inside the builder; an
						// exception from setSpan is caught and ignored, so that run is shown as
						// plain text.
						if(builder.length() >= startIdx.get(i) && builder.length() >= endIdx.get(i)) {
							ImageSpan span = new ImageSpan(mDrawable);
							builder.setSpan(span, startIdx.get(i), endIdx.get(i),
								    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);							
						}
					} catch (Exception e) {
						
					}
				}
			}
		}
		return builder;
	}

}
