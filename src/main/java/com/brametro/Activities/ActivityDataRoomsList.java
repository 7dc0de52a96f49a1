/*
 * Shows a paged list of free study materials for one category. Pages are fetched from the server
 * one at a time and cached in dataRoomMap by each item's absolute position. Each response from
 * getDataRoomData records the page size and page count, rebuilds the category lists and stores the
 * items. It then builds the page index bar through setIndex on the first load of a category, or
 * fills the list through setList otherwise. setIndex draws a window of page numbers around the
 * selected page and shows that page from the cache or requests it. Choosing a category in the
 * option popup clears the cache and restarts from page 0.
 */
package com.brametro.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.DataRoomListAdapter;
import com.brametro.Manager.ViewOptionItemsManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResDataRoom;
import com.brametro.Response.ResDataRoom.DataRoomItem;
import com.brametro.Utils.CTAlert;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 무료자료실 Activity
 */
public class ActivityDataRoomsList extends CActionBarActivity {
    private static final String TAG = "ActivityDataRooms";
    /**
     * Page size used to turn a page index into a cache key. It is 10 until the first response of a
     * category replaces it with the server's dataRoomCnt, and being static it is shared by every
     * instance of this activity.
     */
    private static int dataRoomCnt = 10;
    /**
     * Number of page buttons shown at once; setIndex puts (5 - 1) / 2 = 2 buttons on each side of
     * the selected page where there is room.
     */
    private static int VIEW_INDEX_SIZE = 5;

    private APIModule apiModule;

    private Context mContext;
    private ListView lvDataRooms;
    private DataRoomListAdapter dataRoomListAdapter;
    private LinearLayout llIndexLayout;
    private ImageView ivLeft, ivRight;
    private LinearLayout llCategory;

    private ProgressBar procDataroom;

