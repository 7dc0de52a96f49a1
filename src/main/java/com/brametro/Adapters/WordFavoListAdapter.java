/*
 * Feeds the favourite-word list from mData: ResWordBook.Word entries become WordFavoItemView rows,
 * and an Integer entry becomes a MoreItemView footer. Delete mode, per-position check states, the
 * listening position and the language view options are held here and applied to each row in
 * getView. Each setter here calls notifyDataSetChanged so the rows redraw. Clicking the footer
 * removes it from the list and passes the click to the listener given at construction.
 */
package com.brametro.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.brametro.Manager.ViewOptionLanguageManager;
import com.brametro.Response.ResWordBook;

import java.util.ArrayList;
import java.util.HashMap;

public class WordFavoListAdapter extends BaseGroupedAdapter {
	
	private final String TAG = "WordFavoListAdapter";
	private boolean isDeleteMode = false;
	/**
	 * Checked state keyed by row position; getView unboxes the entry for every item row in delete
	 * mode, so each position needs an entry, set through setInitDeleteCheckMap, before delete mode
	 * is turned on.
	 */
	private HashMap<Integer, Boolean> isDeleteCheckedMap = new HashMap<Integer, Boolean>();
	private int listeningPosition = -1;
	private ViewOptionLanguageManager viewOptionManager;
	private View.OnClickListener moreViewListener; //더보기 버튼 상위 Activity 처리할 리스너
	
	
	
	public WordFavoListAdapter(Context context, View.OnClickListener moreViewCL) {
		super(context);
		this.moreViewListener = moreViewCL;
	}
	
	public void setInitDeleteCheckMap( int idx ){
		isDeleteCheckedMap.put(idx, false);
	}
	
	public void addData(ArrayList<Object> wordItems) {
		mData = wordItems;
		notifyDataSetChanged();
	}
	
	public boolean isDeleteMode(){
		return isDeleteMode;
	}
	
	public HashMap<Integer, Boolean> getIsDeleteCheckedMap(){
		return isDeleteCheckedMap;
	}
	
	public void setDeleteModeToggle(){
		 isDeleteMode = !isDeleteMode;
		 this.notifyDataSetChanged();
	}
	
	public boolean  deleteItem(Object obj){ return mData.remove(obj); }
	

	@Override
	public int getItemViewType(int position) {
		Object obj = mData.get(position);
		// Only an Integer entry marks the footer; any other object is treated as a word item.
		if(obj.getClass() == Integer.class) return TYPE_FOOTER;
		else								return TYPE_ITEM;
	}
	
	public void setListeningItem(int position){
		listeningPosition = position;
		notifyDataSetChanged();
	}
	
	public void setViewOptionManager(ViewOptionLanguageManager manager){
		viewOptionManager = manager;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(convertView == null){
			// A recycled view is reused as it is, so the view type decides its class only when the
			// view is first created.
			if(type == TYPE_FOOTER) convertView = new MoreItemView(mContext);
			else		  convertView = new WordFavoItemView(mContext);
		}
		
		if(type == TYPE_FOOTER){
			((MoreItemView)convertView).setTitle("더보기");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the footer's index captured when the row was bound; that entry
					// is gone from mData and the list redrawn before moreViewListener runs.
					mData.remove(position);
		   			notifyDataSetChanged();
					moreViewListener.onClick(v);
				}
			});
		}else{
			ResWordBook.Word item = (ResWordBook.Word) getItem(position);
			WordFavoItemView itemView = (WordFavoItemView) convertView;
			itemView.setWordData(item.chn, item.pinyin, item.kor);
			itemView.setDeleteMode(isDeleteMode);

			if(isDeleteMode){
				itemView.checkDelete(isDeleteCheckedMap.get(position));
				// Delete mode drops the listening mark, so the mark does not come back after
				// delete mode ends.
				listeningPosition = -1;
			}
			
			// Only the row at listeningPosition gets the selected speaker image; setDeleteMode
			// above has already reset the images of the other rows.
			if(!isDeleteMode)
				if(listeningPosition == position) itemView.checkListen();
				
			itemView.setViewOption(viewOptionManager);
		}
		
		return convertView;
	}

}
