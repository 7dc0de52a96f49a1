/*
 * Backs a word list with WordItemView rows in one of two modes. In play mode the row at playingPos
 * is highlighted. In add mode each row shows a checkbox whose state is kept in isAddCheckedMap,
 * keyed by position. setPlayingItem, setSaveModeToggle and setViewOptionManager each change state
 * and then call notifyDataSetChanged, so getView rebinds every visible row.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brametro.Manager.ViewOptionLanguageManager;
import com.brametro.Response.ResLectureDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class WordListAdapter extends BaseAdapter {
	private final String TAG = "TalkListAdapter";

	private ArrayList<Object> mData = new ArrayList<Object>();
	private Context mContext = null;
	private ViewOptionLanguageManager viewOptionManager;

	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int  playingPos = -1;
	private boolean isAddMode = false;
	
	private HashMap<Integer,Boolean> isAddCheckedMap = new HashMap<Integer,Boolean>();

	
	public WordListAdapter(Context context, Object obj) {
		this.mContext = context;
		if (obj != null)
			mData = (ArrayList<Object>) obj;
		
		// Only here does the map get entries, one false per item present at construction; addItem
		// and addData add none.
		for(int i = 0; i < mData.size(); i++){
			isAddCheckedMap.put(i, false);
		}
	}

	public void addItem(Object it) {
		mData.add(it);
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Object> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void setPlayingItem(int position) {
		playingPos = position;
		notifyDataSetChanged();
	}
	
	public boolean isSaveMode(){
		return isAddMode;
	}
	
	
	public HashMap<Integer,Boolean> getIsAddCheckedMap(){
		return isAddCheckedMap;
	}
	public void setSaveModeToggle(){
		isAddMode = !isAddMode;
		notifyDataSetChanged();
	}

	public void setViewOptionManager(ViewOptionLanguageManager viewOptionManager) {
		this.viewOptionManager = viewOptionManager;
		this.notifyDataSetChanged();
	}
	
	public String getWordText(int position){
		// Items are expected to be Word objects; getView makes the same cast.
		ResLectureDetail.Word w = (ResLectureDetail.Word)getItem(position);
		return w.chn;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled convertView keeps its old state, so every property below is set again on each
		// bind.
		if (v == null) {
			v = new WordItemView(mContext);
		}

		ResLectureDetail.Word w = (ResLectureDetail.Word) mData.get(position);
		WordItemView wiv = (WordItemView) v;
		wiv.setWordData(w);
		wiv.setViewOption(viewOptionManager);
		wiv.setVisibleAdd(isAddMode);
		if(isSaveMode()){
			// The map value is unboxed to boolean here.
			wiv.checkAdd(isAddCheckedMap.get(position));
		}else{
			// The negation means position == playingPos; with playingPos 3 only row 3 gets the
			// selected speaker, and with -1 no row does.
			wiv.checkPlay(!(position != playingPos));
		}
		
		
		return v;
	}
	
	
}