    /**
     * Page count taken from pageMax of the last response; setIndex treats pages 0 to lastIndex - 1
     * as valid.
     */
    private int lastIndex = 0;
    private int selectedIndex = 0;
    private int selectedCategory = 0;
    /**
     * Cached items keyed by page * dataRoomCnt + position in page, so with 10 per page the items
     * of page 2 sit at keys 20 to 29.
     */
    private HashMap<Integer, DataRoomItem> dataRoomMap;
    private ViewOptionItemsManager viewOptionItemsManager;
    /**
     * True until the first response for the current category arrives; that response sets the page
     * size and builds the index bar instead of only filling the list.
     */
    private boolean isFirst = true;
    private TextView tvCategory;
    /**
     * Parallel lists rebuilt from each response: the name at position n belongs to the id at
     * position n, which onSave relies on to map the chosen name back to an id.
     */
    private ArrayList<Object> categoryNameList;
    private ArrayList<Integer> categoryIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_room_list);

        mContext = this;

        setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "무료학습자료실");

        lvDataRooms = (ListView) findViewById(R.id.lv_data_room);
        llIndexLayout = (LinearLayout) findViewById(R.id.ll_index_layout);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        llCategory = (LinearLayout) findViewById(R.id.ll_spinner_category);
        tvCategory = (TextView) findViewById(R.id.tv_category);
        procDataroom = (ProgressBar) findViewById(R.id.proc_daataroom);

        dataRoomListAdapter = new DataRoomListAdapter(mContext);
        lvDataRooms.setAdapter(dataRoomListAdapter);
        lvDataRooms.setOnItemClickListener(onItemClickListener);

        ivLeft.setOnClickListener(arrowClickListener);
        ivRight.setOnClickListener(arrowClickListener);

        llCategory.setOnClickListener(categoryListener);

        dataRoomMap = new HashMap<Integer, DataRoomItem>();
        viewOptionItemsManager = new ViewOptionItemsManager();
        viewOptionItemsManager.setViewOptionSaveListener(viewOptionSaveListener);

        if (getIntent() != null) {
            // A categoryid query parameter on the URI that opened the screen overrides the cateId
            // extra; a non-numeric value makes Integer.parseInt throw NumberFormatException.
            selectedCategory = getIntent().getIntExtra("cateId",0);
            Uri scheme = getIntent().getData();
            if (scheme != null) {
                String paramString = scheme.getQueryParameter("categoryid");

                if(paramString != null)
                    selectedCategory = Integer.parseInt(paramString);
            }
        }

        getDataRoomData(selectedIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each getDataRoomData call replaces apiModule, so only the most recently started request
        // is cancelled here.
        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 데이터 요청 - 무료 자료실 list 요청
     *
     * @param idx 데이터 페이징 index
     */
    public void getDataRoomData(final int idx) {
        procDataroom.setVisibility(View.VISIBLE);
        apiModule = new APIModule();
        // The server counts pages from 1 while idx is zero-based.
        apiModule.getDataRoomList(mContext, idx + 1, selectedCategory, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                procDataroom.setVisibility(View.GONE);

                ResDataRoom resDataRoom = (ResDataRoom) response;
                // The page size is read only on the first response of a category, so keys computed
                // for later pages use the same size as those already stored.
                if (isFirst)
                    dataRoomCnt = resDataRoom.dataRoomCnt;
                lastIndex = resDataRoom.pageMax;

                setCategory(resDataRoom.dataRoomCate);

                int i = 0;
                for (DataRoomItem item : resDataRoom.dataRoom) {
                    // Absolute item position; for example idx 3 with 10 per page stores items at
                    // keys 30, 31 and so on.
                    int index = idx * dataRoomCnt + i;
                    dataRoomMap.put(index, item);
                    i++;
                }

                if (isFirst) {
                    isFirst = false;
                    // setIndex finds this page in the cache just filled and calls setList, so the
                    // list is also filled on this path.
                    setIndex(idx);

                    if(resDataRoom.cateName!=null)
                        tvCategory.setText(resDataRoom.cateName);
                } else {
                    setList(idx);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                procDataroom.setVisibility(View.GONE);

                // A failure only hides the spinner and shows a toast; the cache and paging state
                // are left as they were.
                String errorMessage = ErrorManager.getErrorMessage(mContext, error);
                CTAlert.showToast(mContext, errorMessage);
            }
        });
    }

    /**
     * 페이징 재설정
     *
     * @param idx 선택된 페이지 index
     */
    private void setIndex(int idx) {
        if (llIndexLayout.getChildCount() > 0)
            llIndexLayout.removeAllViews();
        // The local lastIndex marks the end of the button window and shadows the field;
        // this.lastIndex is the page count.
        int startIndex, lastIndex;
        // There are three windows: near the start it shows pages 0 to 4, near the end the last 5
        // pages, otherwise idx - 2 to idx + 2. With 20 pages, idx 10 shows pages 8 to 12 (labelled
        // 9 to 13) and idx 19 shows 15 to 19.
        if (idx < (VIEW_INDEX_SIZE - 1) / 2) {
            startIndex = 0;
            lastIndex = VIEW_INDEX_SIZE;
        } else if (idx >= this.lastIndex - (VIEW_INDEX_SIZE - 1) / 2) {
            startIndex = this.lastIndex - VIEW_INDEX_SIZE;
            lastIndex = this.lastIndex;
        } else {
            startIndex = idx - (VIEW_INDEX_SIZE - 1) / 2;
            lastIndex = idx + (VIEW_INDEX_SIZE - 1) / 2 + 1;
        }

        for (int i = startIndex; i < lastIndex; i++) {
            // Skips positions outside the real pages; with only 3 pages and idx 2 the end window
            // starts at -2, so only pages 0, 1 and 2 are drawn.
            if (i < 0 || i >= this.lastIndex)
                continue;
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.index_item_data_room, null);

            TextView tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
            tvIndex.setText(String.valueOf(i + 1));
            if (i == idx) {
                tvIndex.setBackgroundResource(R.color.common_red);
                tvIndex.setTextColor(Color.WHITE);
            }

            // The tag carries the zero-based page index that indexClickListener reads back.
            tvIndex.setTag(i);
            tvIndex.setOnClickListener(indexClickListener);

            llIndexLayout.addView(itemView);
        }

        // A page counts as loaded when its first item is cached; otherwise it is fetched and its
        // response fills the list.
        if (dataRoomMap.get(dataRoomCnt * idx) != null) {
            setList(idx);
        } else {
            getDataRoomData(idx);
        }

        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        // The left arrow is hidden on page 0 and the right arrow on the last page, where a step
        // would leave the page range.
        if (idx == 0) {
            ivLeft.setVisibility(View.INVISIBLE);
        }
        if (idx == this.lastIndex - 1) {
            ivRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 리스트 재설정
     *
     * @param idx 선택된 페이지 index
     */
    private void setList(int idx) {
        dataRoomListAdapter.clearData();
        // Copies one page from the cache into the adapter and stops at the first missing key, so a
        // short last page shows only the items it has.
        for (int i = 0; i < dataRoomCnt; i++) {
            DataRoomItem item = dataRoomMap.get(dataRoomCnt * idx + i);
            if (item == null)
                break;
            else
                dataRoomListAdapter.addItem(item);
        }
        lvDataRooms.setSelection(0);
    }

    private void setCategory(ArrayList<ResDataRoom.DataRoomCate> cateList){
        categoryNameList = new ArrayList<>();
        categoryIdList = new ArrayList<>();

        for(int i = 0; i < cateList.size(); i ++){
            categoryNameList.add(cateList.get(i).cateName);
            categoryIdList.add(cateList.get(i).cateId);
        }
    }

    /**
     * ListView 아이템 클릭 리스너
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            DataRoomItem item = (DataRoomItem) dataRoomListAdapter.getItem(i);

            // Opens the detail screen for the clicked item, passing its id as the dataID extra.
            int dataId = item.getId();
            Intent intent = new Intent(mContext, ActivityDataRoomDetail.class);
            intent.putExtra("dataID", dataId);

            startActivity(intent);
        }
    };

    /**
     * 페이징 index 클릭 리스너
     */
    View.OnClickListener indexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedIndex = (int) view.getTag();

            setIndex(selectedIndex);
        }
    };

    /**
     * arrow 버튼 리스너
     */
    View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_left:
                    // Steps one page back or forward; setIndex then redraws the bar and shows or
                    // fetches that page.
                    selectedIndex--;
                    break;
                case R.id.iv_right:
                    selectedIndex++;
                    break;
            }

            setIndex(selectedIndex);
        }
    };

    /**
     * 카테고리 spinner 클릭 리스너
     */
    View.OnClickListener categoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewOptionItemsManager.showViewOptionItemsPopup(mContext, "카테고리", categoryNameList);
        }
    };

    /**
     * viewOptionItemsManager save 버튼 클릭 리스너
     */
    ViewOptionItemsManager.ViewOptionSaveListener viewOptionSaveListener = new ViewOptionItemsManager.ViewOptionSaveListener() {
        @Override
        public void onSave(int index) {
            // Switching category resets all paging state: isFirst makes the next response set the
            // new page size and count, and the cache is cleared because its keys belong to the old
            // category.
            isFirst = true;
            dataRoomMap.clear();
            String name = (String) viewOptionItemsManager.items.get(index);
            tvCategory.setText(name);
            selectedCategory = categoryIdList.get(index);
            selectedIndex = 0;
            // With the cache empty, setIndex itself requests page 0, and the response, arriving
            // with isFirst set, rebuilds the index bar for the new page count.
            setIndex(selectedIndex);
            getDataRoomData(selectedIndex);
        }
    };

}
