/*
 * Shows word-test categories as a three-column grid of tappable cells, rebuilt from the server
 * each time the fragment resumes. onResume calls getWordCate, whose success listener stores a
 * non-empty response in resWordTestCate and calls setWordCate. setWordCate clears the inflated
 * root layout and adds one horizontal row for every three categories. Each cell loads a thumbnail,
 * then shows either a list of recent scores or a display image, and a tap launches
 * ActivityTestWord with the category's id and name. The context used throughout is taken in
 * onActivityCreated, which runs before onResume, and onDestroy cancels any request still running.
 */
package com.brametro.Activities.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brametro.Activities.ActivityTestWord;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResWordTestCate;
import com.brametro.Utils.CommonUtil;

public class WordContainerFragment extends Fragment {
	private final String TAG = "WordContainerFragment";
	
	private Context context = null;
	private APIModule apiModule = null;
	
	private View rootView = null;
	/**
	 * Last non-empty category list. setWordCate reads it to build the cells, and onClickListener
	 * reads it to map a tapped cell's index back to its category.
	 */
	private ResWordTestCate resWordTestCate;
	final int COLUMN_COUNT = 3;
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the cell's category index, set in setWordCate. Only cells backed by a
			// category carry this listener, so the index falls within the list the grid was built
			// from.
			int position = (Integer)v.getTag();

