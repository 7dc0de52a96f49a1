/*
 * Plays one commute lecture's MP3 through a bound AudioPlayerService backed by LibVLC, and shows
 * the lecture's SRT script as a list that follows playback. onCreate reads the lecture index,
 * builds the script list and the player controller, and registers headset and call-state
 * listeners. onResume binds and starts the service, and onServiceConnected creates the LibVLC
 * instance. VideoControllerView drives playback through the MediaPlayerControl methods here, and
 * start() loads the media on its first call. A 100 ms polling runnable keeps the script highlight
 * in step with playback, and PlayerListener decides at track end whether to repeat, move to the
 * next lecture or stop.
 */
package com.brametro.Activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brametro.Adapters.NewsSRTAdapter;
import com.brametro.Manager.lectureManager;
import com.brametro.R;
import com.brametro.Response.ResCommuteLectures;
import com.brametro.Utils.STRParser;
import com.brametro.VideoPlayer.VideoControllerView;
import com.brametro.service.AudioPlayerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class ActivityCommuteDetail extends CActionBarActivity implements VideoControllerView.MediaPlayerControl {
    private static final String TAG = "ActivityCommuteDetail";
    private Context mContext = null;
    private Handler subtitleHandler = null;

    private ArrayList<STRParser.SubtitleObj> arrSubtitles = null;
    private NewsSRTAdapter srtListAdapter = null;
    private ListView lvSrt;
    /**
     * Index of the highlighted script row; -1 means none, so the first setSelectionScript call
     * after a reload always highlights and scrolls, even to row 0.
     */
    private int curSelectedPos = -1;

    private VideoControllerView controller = null;
    private LibVLC libvlc;
    private boolean isPreparing = false;
    private boolean isStarted = false;
    /**
     * Pending seek target taken from a tapped script row; -1 means none, and seekToMove consumes
     * it once.
     */
    private int seekTimeCliked = -1;
    /**
     * Position in resCommuteLectures.lectures, taken from the "index" extra; -1 makes onCreate
     * return before any view, controller or listener is set up.
     */
    private int mPlayIndex = -1;
    private String mp3LocalPath;
    private String srtLocalPath;

    /**
     * Created once per activity; playerInit hands it to the service so track-end events come back
     * here.
     */
    private MediaPlayer.EventListener mPlayerListener = new PlayerListener(this);

    /**
     * onPlayLoop and onPlayLoopAll keep these two flags opposite each other after every tap.
     */
    private boolean isLooping = false;
    private boolean isLoopingAll = false;
    /**
     * Stored so playStart can reapply the chosen rate each time playback starts.
     */
    private float playerSpeed = 1.0f;
    private ResCommuteLectures resCommuteLectures;

    /**
     * "interview" selects sounds[0] in setFilesLocalPath; any other value selects sounds[1] when
     * the lecture has more than one sound.
     */
    public String curScriptType = "interview";
    private ServiceConnection audioPlayerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioPlayerService = ((AudioPlayerService.AudioPlayerBinder) service).getService();
            // LibVLC is created only on the first connection, so a reconnect keeps the existing
            // instance; playerInit needs audioPlayerService, which is why it runs here and not in
            // onCreate.
            if (libvlc == null) {
                playerInit();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            audioPlayerService = null;
        }
    };

    AudioPlayerService audioPlayerService;

    HeadsetPlugReceiver headsetPlugReceiver;
    PhoneStateCheckListener phoneCheckListener;

    ListView.OnItemClickListener mOnItemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long seekTime = arrSubtitles.get(position).startTime;
            if (audioPlayerService != null) {
                seekTimeCliked = (int) seekTime;

                // While playing, the jump happens at once; when paused, the controller is toggled
                // and shown before the same target is consumed and applied.
                if (audioPlayerService.isPlaying()) {
                    int seekTo = seekToMove();
                    audioPlayerService.setTime(seekTo);
                } else if (!isPlaying()) {
                    controller.doPauseResume();
                    controller.show();
                    seekTimeCliked = (int) (seekTime);
                    int seekTo = seekToMove();
                    audioPlayerService.setTime(seekTo);
                }
            }
            // The tapped row is highlighted even when no service is bound and no seek happens.
            setSelectionScript(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commute_detail);
        mPlayIndex = getIntent().getIntExtra("index", -1);
        // With no index there is nothing to play, so the rest of setup, including receiver
        // registration, is skipped.
        if (mPlayIndex == -1) return;
        resCommuteLectures = lectureManager.getCommuteLectures(this);
        String title = getLectureTitle(mPlayIndex);
        setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, title);

        mContext = this;

        arrSubtitles = new ArrayList<STRParser.SubtitleObj>();
        subtitleHandler = new Handler();

        srtListAdapter = new NewsSRTAdapter(mContext);
        lvSrt = (ListView) findViewById(R.id.lv_news_detail_srt);
        lvSrt.setOnItemClickListener(mOnItemClickListener);
        lvSrt.setAdapter(srtListAdapter);

        // controllerInit must run before setScriptlist, because setScriptlist enables or disables
        // the controller's script toggle.
        initPhoneCheckListener();
        controllerInit();


        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetPlugFilter = new IntentFilter();
        headsetPlugFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetPlugReceiver, headsetPlugFilter);


        // Only the script is parsed here; the MP3 is not loaded until start() runs playerLoad.
        setScriptlist();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding only when no service is held avoids repeat binds on every resume; the connection
        // callback then creates the player.
        if (audioPlayerService == null)
            onBindService();

        // Starting the service as well as binding it keeps it running as a started service; on
        // O_MR1 and later it is started in the foreground.
        Intent audioService = new Intent(this, AudioPlayerService.class);
        audioService.putExtra("class_name", "ActivityCommuteDetail");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            startForegroundService(audioService);
        } else {
            startService(audioService);
        }
    }

    private void onBindService() {
        Intent audioService = new Intent(this, AudioPlayerService.class);
        bindService(audioService, audioPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Out-of-range indexes give an empty title; otherwise number and name joined by a space, e.g.
     * lectureNum 3 and name "Intro" give "3 Intro".
     */
    private String getLectureTitle(int index) {
        if (index < 0 || index >= resCommuteLectures.lectures.size()) {
            return "";
        }
        ResCommuteLectures.CommuteLecture lecture = resCommuteLectures.lectures.get(index);
        return lecture.lectureNum + " " + lecture.lectureName;
    }

    private void setActionBarTitle(String title) {
        setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, title);
    }

    /**
     * Resets the script type to "interview" on every call, so a newly loaded lecture always opens
     * on its first sound; the toggle and blank view appear only when the first two sounds use
     * different script files.
     */
    private void setScriptlist() {
        ResCommuteLectures.CommuteLecture lecture = resCommuteLectures.lectures.get(mPlayIndex);
        if (lecture.sounds == null) return;

        View blankView = findViewById(R.id.script_toggle_blank);
        curScriptType = "interview";
        if (isDoubleScripts(lecture) && lecture.sounds.size() != 1) {
            if (lecture.sounds.size() <= 1) return;
            controller.setScriptToogleEnable(true);
            blankView.setVisibility(View.VISIBLE);
        } else {
            controller.setScriptToogleEnable(false);
            blankView.setVisibility(View.GONE);
        }
        displayScript();
    }

    /**
     * Builds both paths under the app-private "Brametro" directory in commuteMode/lectures; a
     * lecture with one sound always uses sounds[0], e.g. two sounds with curScriptType "HD" pick
     * sounds[1].
     */
    private void setFilesLocalPath() {
        ResCommuteLectures.CommuteLecture lecture = resCommuteLectures.lectures.get(mPlayIndex);
        if (lecture.sounds == null) return;

        String dir = getDir("Brametro", Context.MODE_PRIVATE).getAbsolutePath();
        String srtFileName;
        String mp3FileName;
        if (lecture.sounds.size() == 1 || curScriptType == "interview") {
            srtFileName = lecture.sounds.get(0).scriptFileName;
            mp3FileName = lecture.sounds.get(0).soundMP3Name;
            srtLocalPath = dir + "/commuteMode/lectures/" + srtFileName;
            mp3LocalPath = dir + "/commuteMode/lectures/" + mp3FileName;
        } else {
            srtFileName = lecture.sounds.get(1).scriptFileName;
            mp3FileName = lecture.sounds.get(1).soundMP3Name;
            srtLocalPath = dir + "/commuteMode/lectures/" + srtFileName;
            mp3LocalPath = dir + "/commuteMode/lectures/" + mp3FileName;
        }
    }

    /**
     * Compares only the first two sounds' script file names and returns on the second one, so
     * later sounds are ignored; zero or one sound gives false.
     */
    private boolean isDoubleScripts(ResCommuteLectures.CommuteLecture lecture) {
        String firstName = null;
        for (ResCommuteLectures.CommuteLecture.Sound sound : lecture.sounds) {
            if (firstName == null) {
                firstName = sound.scriptFileName;
            } else {
                if (firstName.equals(sound.scriptFileName)) return false;
                else return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: stop polling, detach the controller, release and unbind the service,
        // then drop the headset receiver and call-state listener; each is null-checked because
        // onCreate may have returned early.
        if (subtitleHandler != null) {
            subtitleHandler.removeCallbacks(updateSubtitle);
        }
        if (controller != null) {
            controller.setMediaPlayerController(null);
        }
        if (audioPlayerService != null) {
            audioPlayerService.release();
            unbindService(audioPlayerServiceConnection);
            audioPlayerService.stopSelf();
            audioPlayerService = null;
        }
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
        if (phoneCheckListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityCommuteDetail.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the pending target and clears it to -1, so one tap leads to one seek.
     */
    public int seekToMove() {
        int ret = seekTimeCliked;
        seekTimeCliked = -1;
        return ret;
    }

    /**
     * Recomputes both file paths from curScriptType before parsing, so the script and later
     * playerLoad refer to the same sound.
     */
    private void displayScript() {
        setFilesLocalPath();
        arrSubtitles = STRParser.parseSRT(srtLocalPath, STRParser.SRT_TYPE.SRT_SCRIPTS);
        // A missing or empty script shows an alert whose only button dismisses it and finishes the
        // activity.
        if (arrSubtitles == null || arrSubtitles.size() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setNegativeButton("확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCommuteDetail.this.finish();
                        }
                    });
            alert.setTitle("알림");
            alert.setMessage("데이터를 불러 오지 못했습니다.\n코스 데이터를 삭제 후 재 다운로드 바랍니다.");
            alert.show();
        } else {
            srtListAdapter.addData(arrSubtitles);
            // Resetting the selection makes the next setSelectionScript call scroll even if it
            // targets the same row as before.
            curSelectedPos = -1;
        }
    }

    void setSelectionScript(int position) {
        // Returns early when the row is unchanged; this matters because updateSubtitle calls it
        // every 100 ms.
        if (curSelectedPos != position) {
            curSelectedPos = position;
            srtListAdapter.setSelection(position);
            // While the controller is being dragged the list jumps straight to the row; otherwise
            // it scrolls smoothly over 300 ms, with the row placed a third of the list height from
            // the top.
            if (controller.mDragging) {
                lvSrt.setSelectionFromTop(position, lvSrt.getHeight() / 3);
            } else {
                lvSrt.smoothScrollToPositionFromTop(position, lvSrt.getHeight() / 3, 300);
            }
        }
    }

    private void playerInit() {
        // Any earlier LibVLC instance is released first, which also clears isStarted so the next
        // start() reloads media.
        releasePlayer();

        ArrayList<String> args = new ArrayList<String>();
        // OpenSL ES audio output, time stretching for rate changes, and verbose logging.
        args.add("--aout=opensles");
        args.add("--audio-time-stretch");
        args.add("-vvv");

        libvlc = new LibVLC(this, args);
        audioPlayerService.playerInit(libvlc);
        audioPlayerService.setEventListener(mPlayerListener);
    }

    private void releasePlayer() {
        if (libvlc != null) {
            libvlc.release();
            libvlc = null;
        }

        isStarted = false;
        isPreparing = false;
    }

    /**
     * Does nothing when no MP3 path has been computed; the three exceptions are only logged, which
     * leaves isPreparing unchanged.
     */
    private void playerLoad() {
        try {
            if (mp3LocalPath != null) {
                final Media media = new Media(libvlc, mp3LocalPath);
                audioPlayerService.setMedia(media);
                isPreparing = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void playStart() {
        if (audioPlayerService != null) {
            // The stored rate is applied before play so a new media starts at the chosen speed.
            audioPlayerService.setRate(playerSpeed);
            audioPlayerService.play();

            isPreparing = false;
            isStarted = true;
            // Removing before posting makes sure only one polling loop runs, even when playStart
            // is called repeatedly.
            subtitleHandler.removeCallbacks(updateSubtitle);
            subtitleHandler.post(updateSubtitle);
        }
    }

    private void playStop() {
        audioPlayerService.stop();
        controller.reset();
    }

    /**
     * Wraps past the last lecture, e.g. with 5 lectures index 4 becomes 5 and then 0.
     */
    private void playNextLecture() {
        int size = resCommuteLectures.lectures.size();
        mPlayIndex++;
        if (mPlayIndex == size) mPlayIndex = 0;
        setActionBarTitle(getLectureTitle(mPlayIndex));

        setScriptlist();
        playerLoad();
        if (curScriptType == "HD") {
            View toggleButton = findViewById(R.id.btn_script_toggle_interview);
            toggleButton.callOnClick();
        } else {
            // Clicking row 0 goes through mOnItemClickListener, which seeks to the first script
            // line's start and highlights it.
            lvSrt.performItemClick(
                    lvSrt.getAdapter().getView(0, null, null),
                    0,
                    lvSrt.getAdapter().getItemId(0));
        }
    }

    private void controllerInit() {
        // The controller must exist before setScriptlist and before any playback callback, since
        // both use it.
        controller = new VideoControllerView(mContext, false);
        controller.setMediaPlayerController(this);
        controller.setAnchorView((RelativeLayout) findViewById(R.id.view_news_detail_player_container),
                R.layout.media_controller_commute);
        controller.setPlayButtonResourse(R.drawable.btn_play, R.drawable.btn_pause);
        controller.show(0);
        controller.setmHidealble(false);
    }

    /**
     * Re-posts itself every 100 ms whether or not a row matched; only removeCallbacks in
     * playStart, pause or onDestroy stops it.
     */
    private Runnable updateSubtitle = new Runnable() {
        @Override
        public void run() {
            if (audioPlayerService != null) {
                int time = (int) audioPlayerService.getTime();

                // Binary search for the subtitle covering the current playback time
                if (arrSubtitles != null && arrSubtitles.size() > 0) {
                    long startTime, endTime;
                    STRParser.SubtitleObj obj;
                    int mid;
                    // Binary search over rows sorted by time. Example with 10 rows and time inside
                    // row 7: mid 5 ends too early so index becomes 6; mid 8 starts too late so
                    // lastIdx becomes 7; mid 6 gives index 7; mid 7 matches. A time in a gap
                    // between rows ends the loop with the highlight unchanged.
                    for (int index = 0, lastIdx = arrSubtitles.size(); index <= lastIdx; ) {
                        mid = (index + lastIdx) / 2;
                        // lastIdx starts at size rather than size - 1, so mid can equal size; this
                        // guard stops the search before an out-of-range get.
                        if (mid >= arrSubtitles.size()) break;

                        obj = arrSubtitles.get(mid);
                        startTime = obj.startTime;
                        endTime = obj.endTime;

                        if (time >= startTime && time <= endTime) {
                            setSelectionScript(mid);
                            break;
                        } else if (time > endTime) {
                            index = ++mid;
                        } else {
                            lastIdx = --mid;
                        }
                    }
                }
            }
            subtitleHandler.postDelayed(this, 100);
        }
    };

    /**
     * Holds the activity only weakly and ignores events once it has been collected.
     */
    private static class PlayerListener implements MediaPlayer.EventListener {
        private WeakReference<ActivityCommuteDetail> mOwner;

        public PlayerListener(ActivityCommuteDetail activityCommuteDetail) {
            mOwner = new WeakReference<ActivityCommuteDetail>(activityCommuteDetail);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            ActivityCommuteDetail player = mOwner.get();
            if (player == null) return;

            // Since && binds tighter than ||, EndReached always counts as the end, and TimeChanged
            // counts only when length and time match in whole seconds, e.g. 125400 and 125000 both
            // give 125.
            if (player.audioPlayerService != null &&
                    (player.audioPlayerService.getLength() / 1000 == player.audioPlayerService.getTime() / 1000 &&
                            event.type == MediaPlayer.Event.TimeChanged ||
                            event.type == MediaPlayer.Event.EndReached)) {
                // Repeat-one rewinds in place; repeat-all pauses, rewinds and loads the next
                // lecture; otherwise the row resets to 0 and playback stops.
                if (player.isLooping) {
                    player.audioPlayerService.setTime(0);
                    player.setSelectionScript(0);
                } else if (player.isLoopingAll) {
                    player.audioPlayerService.pause();
                    player.audioPlayerService.setTime(0);
                    player.playNextLecture();
                } else {
                    player.setSelectionScript(0);
                    player.playStop();
                }
            }
        }
    }

    @Override
    public void start() {
        Log.i(TAG, "start()");
        // The first start loads the media before playing; later calls only resume, until
        // releasePlayer clears isStarted.
        if (!isStarted) {
            playerLoad();
            playStart();
        } else {
            playStart();
        }
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause()");
        if (audioPlayerService != null) {
            try {
                audioPlayerService.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Stopping the polling leaves the highlight on the last matched row while paused.
        if (subtitleHandler != null) {
            subtitleHandler.removeCallbacks(updateSubtitle);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 while no service is bound, so the controller can query the position before the
        // connection is made.
        return audioPlayerService != null ? (int) audioPlayerService.getTime() : 0;
    }

    @Override
    public int getDuration() {
        return audioPlayerService != null ? (int) audioPlayerService.getLength() : 0;
    }

    @Override
    public boolean isPlaying() {
        return audioPlayerService != null ? audioPlayerService.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        // Always 0; these methods report no buffering.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void seekTo(int position) {
        if (audioPlayerService != null) {
            audioPlayerService.setTime(position);
        }
    }

    @Override
    public void toggleFullScreen() {
    }

    @Override
    public void selectedSubtitle(VideoControllerView.SUBTITLE_TYPE subtitleType) {
    }

    @Override
    public void selectedRate(float rate) {
        // Saved as well as applied, so playStart reuses this rate on the next start.
        playerSpeed = rate;
        audioPlayerService.setRate(rate);
    }

    @Override
    public void changedSubtitleSize(int mSudsTitleSize) {
    }

    @Override
    public void onHideControll() {

    }

    @Override
    public void onShowControll() {

    }

    @Override
    public void toggleScript(View view) {
        Button button = (Button) view;
        // Colors the pressed button, sets the script type from its id, then reloads the script and
        // MP3 for that type.
        button.setBackgroundColor(Color.parseColor("#ed5059"));
        button.setTextColor(Color.WHITE);
        switch (view.getId()) {
            case R.id.btn_script_toggle_hd:
                curScriptType = "HD";
                break;
            case R.id.btn_script_toggle_interview:
                curScriptType = "interview";
                break;
        }
        displayScript();
        playerLoad();
        // Rewinds the new media to 0 and drops any pending tapped seek so it cannot apply to the
        // other sound.
        if (audioPlayerService != null) {
            seekTimeCliked = -1;
            audioPlayerService.setTime(0);
        }
        setSelectionScript(0);
        // If nothing is playing the controller is toggled and shown; otherwise play is called on
        // the newly loaded media.
        if (!audioPlayerService.isPlaying()) {
            controller.doPauseResume();
            controller.show();
        } else {
            audioPlayerService.play();
        }
    }

    @Override
    public void onPlayLoop(View view) {
        Button button = (Button) view;

        // The new state is the inverse of the button's selection; loop-all is flipped whenever it
        // matches, so the two flags always end up opposite, e.g. tapping loop on while loop-all is
        // on turns loop-all off.
        boolean isLoop = isLooping = !button.isSelected();

        if (isLoopingAll == isLoop)
            isLoopingAll = !isLoop;

        button.setSelected(isLooping);
        controller.setDisablePlayLoopAll();
    }

    @Override
    public void onPlayLoopAll(View view) {
        Button button = (Button) view;

        // Mirror of onPlayLoop with the roles swapped; afterwards isLooping always differs from
        // isLoopingAll.
        boolean isLoop = isLoopingAll = !button.isSelected();

        if (isLooping == isLoop)
            isLooping = !isLoop;

        button.setSelected(isLoopingAll);
        controller.setDisablePlayLoop();
    }

    private void initPhoneCheckListener() {
        phoneCheckListener = new PhoneStateCheckListener();
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Listens for call-state changes until onDestroy switches it to LISTEN_NONE.
        telManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // A state of 0 means the headset was unplugged; playback is paused only if it is
                // running.
                int state = intent.getIntExtra("state", -1);
                if (state == 0 && audioPlayerService != null && isPlaying()) {
                    controller.doPause();
                }
            }
        }
    }

    public class PhoneStateCheckListener extends PhoneStateListener {
        /**
         * Records whether audio was playing when a call started ringing, so an idle state resumes
         * only what was playing before.
         */
        private boolean isPlayForPhoneCheckListener;

        PhoneStateCheckListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (audioPlayerService != null) {
                        isPlayForPhoneCheckListener = audioPlayerService.isPlaying();
                    }
                    if (controller != null) {
                        controller.doPause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resumes only if playback had started and the service's player has not been
                    // released.
                    if (isStarted && controller != null && audioPlayerService != null && !audioPlayerService.isReleased()) {
                        if (isPlayForPhoneCheckListener) {
                            controller.doResume();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
