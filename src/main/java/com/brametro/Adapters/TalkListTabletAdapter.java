/*
 * Shows talks two at a time, chosen by a page number, instead of listing every talk. getView maps
 * slot 0 or 1 to mData position pageNum*2+index and binds that talk's decoded sentences. It tags
 * the buttons with that absolute position so the shared click listener updates the right talk's
 * answer and play flags before redrawing. Answer hiding keeps the text in place but paints the
 * first braced run white on white, or in the given colour when answers are shown.
 */
package com.brametro.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Utils.CURLDecoder;
import com.brametro.Utils.CommonUtil;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class TalkListTabletAdapter extends BaseAdapter {

	private final String TAG = "TalkListAdapter";

	private ArrayList<Object> mData = new ArrayList<Object>();
	private Context mContext = null;

	private int mIndexOfPlaying = -1;
	private OnPlayClickListener mOnPlayListener;

	/**
	 * Zero-based page index; page n shows mData items 2n and 2n+1.
	 */
	private int pageNum = 0;

	public interface OnPlayClickListener {
		void onClickPlay(ResLectureDetail.Talk talk);

		void onClickStop();
	}

	public void setOnPlayListener(OnPlayClickListener onPlayListener) {
		mOnPlayListener = onPlayListener;
	}

	public TalkListTabletAdapter(Context context, Object talkItems) {
		this.mContext = context;
		if (talkItems != null) {
			mData = (ArrayList<Object>) talkItems;
		}
	}

	public void addItem(Object talk) {
		mData.add(talk);
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Object> talkItems) {
		mData = talkItems;
		notifyDataSetChanged();
	}

	/**
	 * There is no upper bound here, so the caller must keep pageNum*2+1 below the list size,
	 * because getView reads both slots of the page.
	 */
	public void setNextPageNum() {
		pageNum++;
	}

	/**
	 * Stops at zero so the page index never goes negative.
	 */
	public void setPrePageNum() {
		if (pageNum <= 0)
			return;
		pageNum--;
	}

	public int getPageNum() {
		return pageNum;
	}

	public Object getPlayingItem() {
		if (mIndexOfPlaying != -1) {
			return mData.get(mIndexOfPlaying);
		}
		return null;
	}

	public void unSelectPlayButton() {
		if (mIndexOfPlaying != -1) {
			ResLectureDetail.Talk talk = (ResLectureDetail.Talk) mData.get(mIndexOfPlaying);
			talk.isPlaySelected = false;
			Log.i(TAG, "unSelectPlayButton mIndexOfPlaying: " + mIndexOfPlaying
					+ ", isPlaySelected: " + talk.isPlaySelected);
			mIndexOfPlaying = -1;

			notifyDataSetChanged();
		}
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
	public View getView(final int index, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.list_item_talk, null);
		}

		// For example, pageNum 3 with index 1 reads mData item 7.
		int pos = pageNum * 2 + index;
		final ResLectureDetail.Talk talk = (ResLectureDetail.Talk) mData.get(pos);

		TextView translate = (TextView) convertView
				.findViewById(R.id.tv_talk_item_translate);
		TextView chinese = (TextView) convertView
				.findViewById(R.id.tv_talk_item_chinese);
		TextView pinyin = (TextView) convertView
				.findViewById(R.id.tv_talk_item_pinyin);

		Button answer = (Button) convertView
				.findViewById(R.id.btn_talk_item_anwser);
		Button play = (Button) convertView.findViewById(R.id.btn_talk_item_play);

		// The absolute position is tagged rather than index, so clicks on page 3 act on items 6
		// and 7.
		answer.setTag(pos);
		play.setTag(pos);
		answer.setSelected(talk.isAnwserSelected);
		play.setSelected(talk.isPlaySelected);

		answer.setOnClickListener(mOnClickListener);
		play.setOnClickListener(mOnClickListener);

		switch (talk.orderType) {
		case "L":
			break;
		case "R":
			break;
		}

		ResLectureDetail.Sentence sentence;
		for (int i = 0; i < talk.sentences.size(); i++) {
			sentence = talk.sentences.get(i);
			int type = sentence.type;
			String nationCode = sentence.nationalCode;
			String sentenceText = sentence.text;
			// Every sentence text passes through CURLDecoder.decode with UTF-8 before display;
			// unlike TalkListAdapter, a null text does not hide the row, and toggleAnwser treats a
			// null result as an empty string.
			sentenceText = CURLDecoder.decode(sentenceText, CURLDecoder.CHARSET_UTF8);
			
			// Type 0 goes to the Chinese field when its nationalCode matches the education nation
			// code and to the translation field otherwise; type 1 is pinyin in a dark red.
			switch (type) {
			case 0:
				if (nationCode.equals(CommonUtil.getEducationNationCode(mContext))) {
					chinese.setText(toggleAnwser(sentenceText,
							talk.isAnwserSelected, Color.rgb(67, 67, 67)));
				} else {
					translate.setText(sentenceText);
				}
				break;
			case 1:
				pinyin.setText(toggleAnwser(sentenceText,
						talk.isAnwserSelected, Color.rgb(196, 26, 41)));
				break;
			}
		}

		return convertView;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Button btn = (Button) v;

			final int pos = (Integer) v.getTag();
			final ResLectureDetail.Talk talk = (ResLectureDetail.Talk) mData.get(pos);

			switch (v.getId()) {
			case R.id.btn_talk_item_anwser:
				talk.isAnwserSelected = !talk.isAnwserSelected;
				break;
			case R.id.btn_talk_item_play:
				if (talk.isPlaySelected) { // play가 활성화된 상태인 경우
					mIndexOfPlaying = -1;
					talk.isPlaySelected = false;

					if (mOnPlayListener != null)
						mOnPlayListener.onClickStop();

				} else { // play가 비활성화된 상태인 경우
					// Only one talk stays marked as playing: the previous one is cleared first,
					// and the listener is called before mIndexOfPlaying moves to pos.
					if (mIndexOfPlaying != -1) {
						ResLectureDetail.Talk prevPlayingTalk = (ResLectureDetail.Talk) mData
								.get(mIndexOfPlaying);
						prevPlayingTalk.isPlaySelected = false;
					}

					if (mOnPlayListener != null)
						mOnPlayListener.onClickPlay(talk);

					mIndexOfPlaying = pos;
					talk.isPlaySelected = true;
				}
				break;
			}

			notifyDataSetChanged();
		}
	};

	/**
	 * Handles only the first brace pair. The braces are removed, and the span runs from the {
	 * position to one before the }, which in the brace-free text is exactly the braced run. For
	 * "ab{cd}e", start 2 and end 5-1=4 cover "cd" in "abcde".
	 */
	private SpannableStringBuilder toggleAnwser(String sentenceText,
			boolean isAnwserMode, int color) {

		if (sentenceText == null)
			sentenceText = "";
		SpannableStringBuilder builder = new SpannableStringBuilder(
				sentenceText);

		if (sentenceText.contains("{") && sentenceText.contains("}")) { // 괄호가 있는
																		// 경우

			int start = sentenceText.indexOf("{");
			int end = sentenceText.indexOf("}") - 1;

			sentenceText = sentenceText.replace("{", "");
			sentenceText = sentenceText.replace("}", "");

			builder = new SpannableStringBuilder(sentenceText);

			// In answer mode the run gets a transparent background (colour 0) and the given text
			// colour; otherwise both background and text are opaque white, so the run keeps its
			// width but is painted white.
			if (isAnwserMode) {
				builder.setSpan(new BackgroundColorSpan(0), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(color), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				builder.setSpan(new BackgroundColorSpan(0xffffffff), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(0xffffffff), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return builder;
	}

	@Override
	public int getCount() {
		// Always two rows: the list shows one page of two talks whatever the size of mData.
		return 2;
	}

}
