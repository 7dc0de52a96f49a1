package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.NewsListAdapter;
import com.brametro.Manager.ViewOptionItemsManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResNews;
import com.brametro.Utils.CTAlert;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 뉴스 리스트. Opened from the daily tab's news box without extras. It shows the news of one month,
 * the latest at first; the month bar offers every month between the response's yearMonth
 * firstMonth and lastMonth (yyyyMM). A tap opens ActivityNewsDetail with the listed news and its
 * index, so the detail can page through them.
 */
public class ActivityNews extends CActionBarActivity {

	private Context mContext;
	private APIModule apiModule;

	private RecyclerView rvNews;
	private NewsListAdapter newsListAdapter;
	private ProgressBar progLoading;
	private LinearLayout llMonth;
	private TextView tvMonth;
	private ViewOptionItemsManager viewOptionItemsManager;

	/**
	 * The list the rows came from, sent whole to the detail screen.
	 */
	private ArrayList<ResNews.NewsInfo> newsList = new ArrayList<>();
	/**
	 * Month range as yyyyMM, from the response; null until one carries it.
	 */
	private String firstMonth, lastMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		mContext = this;
		setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "뉴스");

		progLoading = (ProgressBar) findViewById(R.id.prog_news_list);
		llMonth = (LinearLayout) findViewById(R.id.ll_spinner_month);
		tvMonth = (TextView) findViewById(R.id.tv_month);
		llMonth.setOnClickListener(monthSelectListener);

		rvNews = (RecyclerView) findViewById(R.id.rv_news);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rvNews.setLayoutManager(layoutManager);
		// Type 1 (DETAIL): rows with title and date.
		newsListAdapter = new NewsListAdapter(mContext, 1, newsClickListener);
		rvNews.setAdapter(newsListAdapter);

		viewOptionItemsManager = new ViewOptionItemsManager();
		viewOptionItemsManager.setViewOptionSaveListener(viewOptionSaveListener);

		getNewsData(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (apiModule != null) {
			apiModule.cancelTask();
			apiModule = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * yearMonth null asks for the latest month.
	 */
	private void getNewsData(final String yearMonth) {
		progLoading.setVisibility(View.VISIBLE);
		newsListAdapter.clearData();
		newsListAdapter.notifyDataSetChanged();

		if (apiModule != null)
			apiModule.cancelTask();
		apiModule = new APIModule();
		apiModule.getNewsList(mContext, 0, yearMonth, new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				progLoading.setVisibility(View.GONE);
				ResNews resNews = (ResNews) response;
				newsList = resNews.news;
				for (ResNews.NewsInfo newsInfo : resNews.news) {
					newsListAdapter.addItem(newsInfo);
				}
				if (resNews.yearMonth != null) {
					setMonthRange(resNews.yearMonth, yearMonth);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progLoading.setVisibility(View.GONE);
				CTAlert.showToast(mContext, ErrorManager.getErrorMessage(mContext, error));
			}
		});
	}

	/**
	 * Keeps the range and, for the first (latest) list, labels the bar with the last month. A
	 * month without yyyyMM digits leaves the bar as it was.
	 */
	private void setMonthRange(ResNews.YearMonth range, String yearMonth) {
		String first = digits(range.firstMonth);
		String last = digits(range.lastMonth);
		if (first.length() < 6 || last.length() < 6)
			return;
		firstMonth = first.substring(0, 6);
		lastMonth = last.substring(0, 6);
		llMonth.setVisibility(View.VISIBLE);
		if (yearMonth == null) {
			tvMonth.setText(lastMonth.substring(0, 4) + "." + lastMonth.substring(4, 6));
		}
	}

	private static String digits(String value) {
		return value == null ? "" : value.replaceAll("[^0-9]", "");
	}

	/**
	 * Months from the last down to the first, as "yyyy.MM".
	 */
	View.OnClickListener monthSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (firstMonth == null)
				return;
			ArrayList<Object> listMonth = new ArrayList<>();
			int year = Integer.parseInt(lastMonth.substring(0, 4));
			int month = Integer.parseInt(lastMonth.substring(4, 6));
			int first = Integer.parseInt(firstMonth);
			while (year * 100 + month >= first) {
				listMonth.add(String.format(Locale.US, "%04d.%02d", year, month));
				if (--month == 0) {
					month = 12;
					year--;
				}
			}
			viewOptionItemsManager.showViewOptionItemsPopup(mContext, "월", listMonth);
		}
	};

	ViewOptionItemsManager.ViewOptionSaveListener viewOptionSaveListener = new ViewOptionItemsManager.ViewOptionSaveListener() {
		@Override
		public void onSave(int selectedPosition) {
			String text = (String) viewOptionItemsManager.items.get(selectedPosition);
			tvMonth.setText(text);
			getNewsData(text.replace(".", ""));
		}
	};

	/**
	 * Row tag: its index in newsList.
	 */
	View.OnClickListener newsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (int) v.getTag();

			Intent intent = new Intent(mContext, ActivityNewsDetail.class);
			intent.putExtra("newsList", newsList);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	};
}
