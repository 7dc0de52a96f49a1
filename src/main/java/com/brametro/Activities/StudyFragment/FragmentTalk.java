/*
 * Lists a study's conversation lines and plays each line's audio from its nativeMP3Url through one
 * CTAudioPlayer. Loading follows a cache rule: mTalkStudy is cleared when the view is created or
 * destroyed, and onResume fills it only while it is empty. Play and stop clicks from the adapter
 * drive the player. The player's completion callback and onPause both reset the adapter's play
 * buttons.
 */
package com.brametro.Activities.StudyFragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brametro.Adapters.TalkListAdapter;
import com.brametro.Manager.lectureManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Utils.CTAudioPlayer;

import java.util.ArrayList;

public class FragmentTalk extends StudyView implements CTAudioPlayer.OnCTCompletionListener{
    private final String TAG = "FragmentTalk";
    public String studyType;
    /**
     * Null means not loaded; loadData skips all work while this is set.
     */
    public ResLectureDetail.TalkStudy mTalkStudy = null;

    public Context mContext = null;
    public CTAudioPlayer ctAudioPlayer = null;
    private TalkListAdapter mTalkListAdapter = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_talk, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        deallocData();
        mContext = getActivity();
        studyType = this.getArguments().getString("study_type");
        // A new player is built each time the view is created, and it reports finished clips to
        // this fragment through onCTCompletion.
        ctAudioPlayer = new CTAudioPlayer();
        ctAudioPlayer.setOnCompletionListner(this);
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops on pause, and the adapter's play button is reset so the list matches the
        // stopped player when the user returns.
        ctAudioPlayer.playStop();
        if(mTalkListAdapter != null){
            mTalkListAdapter.unSelectPlayButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        deallocData();
    }

    private void deallocData(){
        mTalkStudy = null;
    }

    public void loadData(){
        Log.i(TAG,"loadData()");
        if(mTalkStudy != null){
            Log.i(TAG,"Data object is not null");
            return;
        }
        // A null result leaves the cache empty, so the next onResume retries after the toast.
        ResLectureDetail.TalkStudy lectureDetail = (ResLectureDetail.TalkStudy)lectureManager.getLectureDetail(getActivity(),studyType,ResLectureDetail.TalkStudy.class);
        if(lectureDetail != null){
            mTalkStudy = lectureDetail;
            setTalkList();
        } else {
            Toast.makeText(mContext,"잠시 후 다시 시도해주세요.",Toast.LENGTH_SHORT).show();
        }
    }

    private void setTalkList(){

        ArrayList<ResLectureDetail.Talk> talks = mTalkStudy.talks;
        mTalkListAdapter = new TalkListAdapter(getActivity(), talks);
        mTalkListAdapter.setOnPlayListener(new TalkListAdapter.OnPlayClickListener() {
            @Override
            public void onClickPlay(ResLectureDetail.Talk obj) {
                String nativeURL = obj.nativeMP3Url;
                // A line without an audio URL only shows a message. Otherwise current playback
                // stops before the new URL loads, so at most one line plays through this player at
                // a time.
                if(nativeURL == null){
                    Toast.makeText(mContext,R.string.native_url_empty,Toast.LENGTH_SHORT).show();
                } else {
                    if(ctAudioPlayer != null) {
                        ctAudioPlayer.playStop();
                        ctAudioPlayer.playerLoad(nativeURL);
                    }
                }
            }

            @Override
            public void onClickStop() {
                if(ctAudioPlayer != null) {
                    ctAudioPlayer.playStop();
                }
            }
        });
        // Looked up through the activity, so lv_talks must be in the activity's attached view tree
        // when onResume runs.
        ListView listView = (ListView) getActivity().findViewById(R.id.lv_talks);
        listView.setAdapter(mTalkListAdapter);
    }

    @Override
    public void onCTCompletion(MediaPlayer mp) {
        // Runs when CTAudioPlayer reports a finished clip. The adapter can still be null if no
        // data has loaded yet.
        if(mTalkListAdapter != null){
            mTalkListAdapter.unSelectPlayButton();
        }
    }
}