			Intent intent = new Intent(context, ActivityTestWord.class);
			intent.putExtra("wordLevel", resWordTestCate.wordTestCate.get(position).cateId);
			intent.putExtra("title", resWordTestCate.wordTestCate.get(position).cateName);
			startActivity(intent);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.fragment_word_container, container, false);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated");

		context = getActivity();
		
		super.onActivityCreated(savedInstanceState);
	}	
	@Override
	public void onResume() {
		super.onResume();
		
		getWordCate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (apiModule != null) {
			apiModule.cancelTask();
			apiModule = null;
		}
	}
	
	private void getWordCate() {
		// Each call creates a fresh module and replaces the reference, so onDestroy cancels only
		// the latest request.
		apiModule = new APIModule();
		apiModule.getWordTestCate(context,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						ResWordTestCate answer = (ResWordTestCate)response;
						
						// An empty list, like an error response, leaves the previous grid and the
						// categories behind it untouched.
						if (answer.wordTestCate.size() > 0) {
							resWordTestCate = answer;
							WordContainerFragment.this.setWordCate();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				}
		);
	}
	private void setWordCate() {
		// The inflated layout's root is cast here, so it must be a LinearLayout. Removing its
		// children first keeps repeated resumes from stacking grids on top of each other.
		LinearLayout rootLayout = (LinearLayout)rootView;
		rootLayout.removeAllViews();
		
		// Ceiling division. With 7 categories, 7/3 = 2 plus 1 for the remainder gives 3 rows and 9
		// cells, and the last two cells are fillers.
		int rowCount = resWordTestCate.wordTestCate.size()/COLUMN_COUNT + (resWordTestCate.wordTestCate.size()%COLUMN_COUNT > 0 ? 1 : 0);
		LinearLayout.LayoutParams rowListLayoutParameter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams columnLayoutParameter = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		
		// Side padding for each row, reduced by half the 5dp gap. Together with each cell's
		// half-gap margin, this puts the outer edge about word_test_cover_side from the screen
		// edge.
		int padding = getResources().getDimensionPixelOffset(R.dimen.word_test_cover_side)-CommonUtil.getPx(context, 5)/2;
		final int basePadding = CommonUtil.getPx(context, 10); 
		
		for (int i=0; i<rowCount; i++) {
			if (rowCount > 0) {
				// The same parameter object is reused for every row, so each row gets a 5dp top
				// margin.
				rowListLayoutParameter.topMargin = CommonUtil.getPx(context, 5);
			}
			LinearLayout rowListLayout = new LinearLayout(context);
			rowListLayout.setLayoutParams(rowListLayoutParameter);
			rootLayout.addView(rowListLayout);
			
			// create one cell per column
			for (int a=0; a<COLUMN_COUNT; a++) {
				// Row-major index: row 1, column 2 gives 1*3+2 = 5.
				int index = i*COLUMN_COUNT+a;
				
				ImageView thumbnailView = new ImageView(context);
				// Filler cells get an empty ImageView with no image request.
				if (index < resWordTestCate.wordTestCate.size()) {
					AQuery aq = new AQuery(context);
					aq.id(thumbnailView).image(resWordTestCate.wordTestCate.get(index).cateImage, true, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv, Bitmap bm,
								AjaxStatus status) {
							super.callback(url, iv, bm, status);
							iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							iv.setImageBitmap(bm);
							iv.setBackgroundResource(R.drawable.bg_round_white_wordtest);
							// The 10dp vertical padding and the rounded background are applied
							// only once the image arrives.
							iv.setPadding(0, basePadding, 0, basePadding);
						}
					});
				}
								
				// Half of 5dp on each side gives a 5dp gap between neighbouring cells.
				columnLayoutParameter.leftMargin = CommonUtil.getPx(context, 5)/2;
				columnLayoutParameter.rightMargin = CommonUtil.getPx(context, 5)/2;
				LinearLayout itemLayout = new LinearLayout(context);
				itemLayout.setOrientation(LinearLayout.VERTICAL);
				itemLayout.setLayoutParams(columnLayoutParameter);
				itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				itemLayout.setTag(index);
				// A filler cell keeps its slot but stays hidden and takes no tap.
				if (index < resWordTestCate.wordTestCate.size()) {
					itemLayout.setOnClickListener(onClickListener);
				} else {
					itemLayout.setVisibility(View.INVISIBLE);
				}
				itemLayout.setBackgroundResource(R.drawable.bg_gray_stroke_gray_round);
				itemLayout.setPadding(1, 1, 1, 1);
				itemLayout.addView(thumbnailView);

				// filler cells past the last category fall back to the first row's entry, hidden above
				ResWordTestCate.Cate item = resWordTestCate.wordTestCate.get(index < resWordTestCate.wordTestCate.size() ? index : a);
				// Scores are shown only when the category is in score mode and has a positive
				// count. Otherwise the display image is loaded instead.
				if (item.displayMode.equals("score") && item.latestScoreCount > 0) {
					TextView titleView = new TextView(context);
					LinearLayout.LayoutParams topLabelParameter = new  LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.getPx(context, 27));
					topLabelParameter.topMargin = CommonUtil.getPx(context, 5); 
					titleView.setLayoutParams(topLabelParameter);
					titleView.setGravity(Gravity.CENTER);
					titleView.setText("최근 테스트 점수");
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
					titleView.setTypeface(Typeface.DEFAULT_BOLD);
					itemLayout.addView(titleView);

					// Loops latestScoreCount times even when displayScore is shorter or null. The
					// extra slots are inflated but left INVISIBLE, so a score-mode cell reserves
					// room for every slot.
					for (int scoreIndex=0; scoreIndex<item.latestScoreCount; scoreIndex++) {
						ResWordTestCate.Cate.Score tmpScore = null;
						if (item.displayScore != null && scoreIndex < item.displayScore.size()) {
							tmpScore = item.displayScore.get(scoreIndex);
						}
						LayoutInflater inflater = LayoutInflater.from(WordContainerFragment.this.context);
						View scoreLayout = inflater.inflate(R.layout.item_wordtest_latest_score, null);
						TextView tvDate = (TextView)scoreLayout.findViewById(R.id.tv_date);
						TextView tvScore = (TextView)scoreLayout.findViewById(R.id.tv_score);
						View divideView = scoreLayout.findViewById(R.id.view_divide);
						
						if (tmpScore == null) {
							scoreLayout.setVisibility(View.INVISIBLE);
						} else {
							tvDate.setText(tmpScore.date);
							tvScore.setText(tmpScore.score);

							// The last real score drops its divider and gets bottom padding. For
							// example, with 3 slots and 2 scores, index 1 ends the list and index
							// 2 is an invisible placeholder.
							if (scoreIndex == (item.displayScore.size()-1) || scoreIndex == item.latestScoreCount-1) {
								divideView.setVisibility(View.GONE);
								scoreLayout.setPadding(0, 0, 0, basePadding);
							}

							scoreLayout.setVisibility(View.VISIBLE);
						}
						
						itemLayout.addView(scoreLayout);
					}
				} else {
					final ImageView displayImageView = new ImageView(context);
					AQuery aq = new AQuery(context);
					aq.id(displayImageView).image(item.displayImage, true, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							// Each side of the display image is a third of the device width less
							// 20dp, so three cells fit across the row.
							int size = CommonUtil.getDeviceWidth(context)/3 - CommonUtil.getPx(context, 20);
							LayoutParams thumbnailParameter = new LayoutParams(size, size);
							iv.setLayoutParams(thumbnailParameter);
							iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							iv.setImageBitmap(bm);
						}
					});

					itemLayout.addView(displayImageView);
				}
				
				// Adds the cell at column a with the shared column parameters, so each cell has
				// weight 1 and the three share the row width equally.
				rowListLayout.addView(itemLayout, a, columnLayoutParameter);
				
				rowListLayout.setPadding(padding, 0, padding, 0);
			}
		}
		
	}

}
