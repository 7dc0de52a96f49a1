/*
 * Shows the user's saved words with audio playback and a delete mode. onCreate builds the adapter,
 * which receives moreViewListener, along with the audio player and the language view-option
 * manager, then loads the list through getFavoriteWords and logs an analytics event.
 * getFavoriteWords clears the adapter and its delete-check map before each request. addWords then
 * creates one check entry per added row and appends a footer when the local favourite count
 * exceeds the rows shown. The edit menu item toggles delete mode, and the delete button sends the
 * checked word ids to the server and then reloads.
 */
package com.brametro.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.WordFavoListAdapter;
import com.brametro.Database.DBUtil;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.ViewOptionLanguageManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResWordBook;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CTAudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivityDailyWordFavo extends CActionBarActivity {

    private static final String TAG = "ActivityDailyWordFavo";

    private static final int PAGE_SIZE = 10;
    /**
     * Counts successful non-empty loads; it is incremented in the response handler and passed back
     * on every reload.
     */
    private int pageIndex = 0;
    public Context mContext         = null;
    private APIModule apiModule     = null;
    public  ViewOptionLanguageManager viewOptionManager;

    private ListView lvWordFavo;
    public WordFavoListAdapter wordFavoListAdapter;

    public Button btnDelete;

    private CTAudioPlayer ctAudioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_word_favo);
        setActionBar();

        mContext = this;
        pageIndex = 0;

        wordFavoListAdapter  = new WordFavoListAdapter(mContext, moreViewListener);
        // One player serves the whole screen; each tap stops the current clip before loading the
        // next, and onDestroy stops it.
        ctAudioPlayer = new CTAudioPlayer();

        lvWordFavo = (ListView) findViewById(R.id.lv_word_favorites);
        btnDelete = (Button) findViewById(R.id.btn_word_delete);

        lvWordFavo.setAdapter(wordFavoListAdapter);
        lvWordFavo.setOnItemClickListener(itemClickListener);

        btnDelete.setOnClickListener(deleteListener);

        // viewOptionLanguagePopup Setting
        String activityName = mContext.getClass().getSimpleName();
        viewOptionManager = new ViewOptionLanguageManager(mContext, activityName);
        viewOptionManager.setViewOptionSaveListener(viewOptionSaveListener);
        viewOptionManager.setLanguage();

        getFavoriteWords(pageIndex ,PAGE_SIZE);
        
        Bundle bundle = new Bundle();
        bundle.putInt("study_count", 1);
        bundle.putString("study_type", this.getClass().getSimpleName());
        // Logs one free-study event, with this activity's class name as the study type, each time
        // the screen is created.
        mFirebaseAnalytics.logEvent("select_free_study", bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Playback is stopped so audio does not continue after the screen closes.
        ctAudioPlayer.playStop();

        if(apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    ViewOptionLanguageManager.ViewOptionSaveListener viewOptionSaveListener = new ViewOptionLanguageManager.ViewOptionSaveListener() {
        @Override
        public void onSave() {
            // Hands the updated manager to the adapter after the user saves options in the
            // view-option popup.
            wordFavoListAdapter.setViewOptionManager(viewOptionManager);
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // adapter 의 delete 모드 분기
            if(wordFavoListAdapter.isDeleteMode()) {
                HashMap<Integer, Boolean> isDeleteCheckedMap = wordFavoListAdapter.getIsDeleteCheckedMap();
                // Flips the flag at the tapped position; the map needs an entry for every row,
                // which addWords sets up as it adds them.
                boolean isDeleteChecked = !isDeleteCheckedMap.get(position);
                isDeleteCheckedMap.put(position, isDeleteChecked);
                wordFavoListAdapter.notifyDataSetChanged();
            } else {
                ResWordBook.Word word = (ResWordBook.Word) wordFavoListAdapter.getItem(position);
                String url = word.wordMP3Url;

                if(ctAudioPlayer != null) {
                    // Marks the row as the one playing, then stops any earlier clip before loading
                    // the new URL.
                    wordFavoListAdapter.setListeningItem(position);
                    ctAudioPlayer.playStop();
                    ctAudioPlayer.playerLoad(url);
                }
            }
        }
    };

    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without member info nothing is sent and no message appears.
            if (ServiceManager.getMemberInfo(mContext) == null) {
                return;
            }

            HashMap<Integer, Boolean> isDeleteCheckedMap = wordFavoListAdapter.getIsDeleteCheckedMap();
            Map<String, String> params = new HashMap();
            // Positions are walked from last to first, and keys are numbered by the current map
            // size, so the indexes run consecutively from 0; e.g. checked rows 1 and 4 give
            // wordbookId[0] = row 4's id and wordbookId[1] = row 1's id.
            for (int i = isDeleteCheckedMap.size() - 1; 0 <= i; i--) {
                if(isDeleteCheckedMap.get(i)) {
                    ResWordBook.Word word = (ResWordBook.Word) wordFavoListAdapter.getItem(i);
                    String wordbookId = String.valueOf(word.wordbookId);
                    params.put("wordbookId["+params.size()+"]", wordbookId);
                }
            }

            apiModule = new APIModule();
            apiModule.deleteWordBook(mContext, params, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    ResWordBook res = (ResWordBook)response;
                    // A non-empty server message is shown; the list is reloaded either way so that
                    // removed words disappear.
                    if(res != null && res.message != null && 0 < res.message.length()) {
                        CTAlert.showDialog(mContext, res.message);
                    }
                    getFavoriteWords(pageIndex , 0);
            }}, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    String error = ErrorManager.getErrorMessage(mContext, volleyError);
                    CTAlert.showDialog(mContext, error);
            }});
        }
    };

    View.OnClickListener moreViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewMore();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favo_word_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_favo_edit:
                // The delete button's visibility follows the mode, so deletion is only reachable
                // while rows can be checked.
                wordFavoListAdapter.setDeleteModeToggle();
                if(wordFavoListAdapter.isDeleteMode()){
                    btnDelete.setVisibility(View.VISIBLE);
                } else {
                    btnDelete.setVisibility(View.GONE);
                }
                break;
            case R.id.action_view_option:
                viewOptionManager.showViewOptionLanguagePopup();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setActionBar() {
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_default, null);

        TextView tvTitle = (TextView) mCustomView.findViewById(R.id.tv_title);
        tvTitle.setText("내 단어장");

        setCustomActionBar(mCustomView, CT_ACTIONBAR_COLOR_DEFALUT, true);
    }

    private void getFavoriteWords(int pageIndex , int pageSize) {
        // A negative index returns before anything is cleared.
        if(pageIndex < 0) {
            return;
        }

        // Clearing the rows and check flags and redrawing before the request leaves an empty list
        // while it loads, and keeps old check flags from pointing at new rows.
        wordFavoListAdapter.clearData();
        wordFavoListAdapter.getIsDeleteCheckedMap().clear();
        wordFavoListAdapter.notifyDataSetChanged();

        apiModule = new APIModule();
        apiModule.getWordBook(mContext, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                ResWordBook res = (ResWordBook)response;

                // A non-empty result hides the empty guide and advances pageIndex, while an empty
                // list shows the guide. Null words leave the screen as it was; errors are shown.
                if(res.words != null && 0 < res.words.size()) {
                    findViewById(R.id.ll_empty_guide).setVisibility(View.GONE);

                    addWords(res.words);
                    ActivityDailyWordFavo.this.pageIndex++;
                } else if(res.words != null && 0 == res.words.size()) {
                    findViewById(R.id.ll_empty_guide).setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CTAlert.showDialog(mContext, ErrorManager.getErrorMessage(mContext, volleyError));
            }
        });
    }

    private void addWords(ArrayList<ResWordBook.Word> words) {

        for ( ResWordBook.Word w : words) {
            wordFavoListAdapter.addItem(w);

            // The newly added word is the last row, so its index is count minus one, and its
            // delete flag is initialised there.
            int lastIdx = wordFavoListAdapter.getCount()-1;
            wordFavoListAdapter.setInitDeleteCheckMap(lastIdx);
        }

        // Compares the local favourite row count with the rows shown; e.g. 25 stored and 10 shown
        // gives 15, so a footer item is appended.
        int dataSize = DBUtil.queryWordFavoRowCount(mContext) - wordFavoListAdapter.getCount();

        if(0 < dataSize) {
            wordFavoListAdapter.addFooterItem();
        }
    }

    public void viewMore() {
        // Reloads with the current pageIndex and PAGE_SIZE; moreViewListener calls this method.
        getFavoriteWords(pageIndex, PAGE_SIZE);
    }
}
