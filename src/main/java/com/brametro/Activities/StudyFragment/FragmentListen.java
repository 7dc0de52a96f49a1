/*
 * Runs a listening-study screen that fetches a sound study, makes sure each subtitle script file
 * is on local storage, shows the chosen script as a list and plays its audio with LibVLC.
 * onActivityCreated builds the download helper, controller, player and headset receiver, then
 * loadData starts the chain. If no script file needs downloading, scriptFileDownload leads
 * straight to setScriptList; otherwise onDownloadCompleted calls it once cDownload reports an
 * empty queue. displayScript parses the SRT file and binds the list, while the controller drives
 * playback through the MediaPlayerControl methods below. During playback a 100 ms runnable finds
 * the subtitle under the play time and highlights it through setSelectionScript.
 */
package com.brametro.Activities.StudyFragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brametro.Adapters.ListenListAdapter;
import com.brametro.Database.DBUtil;
import com.brametro.Manager.ViewOptionLanguageManager;
import com.brametro.Manager.lectureManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.STRParser;
import com.brametro.VideoPlayer.VideoControllerView;
import com.brametro.service.CDownload;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The fragment is both the download callback target and the playback backend that
 * VideoControllerView calls into.
 */
public class FragmentListen extends StudyView implements
        CDownload.DownloadListener,
        VideoControllerView.MediaPlayerControl {

    private final String TAG = "FragmentListen";


    //UI, Context
    private ListView    lvLectures = null;
    /**
     * Rebuilt in displayScript every time the shown script changes, so nothing should keep an
     * older instance.
     */
    private ListenListAdapter   mLectureListAdapter = null;
    private View                scriptToggleBlank = null;
    private Context             mContext = null;
    private ViewOptionLanguageManager viewOptionManager;

    //STUDY DATA
    private String              studyType = null;
    /**
     * A non-null value means the study is loaded; loadData returns early while it is set, and
     * deallocData clears it so a recreated view loads again.
     */
    private ResLectureDetail.SoundStudy mSoundStudy = null;
    //현재 화면에 표시중인 스크립트
    private ResLectureDetail.SoundScript mCurScripts = null;
    /**
     * Read by the subtitle search and by list clicks; the binary search in updateSubtitle needs
     * the entries ordered by time.
     */
    private ArrayList<STRParser.SubtitleObj> arrSubtitles = null;

    //PLAYER
    private MediaPlayer player = null;
    /**
     * Owned together with player: releasePlayer frees both and playerInit creates a new pair.
     */
    private LibVLC libvlc;
    private VideoControllerView controller = null;
    private Handler subtitleHandler = null;
    /**
     * isPreparing is true after media is set but before play; isStarted is true once playStart has
     * run, and start() uses it to decide whether media must be loaded first.
     */
    private boolean isPreparing =  false;
    private boolean isStarted = false;
    //현재 선택된 스크립트 위치
    private int curSelectedPos = -1;
    //화면이 껐다가 다시 돌아왔는지
    private boolean isReCreated = false;

    /**
     * Start time in ms of the last clicked script line, or -1 when none; seekToMove hands it out
     * once and resets it.
     */
    private int seekTimeCliked = -1;

    // 다운로드 매니저
    private CDownload cDownload = null;

    /**
     * The listener holds the fragment only through a WeakReference, so a live player does not keep
     * the fragment reachable.
     */
    private MediaPlayer.EventListener mPlayerListener = new PlayerListener(this);
    private boolean isLooping = false;
    /**
     * Reapplied on every playStart because the player object is rebuilt when a track ends.
     */
    private float playerSpeed = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_listen, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Releases any player and download helper left from an earlier creation before new ones
        // are built.
        deallocData();
        // Makes the next onResume reset the player exactly once.
        isReCreated = true;

        mContext = getActivity();
        studyType = getArguments().getString("study_type");
        cDownload = new CDownload(mContext);
        cDownload.setDownloadListener(this);

        arrSubtitles = new ArrayList<>();
        subtitleHandler = new Handler();

        String classname = getClass().getSimpleName();
        viewOptionManager = new ViewOptionLanguageManager(mContext, classname);
        viewOptionManager.setViewOptionSaveListener(viewOptionSaveListener);

        // The controller must exist before loadData, because setScriptList and displayScript call
        // it directly, possibly in this same call.
        controllerInit();
        playerInit();

        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Unregistered in onDestroy with the same mContext.
        mContext.registerReceiver(headsetPlugReceiver, intentFilter);

        // May build the script list at once when no download is needed.
        loadData();

        super.onActivityCreated(savedInstanceState);
    }

    public void showViewOption(){
        viewOptionManager.showViewOptionLanguagePopup();
    }

    ViewOptionLanguageManager.ViewOptionSaveListener viewOptionSaveListener = new ViewOptionLanguageManager.ViewOptionSaveListener() {
        @Override
        public void onSave() {
            // Hands the manager back to the adapter after options are saved; skipped while no
            // script list has been built.
            if(mLectureListAdapter != null)
                mLectureListAdapter.setViewOptionManager(viewOptionManager);
        }
    };

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops playback and clears state on the first resume after creation only.
        if(isReCreated) {
            resetScriptPlayer();
            isReCreated = false;
        }
    }

    @Override
    public void onPause() {
        // 화면을 벗어나면 일시 정지
        if(controller != null && player != null && isPlaying()) {
            // doPauseResume toggles, and it is called only while playing, so here it pauses.
            controller.doPauseResume();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Detaches the download callback first, before the player and study data are torn down.
        if(cDownload != null) {
            cDownload.removeReceiverCallback();
            cDownload = null;
        }

        // 종료 시 일시 정지
        if(controller != null && player != null && isPlaying()) {
            controller.doPauseResume();
        }

        // releasePlayer nulls player, so resetScriptPlayer below skips stop but still removes the
        // pending updateSubtitle callback, which otherwise would keep reposting itself.
        releasePlayer();
        resetScriptPlayer();

        // Runs after the subtitle callback is removed, because it nulls subtitleHandler, which a
        // pending run would still use.
        deallocData();

        if(headsetPlugReceiver != null) {
            mContext.unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Clears everything tied to one loaded study; with mSoundStudy null, loadData fetches again.
     */
    private void deallocData() {
        if(player != null) {
            player.release();
            player = null;
        }
        if(cDownload != null) {
            cDownload.removeReceiverCallback();
            cDownload = null;
        }

        mSoundStudy = null;
        mCurScripts = null;

        subtitleHandler = null;

        controller = null;

        isStarted = false;
        isPreparing = false;

        curSelectedPos = -1;

        seekTimeCliked = -1;
    }

    /**
     * The controller is anchored inside the activity's listen container using the listen-specific
     * layout, with separate play and pause images.
     */
    private void controllerInit() {
        //미디어 컨트롤러 셋팅
        controller = new VideoControllerView(mContext, false);
        controller.setMediaPlayerController(this);
        controller.setAnchorView((RelativeLayout) getActivity().findViewById(R.id.container_listen_control), R.layout.media_controller_for_listen);
        controller.setPlayButtonResourse(R.drawable.btn_play, R.drawable.btn_pause);  // use diffrent pic
        controller.hide();
        controller.setmHidealble(false);
    }

    /**
     * Stops audio and the subtitle loop, resets the controller and clears both flags, so the next
     * start() loads media from mCurScripts again; the player object itself is kept.
     */
    private void resetScriptPlayer() {
        //stop
        if(subtitleHandler != null)
            subtitleHandler.removeCallbacks(updateSubtitle);
        if(player != null)
            player.stop();
        if(controller != null)
            controller.reset();
        if(mLectureListAdapter != null)
            mLectureListAdapter.notifyDataSetChanged();
        isStarted = false;
        isPreparing = false;
    }

    //새로 로딩된 스크립트를 최초로 플레이 할때 클릭한 싯점 (msec) 으로 가도록. 아니면 -1
    public int seekToMove() {
        int seekPos = seekTimeCliked;
        seekTimeCliked = -1;
        return seekPos;
    }

    public void loadData() {
        Log.i(TAG, "loadData()");
        if(mSoundStudy != null) {
            Log.i(TAG, "Data Object is not null");
            return;
        }

        // On failure the progress bar stays visible, since only displayScript hides it.
        ResLectureDetail.SoundStudy lectureDetail = (ResLectureDetail.SoundStudy) lectureManager.getLectureDetail(getActivity(), studyType, ResLectureDetail.SoundStudy.class);
        if(lectureDetail != null) {
            mSoundStudy = lectureDetail;
            procScriptsFiles(mSoundStudy);
        } else {
            Toast.makeText(mContext, "잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        }

    }

    private void procScriptsFiles(ResLectureDetail.SoundStudy soundStudy) {
        ArrayList<ResLectureDetail.SoundScript> arrScripts = soundStudy.soundScripts;

        //DB 에 있는 스크립트 의 업데이트 날짜가 지금 가져온 스크립트 업데이트 날짜보다 작으면 다시 다운받는다.
        long scriptDownloadID = scriptFileDownload(arrScripts);

        //로컬에 다운 받아야 되는 파일이 없을 경우
        //해당 파일에 대한 로딩이 끝나면 setSCriptList()를 호출한다.
        if(scriptDownloadID == -1)
            setScriptList();
    }

    /**
     * Sets each script's local scriptPath and starts a download when the server updateDate is
     * newer than the one stored in the DB or the file is absent. Example: server 200, DB 150, file
     * present gives delete and download; equal dates with the file present gives no download.
     */
    private long scriptFileDownload(ArrayList<ResLectureDetail.SoundScript> arrScripts) {
        long result = -1;
        for (ResLectureDetail.SoundScript scripts : arrScripts) {
            String url = scripts.scriptUrl;
            String fileName = scripts.scriptFileName;

            // Entries without a URL or file name are left untouched and get no scriptPath.
            if(url == null || fileName == null)
                continue;

            // The path is set even when no download happens, so displayScript can read the
            // existing local file.
            String storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            String file = storageDir + "/" + fileName;
            scripts.scriptPath = file;

            long updateDate = scripts.updateDate;
            long dbUpdateDate = DBUtil.selectSRTUpdateDate(getActivity(), scripts.scriptFileName);
            File dlFile = new File(file);
            boolean fileExists = dlFile.exists();
            boolean isFileDeleted = true;

            // 서버에서 받아온 시간이 db 에 있는 파일의 시간보다 크거나, 로컬에 파일이 없을 경우에만 다운로드
            if(updateDate > dbUpdateDate || !fileExists) {
                // An old copy is deleted first; if deletion fails the download is skipped and the
                // old file stays.
                if(fileExists) {
                    isFileDeleted = dlFile.delete();
                }
                if (isFileDeleted) {
                    result = downloadStart(mContext, url, fileName,
                                    getString(R.string.brametro));
                    // The id is stored only when the download started, so downloadFinish can match
                    // the completion back to this script.
                    if(result != -1)
                        scripts.downloadID = result;
                } else {
                    Log.e(TAG, "Fail about delete file");
                }
            }
        }
        // Returns the id from the most recent downloadStart call, or -1 when no download was
        // started.
        return result;
    }

    /**
     * Chooses the script type to show first and enables the interview/HD toggle only when the
     * study has two different script files.
     */
    private void setScriptList() {
        if(mSoundStudy == null) //nullcheck
            return;

        int nScriptCount = mSoundStudy.soundScripts.size();

        scriptToggleBlank = getActivity().findViewById(R.id.script_toggle_blank);
        // 현재 비디오에 설정되어 있는 스크립트의 타입으로 디스플레이.

        if(isDoubleScripts() && nScriptCount != 1) {
            if (nScriptCount <= 1)
                return;
            // Two distinct files: the toggle is shown and "interview" is the default type.
            controller.setScriptToogleEnable(true);
            scriptToggleBlank.setVisibility(View.VISIBLE);
            mSoundStudy.curScriptType = "interview";
        }
        else {
            // One script file: the first script's own type is used and the toggle hidden.
            mSoundStudy.curScriptType = mSoundStudy.soundScripts.get(0).scriptType;
            controller.setScriptToogleEnable(false);
            scriptToggleBlank.setVisibility(View.GONE);
        }
        displayScript();
    }

    /**
     * Compares only the first two entries and returns as soon as the second is seen. For example,
     * [a.srt, b.srt] gives true, while [a.srt, a.srt, b.srt] and an empty or single list give
     * false.
     */
    private boolean isDoubleScripts() {
        String scFileName = null;
        for (ResLectureDetail.SoundScript scripts : mSoundStudy.soundScripts) {
            if (scFileName == null)
                scFileName = scripts.scriptFileName;
            else
                return !scFileName.equals(scripts.scriptFileName);
        }
        return false;
    }

    /**
     * Picks the first script whose type equals curScriptType; if none matches, mCurScripts keeps
     * its previous value.
     */
    private void displayScript() {
        for (ResLectureDetail.SoundScript scripts : mSoundStudy.soundScripts) {
            if(scripts.scriptType.equals(mSoundStudy.curScriptType)) {
                mCurScripts = scripts;
                break;
            }
        }

        arrSubtitles = STRParser.parseSRT(mCurScripts.scriptPath, STRParser.SRT_TYPE.SRT_SCRIPTS);
        // A fresh adapter over the newly parsed subtitles, which replaces the old list contents
        // entirely.
        mLectureListAdapter = new ListenListAdapter(getActivity(), arrSubtitles);
        viewOptionManager.setLanguage();
        lvLectures = (ListView) getActivity().findViewById(R.id.lv_listens);
        lvLectures.setAdapter(mLectureListAdapter);
        lvLectures.setOnItemClickListener(mOnItemClickListener);
        lvLectures.setVisibility(View.VISIBLE);
        ProgressBar progress = (ProgressBar) getActivity().findViewById(R.id.prog_listen);
        progress.setVisibility(View.GONE);
        controller.show(0);

        // The player is reset so the next start() loads this script's audio, and curSelectedPos is
        // cleared so the next selection always applies.
        resetScriptPlayer();
        curSelectedPos = -1;
    }

    /*
        다운로드 매니저 --- start -------------------------------------------------
     */
    private long downloadStart(Context context, String url, String fileName, String title) {
        // Returns -1 once the helper is gone after teardown, which scriptFileDownload treats as
        // not started.
        if(cDownload != null) {
            return cDownload.start(context, url, fileName, title);
        }

        return -1;
    }

    private void downloadStop(Context context) {
        if(cDownload != null) {
            cDownload.stop(context);
        }
    }

    /**
     * Records the script's updateDate under its file name, trying an insert and falling back to an
     * update, so the next check skips the file.
     */
    private void downloadFinish(Context context, long downloadID) {
        ResLectureDetail.SoundScript res = getScriptAtDownloadID(downloadID);
        if(res != null) {
            if (!DBUtil.insertSRTFile(context, res.scriptFileName, res.updateDate)) {
                DBUtil.updateSRTFile(context, res.scriptFileName, res.updateDate);
            }
        }
    }

    /**
     * Linear search by download id over the loaded study; null when nothing is loaded or no id
     * matches.
     */
    private ResLectureDetail.SoundScript getScriptAtDownloadID(long downloadID) {
        if(mSoundStudy != null) {
            for(ResLectureDetail.SoundScript script : mSoundStudy.soundScripts) {
                if(script.downloadID == downloadID)
                    return script;
            }
        }

        return null;
    }

    @Override
    public void onDownloadCompleted(long downloadID) {
        try {
            downloadFinish(mContext, downloadID);
            // The list is built only after the last queued file finishes, so every script file is
            // on disk first.
            if (cDownload != null && cDownload.isDownloadQueueEmpty())
                setScriptList(); // 스크립트 설정
        } catch (Exception e) {

        }
    }

    @Override
    public void onDownloadProgress(double downloadProgress) {

    }

    @Override
    public void onDownloadFailed(int errCode) {
        // Only insufficient space shows a dialog; other failures are ignored.
        if(errCode == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
            CTAlert.showDialog(mContext, "컨텐츠 다운로드에 실패했습니다. 저장공간 확인 후 다시 시도해주세요.");
        }
    }

    /*
        다운로드 매니저 --- end -------------------------------------------------
     */

    private void playerInit() {
        //초기화시 기존 object 는 제거 해준다
        releasePlayer();

        // The audio-time-stretch option lets setRate change speed without shifting pitch.
        ArrayList<String> options = new ArrayList<>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch"); // time stretching
        options.add("-vvv"); // verbosity
        libvlc = new LibVLC(mContext, options);
        player = new MediaPlayer(libvlc);

        // Set on every new player, since playerInit recreates it after each track end.
        player.setEventListener(mPlayerListener);
    }

    private static class PlayerListener implements MediaPlayer.EventListener {

        private WeakReference<FragmentListen> mOwner;

        public PlayerListener(FragmentListen fragment) {
            mOwner = new WeakReference<>(fragment);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            FragmentListen player = mOwner.get();
            // The fragment has been collected, so the event is ignored.
            if (player == null) return;

            switch (event.type) {
                // At end of track the whole player is rebuilt and the same media reloaded, unless
                // a load is already pending. With looping on it plays again from the start;
                // otherwise the button is switched to its paused image.
                case MediaPlayer.Event.EndReached:
                    if (player.controller != null) {
                        if (!player.isPreparing) {
                            // playerInit clears isStarted and isPreparing, and playerLoad then
                            // sets isPreparing, which playStart clears.
                            player.playerInit();
                            player.playerLoad();
                            if (player.isLooping) player.playStart();
                            else player.controller.updatePausePlay(false);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Frees the player before the LibVLC instance it was created from.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (libvlc != null) {
            libvlc.release();
            libvlc = null;
        }
        isStarted = false;
        isPreparing = false;
    }

    /**
     * Needs mCurScripts, which is set only by displayScript; isPreparing is set only when setMedia
     * succeeds.
     */
    private void playerLoad() {
        Uri url;
        Media media;
        try {
            url = Uri.parse(mCurScripts.soundMP3Url);
            media = new Media(libvlc, url);
            player.setMedia(media);
            isPreparing = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    private void playStart() {
        if(player != null) {
            // Reapplies the saved rate because a rebuilt player starts at normal speed.
            player.setRate(playerSpeed);
            player.play();
            isPreparing = false;
            isStarted = true;
            // Removing before posting keeps exactly one subtitle loop running.
            subtitleHandler.removeCallbacks(updateSubtitle);
            subtitleHandler.post(updateSubtitle);
        }
    }

    /*
        VideoControllerview ->
     */

    @Override
    public void start() { //MediaPlayerControl
        Log.i(TAG, "start()");
        // The first start after a reset loads the current script's audio; later calls only resume.
        if (isStarted == false){
            playerLoad();
            playStart();
        } else {
            playStart();
        }
    }

    @Override
    public void pause() { //MediaPlayerControl
        if(player != null)
            player.pause();
    };

    @Override
    public int getDuration() { //MediaPlayerControl
        // LibVLC reports length in ms as a long, cast to int here; 0 without a player.
        return (player != null) ? (int)player.getLength() : 0;
    };

    @Override
    public int getCurrentPosition() { //MediaPlayerControl
        return (player != null) ? (int)player.getTime() : 0;
    };

    @Override
    public void seekTo(int i) { //MediaPlayerControl
        if(player != null) {
            // LibVLC setTime takes ms, matching the subtitle start times used by list clicks.
            player.setTime(i);
        }
    };

    @Override
    public boolean isPlaying() { //MediaPlayerControl
        return (player != null) ? player.isPlaying() : false;
    };

    @Override
    public int getBufferPercentage() { //MediaPlayerControl
        // No buffering progress is reported for this player.
        return 0;
    }

    @Override
    public boolean canPause() { //MediaPlayerControl
        return true;
    }

    @Override
    public boolean canSeekBackward() { //MediaPlayerControl
        return true;
    }

    @Override
    public boolean canSeekForward() { //MediaPlayerControl
        return true;
    }

    @Override
    public boolean isFullScreen() { //MediaPlayerControl
        return false;
    }

    @Override
    public void toggleFullScreen() { //MediaPlayerControl
    }

    @Override
    public void selectedRate(float rate) { //MediaPlayerControl
        // Stored so playStart can reapply it after the player is rebuilt at the end of a track.
        playerSpeed = rate;

        player.setRate(playerSpeed);
    }

    @Override
    public void selectedSubtitle(VideoControllerView.SUBTITLE_TYPE type) { //MediaPlayerControl

    }

    @Override
    public void changedSubtitleSize(int Size) { //MediaPlayerControl

    }

    @Override
    public void onHideControll() { //MediaPlayerControl

    }

    @Override
    public void onShowControll() {  //MediaPlayerControll
    }

    @Override
    public void onPlayLoop(View btn) { //MediaPlayerControl
        // Flips the button's selected state and mirrors it into isLooping, which the end-of-track
        // handler reads.
        Button button = (Button)btn;
        boolean isSelected = !button.isSelected();
        button.setSelected(isSelected);
        isLooping = isSelected;
    }

    @Override
    public void onPlayLoopAll(View button) {

    }

    /**
     * Highlights the pressed button, switches the script type and redisplays; displayScript resets
     * the player, so time returns to 0 and the first line is selected.
     */
    @Override
    public void toggleScript(View v) {
        Log.i(TAG, "toggleScript()");
        Button currentButton = (Button)v;
        currentButton.setBackgroundColor(Color.parseColor("#ed5059"));
        currentButton.setTextColor(Color.WHITE);

        switch (v.getId()) {
            case R.id.btn_script_toggle_interview:
                mSoundStudy.curScriptType = "interview";
                break;
            case R.id.btn_script_toggle_hd:
                mSoundStudy.curScriptType = "HD";
                break;
            default:
                break;
        }
        displayScript();
        if(player != null) {
            seekTimeCliked = -1;
            player.setTime(0);
        }
        // curSelectedPos was reset to -1 by displayScript, so this always takes effect.
        setSelectionScript(0);
    }

    /*
        VideoControllerview :: END
     */

    /*
     Script 셋팅.---------------------------------------------
     */

    //재생 위치에 맞는 스크립트를 찾아 선택하는 Runnable (100ms 마다 반복)
    private Runnable updateSubtitle = new Runnable() {
        // Binary search over subtitle windows for the current play time, with end starting one
        // past the last index; the mid check prevents reading that slot. Example: windows 0-1000,
        // 1000-2500, 3000-4000 with time 3500: mid 1 moves start to 2, then mid 2 matches. With
        // time 2700 no window matches and the old selection stays.
        public void run() {
            if(player != null) {
                int cur = (int) player.getTime();
                if (arrSubtitles != null && arrSubtitles.size() > 0) {

                    int start = 0;
                    int end = arrSubtitles.size();
                    int mid = 0;

                    while (start <= end) {
                        mid = (start + end) / 2;
                        if (mid < arrSubtitles.size()) {
                            STRParser.SubtitleObj subtitle = arrSubtitles.get(mid);
                            long sTime = subtitle.startTime;
                            long eTime = subtitle.endTime;
                            if (cur >= sTime && cur <= eTime) {
                                setSelectionScript(mid);
                                break;
                            }
                            if(cur > eTime) {
                                start = mid + 1;
                            }
                            else {
                                end = mid - 1;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
            // Reposts itself every 100 ms unconditionally; only removeCallbacks stops the loop.
            subtitleHandler.postDelayed(this, 100);
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Start time in ms of the clicked line, used as the seek target.
            int time = (int)arrSubtitles.get(i).startTime;

            // When paused, the click also toggles playback on and shows the controller.
            if (isPlaying() == false) {
                controller.doPauseResume();
                controller.show();
            }
            if(player != null) {
                // Kept so seekToMove can hand the clicked time out once.
                seekTimeCliked = time;
                player.setTime(time);
            }
            setSelectionScript(i);
        }
    };

    /**
     * Acts only when the index changes: it notifies selectionListner, highlights the row and
     * scrolls it to a third of the list height. For example, a height of 900 gives a 300 px
     * offset. While the controller reports mDragging it jumps at once; otherwise it scrolls
     * smoothly over 300 ms.
     */
    void setSelectionScript(int index) {
        if(curSelectedPos != index) {
            if(selectionListner != null)
                selectionListner.selection(index);

            curSelectedPos = index;
            mLectureListAdapter.setSelection(index);
            if(controller.mDragging)
                lvLectures.setSelectionFromTop(index, lvLectures.getHeight()/3);
            else
                lvLectures.smoothScrollToPositionFromTop(index, lvLectures.getHeight()/3, 300);
        }
    }

    /*
     Script 셋팅 :: END . ----------------------------------------------
     */


    /*
        Broadcast
     */

    /* 헤드셋 연결 구분 값 설정*/
    HeadsetPlugReceiver headsetPlugReceiver;
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing extra gives -1, which never pauses.
                int state = intent.getIntExtra("state", -1);
                if(state == 0 && isPlaying())    // 이어폰이 분리되면 일시 정지
                    controller.doPause();
            }
        }
    }

    /*
     Broadcast :: END
     */

    /*이벤트 매니저***********************************************************************************/
    public interface SelectionListener{
        /**
         * Receives the index of each newly highlighted script line.
         */
        public void selection(int index);
    }

    /**
     * Set from outside; while it is null no selection is reported.
     */
    public SelectionListener selectionListner;
}
