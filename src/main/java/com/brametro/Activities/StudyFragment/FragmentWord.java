/*
 * Word-study screen: on resume it loads the word list for the study type passed in the fragment's
 * arguments through lectureManager, binds it to a WordListAdapter on the activity's list view,
 * plays a word's audio on tap and copies its text on long press. Save mode, flipped by
 * setSaveMode, turns taps into check toggles kept in the adapter's checked map. The save button
 * then sends the dictId of each checked word to addWordBook. The adapter is shared by every
 * listener and the save-mode methods, so setWordList must have run before any of them is used;
 * onPause stops audio and cancels a pending save request.
 */
package com.brametro.Activities.StudyFragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.WordListAdapter;
import com.brametro.Manager.ViewOptionLanguageManager;
import com.brametro.Manager.lectureManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Response.ResWordBook;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CTAudioPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentWord extends StudyView {
    private final String TAG = "FragmentListen";
    private APIModule apiModule = null;
    private View rootView;
    Context context;
    private CTAudioPlayer ctAudioPlayer;

    /**
     * Cached word data: loadData fetches only while this is null, and onDestroyView clears it so a
     * recreated view loads and binds the list again.
     */
    private ResLectureDetail.WordStudy mWordStudy = null;
    private WordListAdapter mWordListAdapter = null;
    private ViewOptionLanguageManager viewOptionManager;
    private Button btnSave;
    private String studyType;

    /**
     * Runs when the user saves the view-language options and hands the manager back to the
     * adapter; mWordListAdapter must already exist by then.
     */
    ViewOptionLanguageManager.ViewOptionSaveListener viewOptionSaveListener = new ViewOptionLanguageManager.ViewOptionSaveListener() {
        @Override
        public void onSave() {
            mWordListAdapter.setViewOptionManager(viewOptionManager);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_word, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        context = getActivity();
        Bundle bundle = this.getArguments();
        // The fragment must be created with an arguments bundle holding "study_type", which
        // selects the lecture detail that loadData asks for.
        this.studyType = bundle.getString("study_type");
        ctAudioPlayer = new CTAudioPlayer();
        String screen = this.getClass().getSimpleName();
        // The simple class name identifies this screen to the view-option manager.
        viewOptionManager = new ViewOptionLanguageManager(context, screen);
        viewOptionManager.setViewOptionSaveListener(viewOptionSaveListener);
        btnSave = (Button) rootView.findViewById(R.id.btn_word_save);
        btnSave.setOnClickListener(saveWordsListener);
        // super runs last; StudyView's version sets up the analytics trackers that its onResume
        // uses.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but loadData reuses mWordStudy while it is set, so only the first
        // resume after the view is created fetches and binds.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio stops whenever the screen leaves the foreground, and a save request still in
        // flight is cancelled and its module dropped.
        ctAudioPlayer.playStop();
        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWordStudy = null;
        ctAudioPlayer.playStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Flips the adapter's save mode and shows the save button only while save mode is on; it reads
     * mWordListAdapter, so the list must be loaded first.
     */
    public void setSaveMode() {
        mWordListAdapter.setSaveModeToggle();
        if(mWordListAdapter.isSaveMode()) {
            btnSave.setVisibility(View.VISIBLE);
        } else {
            btnSave.setVisibility(View.GONE);
        }
    }

    public void showViewOption() {
        viewOptionManager.showViewOptionLanguagePopup();
    }

    /**
     * With cached data it only logs; otherwise it asks lectureManager for the WordStudy of
     * this.studyType and binds it, or shows a short toast when nothing comes back.
     */
    public void loadData() {
        if (mWordStudy != null) {
            Log.i(TAG, "Data object is not null");
        } else {
            mWordStudy = (ResLectureDetail.WordStudy) lectureManager.getLectureDetail(getActivity(), this.studyType, ResLectureDetail.WordStudy.class);
            if (mWordStudy != null) {
                setWordList();
            } else {
                Toast.makeText(context, "잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a new adapter on each call and attaches it and both item listeners; the ListView is
     * looked up in the host activity, not in rootView.
     */
    private void setWordList() {
        ArrayList<ResLectureDetail.Word> wordList = this.mWordStudy.words;
        mWordListAdapter = new WordListAdapter(getActivity(), wordList);
        viewOptionManager.setLanguage();
        ListView listView = (ListView) getActivity().findViewById(R.id.lv_words);
        listView.setAdapter(mWordListAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In save mode a tap only inverts the checked flag for that position and redraws, so
            // the checked map needs an entry for every position.
            ResLectureDetail.Word word = (ResLectureDetail.Word) mWordListAdapter.getItem(position);
            if(mWordListAdapter.isSaveMode()) {
                boolean checkValue = !mWordListAdapter.getIsAddCheckedMap().get(position);
                mWordListAdapter.getIsAddCheckedMap().put(position, checkValue);
                mWordListAdapter.notifyDataSetChanged();
                return;
            }
            String mp3Url = word.wordMP3Url;
            // Playback is stopped before the tapped word's MP3 is loaded so only one clip plays,
            // then that row is marked as playing.
            ctAudioPlayer.playStop();
            ctAudioPlayer.playerLoad(mp3Url);
            if(mWordListAdapter != null) {
                mWordListAdapter.setPlayingItem(position);
            }
        }
    };

    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Copies the row's word text to the system clipboard and confirms with a toast;
            // returning true consumes the long press, so no tap is also delivered.
            if (position < 0) {
                return false;
            }
            if(mWordListAdapter != null) {
                String word = mWordListAdapter.getWordText(position);
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", word);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "'" + word + "'" + getString(R.string.copyToClipboard), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    View.OnClickListener saveWordsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Positions are read from the last down to 0, so the map is expected to hold keys 0 to
            // size-1. Each checked word gets the key dictId[n], where n is how many were already
            // added. Example: with 4 words and positions 1 and 3 checked, dictId[0] is word 3's id
            // and dictId[1] is word 1's id.
            HashMap<Integer, Boolean> checkedMap = mWordListAdapter.getIsAddCheckedMap();
            Map<String, String> params = new HashMap<>();
            for (int i = checkedMap.size() - 1; i >= 0; --i) {
                Boolean isCheck = checkedMap.get(i);
                if(isCheck) {
                    ResLectureDetail.Word word = (ResLectureDetail.Word) mWordListAdapter.getItem(i);
                    if(word != null) {
                        int count = params.size();
                        String key = "dictId["+count+"]";
                        String value = String.valueOf(word.dictId);
                        params.put(key, value);
                    }
                }
            }

            // A new module replaces any earlier one, and onPause cancels it; with nothing checked
            // the request is still sent, with no params. A non-empty server message is shown as a
            // toast, and errors go to a dialog with ErrorManager's text.
            apiModule = new APIModule();
            apiModule.addWordBook(context, params, new Response.Listener<ResWordBook>() {
                @Override
                public void onResponse(ResWordBook response) {
                    if (response != null) {
                        if(response.message != null && response.message.length() > 0) {
                            CTAlert.showToast(context, response.message);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String err = ErrorManager.getErrorMessage(context, error);
                    CTAlert.showDialog(context, err);
                }
            });
        }
    };
}
