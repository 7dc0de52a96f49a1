/*
 * Plays a news item's audio in a bound AudioPlayerService and shows its subtitles as a list that
 * follows playback and can be tapped to seek. After the phone permission check, setInit takes a
 * news list and index, or a single id from an extra or a deep link, builds the list, controller
 * and receivers, and requests the detail through APIModule. The response starts CDownload
 * downloads for attachments not yet on disk, and once the last pending download id completes, the
 * SRT file is parsed into arrSubtitles. The LibVLC instance is created when the service connects,
 * the controller drives playback through the MediaPlayerControl methods, and updateSubtitle polls
 * the position every 100 ms to highlight the matching line. Incoming calls and headset removal
 * pause through the controller, and the previous/next arrows change index and reload the detail.
 */
package com.brametro.Activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.NewsSRTAdapter;
import com.brametro.Manager.PermissionManager;
import com.brametro.Manager.ViewOptionLanguageManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.R;
import com.brametro.Response.ResNews;
import com.brametro.Response.ResNewsDetail;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.STRParser;
import com.brametro.VideoPlayer.VideoControllerView;
import com.brametro.service.AudioPlayerService;
import com.brametro.service.CDownload;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class ActivityNewsDetail extends CActionBarActivity implements CDownload.DownloadListener, VideoControllerView.MediaPlayerControl {

    /**
     * Log tag, used by start().
     */
    private final static String TAG = "ActivityNewsDetail";

    //이전, 다음
    private ArrayList<ResNews.NewsInfo> newsList;
    /**
     * This screen's position in newsList, set from the intent on setInit.
     */
    private int index;

    private Context mContext = null;
    //api
    private APIModule apiModule = null;
    //download
    private CDownload cDownload = null;
    /**
     * Ids of downloads still pending for the current news; onDownloadCompleted removes each one
     * and shows the news when the list becomes empty.
     */
    private ArrayList<Long> downloadIds = new ArrayList<Long>();
    private ProgressBar progLoading;
    /**
     * Local path of the MP3 attachment, set in attachmentsDownload and read by playerLoad; while
     * null, playerLoad sets no media.
     */
    private String mp3LocalPath;
    //srt
    private String srtLocalPath;
    /**
     * Main-thread handler that runs the updateSubtitle polling loop.
     */
    private Handler subtitleHandler = null;
    /**
     * Indexed like the adapter rows, so a tapped row position maps directly to its entry; the
     * binary search in updateSubtitle expects entries in time order.
     */
    private ArrayList<STRParser.SubtitleObj> arrSubtitles = null;
    private ListView lvSrt;

    private NewsSRTAdapter srtListAdapter = null;
    /**
     * Highlighted row, -1 for none; setSelectionScript does nothing when asked for the same row,
     * so polling every 100 ms does not rescroll the list.
     */
    private int curSelectedPos = -1;

    private VideoControllerView controller = null;

    //player
    private LibVLC libvlc;
    /**
     * True from playerLoad setting media until playStart; EndReached events are ignored while it
     * is set.
     */
    private boolean isPreparing = false;
    /**
     * start() loads the MP3 only while this is false; releasePlayer and a news change reset it.
     */
    private boolean isStarted = false; // 미디어로드 체크용.. 파일로드 까지 되었는지
    /**
     * Seek target in ms from a subtitle tap, -1 when none is pending; seekToMove reads and clears
     * it.
     */
    private int seekTimeCliked = -1;
    /**
     * A static listener holding a weak reference, so the player's event callback does not keep
     * this activity alive.
     */
    private MediaPlayer.EventListener mPlayerListener = new PlayerListener(this);
    /**
     * Toggled by the loop button; when the media ends it decides between replaying and showing the
     * play state.
     */
    private boolean isLooping = false;
    //serivce
    AudioPlayerService audioPlayerService;
    /**
     * Playback rate, reapplied on every playStart and changed by selectedRate; 1f is normal speed.
     */
    private float playerSpeed = 1f;
    private ViewOptionLanguageManager viewOptionManager;
    HeadsetPlugReceiver headsetPlugReceiver;

    /**
     * Kept so onDestroy can unregister it with LISTEN_NONE.
     */
    PhoneStateCheckListener phoneCheckListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        mContext = this;

        // Empty title until the detail arrives and setNewsData sets the subject.
        setCustomActionBar("");

        // 권한체크
        String[] reqPermission = {Manifest.permission.READ_PHONE_STATE};
        PermissionManager.checkAndRequestPermission(this, reqPermission);
        // On API 23 and later the permission is granted at runtime, so without it setInit waits
        // for onRequestPermissionsResult; this return also skips the analytics event below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !PermissionManager.isGrantedPermission(this, reqPermission))
            return;
        setInit();

        // 자유학습 통계
        Bundle params = new Bundle();
        params.putInt("study_count", 1);
        params.putString("study_type", this.getClass().getSimpleName());
        mFirebaseAnalytics.logEvent("select_free_study", params);
    }

    /**
     * Must run once per screen: it creates cDownload, the adapter and the arrow views that the
     * response and error handlers use, then starts the first request. onRequestPermissionsResult
     * calls it only while cDownload is still null.
     */
    private void setInit() {
        cDownload = new CDownload(mContext);
        cDownload.setDownloadListener(this);
        arrSubtitles = new ArrayList<>();
        subtitleHandler = new Handler();
        Intent intent = getIntent();
        newsList = (ArrayList<ResNews.NewsInfo>) intent.getSerializableExtra("newsList");
        // Defaults to 0 when the extra is missing.
        index = intent.getIntExtra("index", 0);

        progLoading = (ProgressBar) findViewById(R.id.prog_news_detail_load);

        srtListAdapter = new NewsSRTAdapter(mContext);
        lvSrt = (ListView) findViewById(R.id.lv_news_detail_srt);
        lvSrt.setOnItemClickListener(mOnItemClickListener);
        lvSrt.setAdapter(srtListAdapter);
        // View options are stored under this activity's class name, so each screen keeps its own
        // settings.
        String keyName = mContext.getClass().getSimpleName();
        viewOptionManager = new ViewOptionLanguageManager(mContext, keyName);
        viewOptionManager.setViewOptionSaveListener(viewOptionSaveListener);
        viewOptionManager.setLanguage();

        initPhoneCheckListener();
        controllerInit();

        // Registered here and unregistered in onDestroy.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, intentFilter);

        // The id comes from the list entry at index when a list was passed; otherwise from the
        // "newsID" extra, replaced by the "newsid" query parameter when the intent has a data URI,
        // e.g. a link ending in ?newsid=42 gives "42" even if the extra is set.
        String newsID;
        if (newsList != null)
            newsID = newsList.get(index).getNewsID();
        else {
            newsID = intent.getStringExtra("newsID");
            Uri uri = getIntent().getData();
            if (uri != null) {
                newsID = uri.getQueryParameter("newsid");
            }
        }

        getNewsDetail(newsID);
    }

    /**
     * Inflates a fresh action bar view on each call; used with an empty title at creation and with
     * the subject after the response.
     */
    private void setCustomActionBar(String title) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionBar = inflater.inflate(R.layout.actionbar_news_detail, null);
        ((TextView) actionBar.findViewById(R.id.tv_title)).setText(title);
        setCustomActionBar(actionBar, CT_ACTIONBAR_COLOR_DEFALUT, true);
    }

    /**
     * Binds only while no service is held, but starts the service on every resume with this class
     * name; on API 27 and later it is started as a foreground service.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (audioPlayerService == null) {
            onBindService();
        }
        final Intent intent = new Intent(this, AudioPlayerService.class);
        intent.putExtra("class_name", "ActivityNewsDetail");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            startForegroundService(intent);
        } else{
            startService(intent);
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the player is set up in onServiceConnected.
     */
    private void onBindService() {
        Intent intent = new Intent(this, AudioPlayerService.class);
        bindService(intent, audioPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Teardown releases and unbinds the service, cancels the last request, drops the download
        // callback, stops subtitle polling, detaches the controller from this activity, and
        // unregisters the headset and call-state listeners.
        super.onDestroy();
        if (audioPlayerService != null) {
            audioPlayerService.release();
            unbindService(audioPlayerServiceConnection);
            audioPlayerService.stopSelf();
            audioPlayerService = null;
        }
        if (apiModule != null) {
            apiModule.cancelTask();
            apiModule = null;
        }
        if (cDownload != null) {
            cDownload.removeReceiverCallback();
            cDownload = null;
        }
        if (subtitleHandler != null) {
            subtitleHandler.removeCallbacks(updateSubtitle);
        }
        if (controller != null) {
            controller.hide();
            controller.setMediaPlayerController(null);
        }
        if (headsetPlugReceiver != null) {
            unregisterReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
        if (phoneCheckListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The LibVLC player is created only here, because playerInit hands it to the service; the null
     * check stops a reconnect from building a second one.
     */
    private ServiceConnection audioPlayerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlayerService.AudioPlayerBinder binder = (AudioPlayerService.AudioPlayerBinder) service;
            audioPlayerService = binder.getService();
            if (libvlc == null) {
                playerInit();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioPlayerService = null;
        }
    };

    ViewOptionLanguageManager.ViewOptionSaveListener viewOptionSaveListener = new ViewOptionLanguageManager.ViewOptionSaveListener() {
        @Override
        public void onSave() {
            // Passing the manager again makes the adapter pick up the options just saved.
            srtListAdapter.setViewOptionManager(viewOptionManager);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_view_option:
                viewOptionManager.showViewOptionLanguagePopup();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Seeks playback to the tapped subtitle's start time. While playing it seeks at once;
     * otherwise it first toggles the controller to resume and shows it, then seeks. The row is
     * highlighted even when no service is bound.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            STRParser.SubtitleObj subtitle = arrSubtitles.get(i);
            int seekTime = (int) subtitle.startTime;
            if (audioPlayerService != null) {
                seekTimeCliked = seekTime;
                if (audioPlayerService.isPlaying()) {
                    seekTime = seekToMove();
                    audioPlayerService.setTime(seekTime);
                } else if (isPlaying() == false) {
                    controller.doPauseResume();
                    controller.show();
                    seekTimeCliked = seekTime;
                    seekTime = seekToMove();
                    audioPlayerService.setTime(seekTime);
                }
            }
            setSelectionScript(i);
        }
    };

    /**
     * Returns the pending tap target and clears it to -1, so each tap is used once.
     */
    public int seekToMove() {
        int result = seekTimeCliked;
        seekTimeCliked = -1;
        return result;
    }

    /**
     * A new APIModule is kept per request so onDestroy can cancel the latest one. On success the
     * highlight is cleared and the list scrolled to the top; on failure the arrows disabled by
     * changeContentsListener are re-enabled and the error is shown as a toast.
     */
    private void getNewsDetail(String newsID) {
        apiModule = new APIModule();
        apiModule.getNewsDetail(mContext, newsID, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                final ResNewsDetail newsDetail = (ResNewsDetail) response;
                setNewsData(newsDetail);
                srtListAdapter.setSelection(-1);
                lvSrt.setSelection(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progLoading.setVisibility(View.INVISIBLE);
                ivPre.setEnabled(true);
                ivNext.setEnabled(true);
                ivPre.setAlpha(1f);
                ivNext.setAlpha(1f);
                CTAlert.showToast(mContext, ErrorManager.getErrorMessage(mContext, error));
            }
        });
    }

    private void setNewsData(ResNewsDetail newsDetail) {
        setCustomActionBar(newsDetail.subject);
        // The returned ids replace any pending ones from the previous news.
        downloadIds = attachmentsDownload(newsDetail.getAttachments());
        // Zero means every attachment already exists locally, so the news is shown now; otherwise
        // the completion of the last of its downloads shows it.
        if (downloadIds.size() == 0) {
            setDisplayNews();
        }
    }

    /**
     * For every content entry it builds a path in the app's external downloads folder from the
     * file name, records the MP3 and SRT paths (a later entry of the same type replaces an earlier
     * one), and starts a download only when that file is missing. Example: MP3 on disk and SRT
     * missing gives a list with one id, and the news is shown when that download completes.
     */
    private ArrayList<Long> attachmentsDownload(ArrayList<ResNewsDetail.Attachment> attachments) {
        ArrayList<Long> tDownloadIds = new ArrayList<>();
        String localPath;
        for (ResNewsDetail.Attachment attachment : attachments) {
            int tType = attachment.getType();
            ArrayList<ResNewsDetail.NewsContents> contents = attachment.getContents();
            for (ResNewsDetail.NewsContents newsContents : contents) {
                String name;
                String downloadUrl;
                downloadUrl = newsContents.subContent;
                name = newsContents.fileName;
                localPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + name;
                if (tType == ResNewsDetail.Attachment.ATTACHMENT_TYPE.Attachment_MP3.value) {
                    mp3LocalPath = localPath;
                }
                if (tType == ResNewsDetail.Attachment.ATTACHMENT_TYPE.Attachment_SRT.value) {
                    srtLocalPath = localPath;
                }

                File localFile = new File(localPath);
                if (localFile.exists() == false) {
                    long downloadId = downloadStart(mContext, downloadUrl, name, getString(R.string.brametro));
                    tDownloadIds.add(downloadId);
                }
            }
        }
        return tDownloadIds;
    }

    /**
     * Returns -1 when cDownload is gone, i.e. after onDestroy.
     */
    private long downloadStart(Context context, String downloadUrl, String name, String title) {
        long downloadId = -1;
        if (cDownload != null) {
            downloadId = cDownload.start(context, downloadUrl, name, title);
        }
        return downloadId;
    }

    private void downloadStop(Context context) {
        if (cDownload != null) {
            cDownload.stop(context);
        }
    }

    @Override
    public void onDownloadProgress(double progress) {

    }

    @Override
    public void onDownloadCompleted(long downloadId) {
        // Long.valueOf makes this remove by value rather than by index. Ids not in the list return
        // false and are ignored, so the news is shown only when the last pending download
        // completes.
        if (downloadIds.remove(Long.valueOf(downloadId)) && downloadIds.isEmpty()) {
            setDisplayNews();
        }
    }

    @Override
    public void onDownloadFailed(int reason) {
        // Only insufficient space shows a dialog; other failures leave the loading state as it is.
        if (reason == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
            CTAlert.showDialog(mContext, "컨텐츠 다운로드에 실패했습니다. 저장공간 확인 후 다시 시도해주세요.");

        }
    }

    /**
     * Ends the loading state started by changeContentsListener, then fills the subtitle list.
     */
    private void setDisplayNews() {
        progLoading.setVisibility(View.INVISIBLE);
        ivPre.setEnabled(true);
        ivNext.setEnabled(true);
        ivPre.setAlpha(1f);
        ivNext.setAlpha(1f);
        displayScript();
    }

    /**
     * Replaces arrSubtitles with the parsed file and resets the highlight, so the next poll
     * selects a row again.
     */
    private void displayScript() {
        arrSubtitles = STRParser.parseSRT(srtLocalPath, STRParser.SRT_TYPE.SRT_SCRIPTS);
        srtListAdapter.addData(arrSubtitles);
        curSelectedPos = -1;
    }

    /* Set select script */
    void setSelectionScript(int pos) {
        if (curSelectedPos != pos) {
            curSelectedPos = pos;
            srtListAdapter.setSelection(pos);

            if (controller.mDragging) {
                lvSrt.setSelectionFromTop(pos, lvSrt.getHeight() / 3);
            } else {
                lvSrt.smoothScrollToPositionFromTop(pos, lvSrt.getHeight() / 3, 300);
            }
        }
    }

    /**
     * Replaces any previous LibVLC with one using OpenSL ES output, VLC audio time stretching for
     * rates other than 1, and verbose logging. It needs a bound service, and is called from
     * onServiceConnected and at end of media.
     */
    private void playerInit() {
        releasePlayer();
        ArrayList<String> options = new ArrayList<String>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        options.add("-vvv");
        libvlc = new LibVLC(this, options);
        audioPlayerService.playerInit(libvlc);
        audioPlayerService.setEventListener(mPlayerListener);
    }

    /**
     * Clearing both flags makes the next start() load the media again.
     */
    private void releasePlayer() {
        if (libvlc != null) {
            libvlc.release();
            libvlc = null;
        }
        isStarted = false;
        isPreparing = false;
    }

    /**
     * Wraps the local MP3 in a Media for the current LibVLC; it sets isPreparing only when media
     * was actually set.
     */
    private void playerLoad() {
        try {
            if (mp3LocalPath != null) {
                Media media = new Media(libvlc, mp3LocalPath);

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

    /**
     * The rate is set before play so a chosen speed survives reloads; removing pending callbacks
     * before posting keeps a single polling loop.
     */
    private void playStart() {
        if (audioPlayerService != null) {
            audioPlayerService.setRate(playerSpeed);
            audioPlayerService.play();
            isPreparing = false;
            isStarted = true;
            subtitleHandler.removeCallbacks(updateSubtitle);
            subtitleHandler.post(updateSubtitle);
        }
    }

    // 재생 위치에 맞는 자막을 이진 탐색으로 찾아 선택
    private Runnable updateSubtitle = new Runnable() {
        @Override
        public void run() {
            // Finds the entry whose start–end range in ms contains the current time. Example with
            // 0–2000, 2500–4000 and 4500–6000: at 3000 the first middle is 1 and matches; at 2200
            // middle 1 moves end to 0, middle 0 moves start to 1, and the loop ends without
            // changing the highlight. The size check covers end starting at size.
            if (audioPlayerService != null) {
                int curTime = (int) audioPlayerService.getTime();
                if (arrSubtitles != null && arrSubtitles.size() > 0) {
                    int start, middle, end;
                    start = 0;
                    middle = 0;
                    end = arrSubtitles.size();
                    while (start <= end) {
                        middle = (start + end) / 2;
                        if (middle >= arrSubtitles.size()) {
                            break;
                        }
                        STRParser.SubtitleObj sub = arrSubtitles.get(middle);
                        long startTime = sub.startTime;
                        long endTime = sub.endTime;
                        if (curTime >= startTime && curTime <= endTime) {
                            setSelectionScript(middle);
                            break;
                        } else if (curTime > endTime) {
                            start = middle + 1;
                        } else {
                            end = middle - 1;
                        }
                    }
                }
            }
            // Reschedules itself every 100 ms until pause or onDestroy removes it.
            subtitleHandler.postDelayed(this, 100);
        }
    };

    //이전, 다음
    private ImageView ivPre;
    private ImageView ivNext;

    /**
     * The controller stays visible: show(0) and setmHidealble(false). The arrow views are looked
     * up in the controller's inflated layout, so this must run before setSideContentsBtn and
     * before any request handler touches them.
     */
    private void controllerInit() {
        controller = new VideoControllerView(mContext, false);
        controller.setMediaPlayerController(this);
        controller.setAnchorView((RelativeLayout) findViewById(R.id.view_news_detail_player_container), R.layout.media_controller_news);
        controller.setPlayButtonResourse(R.drawable.btn_play, R.drawable.btn_pause);
        controller.show(0); //Default
        controller.setmHidealble(false);

        //next, Pre
        ivPre = (ImageView) controller.findViewById(R.id.iv_pre);
        ivNext = (ImageView) controller.findViewById(R.id.iv_next);
        setSideContentsBtn();
    }

    /**
     * Shows the arrows by position: index 0 hides previous and shows next, the last index hides
     * next. A one-item list falls in the first branch, so next shows, and the click guard ignores
     * it.
     */
    private void setSideContentsBtn() {
        if (newsList != null) {
            if (index == 0) {
                ivPre.setVisibility(View.INVISIBLE);
                ivNext.setVisibility(View.VISIBLE);
            } else if (index == newsList.size() - 1) {
                ivPre.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.INVISIBLE);
            } else {
                ivPre.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.VISIBLE);
            }

            ivPre.setOnClickListener(changeContentsListener);
            ivNext.setOnClickListener(changeContentsListener);
        } else {
            ivPre.setVisibility(View.INVISIBLE);
            ivNext.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ignores moves past either end. Otherwise it disables and dims both arrows to 0.3 until the
     * response or error handler restores them, clears isStarted so the next start() loads the new
     * MP3, stops the service and requests the new detail.
     */
    View.OnClickListener changeContentsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_pre:
                    if (index == 0)
                        return;
                    index--;
                    break;
                case R.id.iv_next:
                    if (index == newsList.size() - 1)
                        return;
                    index++;
                    break;
            }

            progLoading.setVisibility(View.VISIBLE);
            ivPre.setEnabled(false);
            ivNext.setEnabled(false);
            ivPre.setAlpha(0.3f);
            ivNext.setAlpha(0.3f);
            isStarted = false;
            controller.reset();
            setSideContentsBtn();
            audioPlayerService.stop();
            String newsID = newsList.get(index).getNewsID();
            getNewsDetail(newsID);
        }
    };

    //MediaPlayerController
    @Override
    public void start() {
        Log.i(TAG, "start()");
        // The first play after a load sets the media; later calls only resume.
        if (!isStarted) {
            playerLoad();
            playStart();
        } else {
            playStart();
        }
    }

    @Override
    public void pause() {

        if (audioPlayerService != null) {
            try {
                audioPlayerService.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (subtitleHandler != null) {
            subtitleHandler.removeCallbacks(updateSubtitle);
        }
    }

    @Override
    public int getDuration() {
        // Service times are in ms and are cast to int; 0 while no service is bound.
        return audioPlayerService != null ? (int) audioPlayerService.getLength() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return audioPlayerService != null ? (int) audioPlayerService.getTime() : 0;
    }

    @Override
    public void seekTo(int i) {
        if (audioPlayerService != null) {
            audioPlayerService.setTime(i);
        }
    }

    @Override
    public boolean isPlaying() {
        return audioPlayerService != null ? audioPlayerService.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        // Playback is from a local file, so no buffering is reported.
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
    public void toggleFullScreen() {

    }

    @Override
    public void toggleScript(View v) {

    }

    @Override
    public void selectedRate(float rate) {
        // Stored so playStart reapplies it after a reload.
        this.playerSpeed = rate;
        audioPlayerService.setRate(this.playerSpeed);
    }

    @Override
    public void selectedSubtitle(VideoControllerView.SUBTITLE_TYPE type) {
    }

    @Override
    public void changedSubtitleSize(int size) {
    }

    @Override
    public void onPlayLoop(View v) {
        Button loop = (Button) v;
        // Flips the button's selected state and stores the new value in isLooping in one
        // assignment.
        loop.setSelected(isLooping = !loop.isSelected());
    }

    @Override
    public void onPlayLoopAll(View v) {

    }

    @Override
    public void onShowControll() {

    }

    @Override
    public void onHideControll() {

    }

    /**
     * On EndReached, unless media is being prepared, it rebuilds LibVLC and reloads the MP3 so
     * playback can start again from the beginning. playerInit clears isPreparing, playerLoad sets
     * it, and playStart clears it when looping; without looping the controller shows the play
     * button.
     */
    private static class PlayerListener implements MediaPlayer.EventListener {
        private WeakReference<ActivityNewsDetail> mOwner;

        public PlayerListener(ActivityNewsDetail mediaPlayerActivity) {
            mOwner = new WeakReference<ActivityNewsDetail>(mediaPlayerActivity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            ActivityNewsDetail player = mOwner.get();
            if (player == null) return;
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    if (player.controller != null && !player.isPreparing) {
                        player.playerInit();
                        player.playerLoad();
                        if (player.isLooping) {
                            player.playStart();
                        } else {
                            player.controller.updatePausePlay(false);
                        }
                    }
                    break;
            }
        }
    }

    // 전화 check
    private void initPhoneCheckListener() {
        phoneCheckListener = new PhoneStateCheckListener();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Ringing records whether audio was playing and pauses. Idle resumes only if it was playing at
     * the ring, the media was started and the service is not released; e.g. audio paused by the
     * user before the call stays paused.
     */
    public class PhoneStateCheckListener extends PhoneStateListener {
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
                    // 통화벨 울리고 종료하거나 전화 받고 종료 되었을 때
                    if (isStarted == true && controller != null
                            && audioPlayerService != null && audioPlayerService.isReleased() == false
                            && isPlayForPhoneCheckListener) {
                        controller.doResume();
                    }
                    break;
            }
        }
    };

    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // 0 means unplugged; -1 when the extra is missing, which is ignored.
                int stateExtra = intent.getIntExtra("state", -1);
                if (stateExtra == 0) {
                    // 이어폰이 빠진 경우
                    if (audioPlayerService != null) {
                        // Pauses only when playing, so an unplug while paused changes nothing.
                        if (isPlaying()) {
                            controller.doPause();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for REQUEST_PERMISSION are handled here.
        if (requestCode == PermissionManager.REQUEST_PERMISSION) {
            // On denial a dialog explains the storage and phone permissions. When granted, a
            // push-launched screen calls finish(), and setInit still runs if it has not run yet.
            if (!PermissionManager.isGrantedPermission(this, permissions)){
                PermissionManager.showDialog(this,
                        "학습에 필요한 자막 파일 다운로드를 위한 '저장공간' 권한, 재생 중 통화 상태 확인을 위한 '전화' 권한이 필요합니다.", true);
            }else {
                boolean result = getIntent().getBooleanExtra("isPush", false);
                if (result) {
                    finish();
                }

                /* 다시 접근했을 때 null일 경우 */
                if (cDownload == null) {
                    setInit();
                }
            }
        }
    }
}
