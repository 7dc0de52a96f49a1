/*
 * Shows one practice sentence at a time from the serialized "records" list, starting at the
 * intent's "index", and lets the user compare a downloaded reference MP3 with their own voice.
 * onCreate picks an audio player by SDK level and asks for permissions; setInit (run there or from
 * the permission callback) shows the current record and starts the reference download.
 * onDownloadCompleted moves the file into private storage and enables the controls. The buttons
 * play the reference or the user take, toggle a CTRecoder recording, or launch speech recognition
 * whose matches and confidence scores open ActivityRecordResult. Playback completion reaches the
 * main-thread handler, which resets the buttons, and prev/next call dealloc before changing index
 * and reloading.
 */
package com.brametro.Activities.StudyFragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

import com.brametro.Activities.CActionBarActivity;
import com.brametro.Constants.Constants;
import com.brametro.Manager.PermissionManager;
import com.brametro.Manager.VoiceRecogManager;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail.Record;
import com.brametro.Response.ResLectureDetail.Sentence;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CTAudioPlayer;
import com.brametro.Utils.CTRecoder;
import com.brametro.Utils.CommonUtil;
import com.brametro.Utils.DeviceUtil;
import com.brametro.Utils.FileLib;
import com.brametro.service.CDownload;
import com.brametro.voicerecoglib.player.AudioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Registered as its own CDownload listener in onCreate, so the download callbacks below run
 * against this activity's fields.
 */
public class ActivityRecordPop extends CActionBarActivity implements Constants, CDownload.DownloadListener {
	private final String TAG = "FragmentRecordPop";

	private Context mContext = null;
	
	private CTAudioPlayer ctAudioPlayer = null;	
	private CTRecoder recoder = null;

	private Button mBtnPlayNative = null;
	private Button mBtnVoiceRecog = null;
	private Button mBtnRecord = null;
	private Button mBtnPlayUser = null;
	private RelativeLayout mConBtnPlayUser = null;
	private LinearLayout mBtnPre = null;
	private LinearLayout mBtnNext = null;
	private ProgressBar mProgDownload = null;

	private CDownload cDownload = null;
	/**
	 * -1 means no download has been started; dealloc only asks CDownload to stop when the id is
	 * above it.
	 */
	private long downloadID = -1;

	/**
	 * Set only after a finished download has been moved into private storage; while null, pressing
	 * native play shows the empty-URL toast.
	 */
	private String mp3LocalPath = null;
	private String recordedFilePath = null;

	/**
	 * Read through index everywhere without bounds checks, so the list must be non-null and index
	 * must stay within it.
	 */
	private ArrayList<Record> mRecords = null;

	/**
	 * Request codes that onActivityResult uses to tell the recognizer, the result screen and the
	 * app-settings screen apart.
	 */
	private final int RECORD = 10;
	private final int VIEW_RESULT = 20;
	private final int ACTION_APP_SETTING = 30;
	/**
	 * Shared by onRecord, which writes the take, and the user-play branch, which rebuilds the same
	 * path to play it back.
	 */
	private final String RECORD_FILE_NAME = "ctmyrecord.mp4";

	/**
	 * Holds the sentence text that the recognizer prompt shows and that recognition results are
	 * scored against.
	 */
	private String strCN;
	private String strPY;

	/**
	 * Copied from Record.getIsAnalysis() in setRecordData; when false, the recognition button only
	 * shows a toast.
	 */
	private boolean hasTranslate = false;
	/**
	 * Cleared when launching the recognizer throws, so onActivityResult can skip its failure toast
	 * for a recognizer that never started.
	 */
	private boolean canUseRecog = true;
	
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and features are set before super.onCreate and setContentView because a
		// feature request must come before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_pop);

		// Unchecked cast of the serialized extra; a missing extra leaves mRecords null and setInit
		// would then throw on get(index).
		mRecords = (ArrayList<Record>) getIntent().getSerializableExtra("records"); 
		index = getIntent().getIntExtra("index", 0);
		
		mContext = this;
		
		setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "원어민 음성과 나의 음성을 비교해 보세요.");

		// Exactly one of the two players is created, and every later call null-checks both, so
		// each path serves only its own SDK range.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ctAudioPlayer = new CTAudioPlayer();
			ctAudioPlayer.setOnCompletionListner(playCompletionListener);
		}else {
			audioPlayer = new AudioPlayer(mContext, audioProcessor);
		}

		cDownload = new CDownload(mContext);
		cDownload.setDownloadListener(this);

		mBtnPlayNative = (Button) findViewById(R.id.btn_record_pop_play_native);
		mBtnVoiceRecog = (Button) findViewById(R.id.btn_record_pop_voice_recog);
		mBtnRecord = (Button) findViewById(R.id.btn_record_pop_record);
		mBtnPlayUser = (Button) findViewById(R.id.btn_record_pop_play_user);
		mConBtnPlayUser = (RelativeLayout)findViewById(R.id.rl_btn_play_user);
		mProgDownload = (ProgressBar) findViewById(R.id.prog_native_download);
		mBtnPre = (LinearLayout)findViewById(R.id.btn_pre);
		mBtnNext = (LinearLayout)findViewById(R.id.btn_next);

		String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		PermissionManager.checkAndRequestPermission(this, perms);

		// Without the permissions, setup continues in onRequestPermissionsResult
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
			if (!PermissionManager.isGrantedPermission(this, perms))
			return;
		}

		setInit();
	}

	/**
	 * Wires every button to the shared listener, then shows and downloads the record at index; it
	 * runs once, from onCreate or from the permission callback.
	 */
	private void setInit(){
		mBtnPlayNative.setOnClickListener(mOnClickListener);
		mBtnVoiceRecog.setOnClickListener(mOnClickListener);
		mBtnRecord.setOnClickListener(mOnClickListener);
		mBtnPlayUser.setOnClickListener(mOnClickListener);
		mConBtnPlayUser.setOnClickListener(mOnClickListener);
		mBtnPre.setOnClickListener(mOnClickListener);
		mBtnNext.setOnClickListener(mOnClickListener);

		// setRecordData disables all controls, and they stay disabled until onDownloadCompleted
		// enables them again.
		setRecordData(mRecords.get(index));
		downloadAudioFile(mRecords.get(index));

		recordedFilePath = VoiceRecogManager.getRecordedFilePath();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopAllAction();

		mBtnPlayNative.setSelected(false);
		mBtnVoiceRecog.setSelected(false);
		mBtnRecord.setSelected(false);
		mBtnPlayNative.setEnabled(true);
		mBtnVoiceRecog.setEnabled(true);
		mBtnRecord.setEnabled(true);

		boolean isPre = !isFirstIndex(index);
		setEnableButton(mBtnPre, isPre);
		boolean isNext = !isLastIndex(index, mRecords.size());
		setEnableButton(mBtnNext, isNext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dealloc();

		if (cDownload != null) {
			cDownload.removeReceiverCallback();
			cDownload = null;
		}
	}

	/**
	 * Stops any pending download and both players, deletes the reference and recorded files, and
	 * hides the user-play container. It runs before moving to another record, so nothing from the
	 * previous sentence can be replayed.
	 */
	private void dealloc() {
		if(cDownload != null){
			if(downloadID > -1){
				cDownload.stop(mContext, downloadID);
			}
		}

		if (audioPlayer != null)
			audioPlayer.stop();

		if(ctAudioPlayer != null){
			ctAudioPlayer.playStop();
		}

		if (mp3LocalPath != null) {
			File file = new File(mp3LocalPath);
			if (file.exists())
				file.delete();
		}

		if (recordedFilePath != null) {
			File file = new File(recordedFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
		
		mConBtnPlayUser.setVisibility(View.GONE);

		
		mp3LocalPath = null;
		recordedFilePath = null;
		// Dropping the recorder makes the next onRecord call start a fresh recording instead of
		// stopping one.
		recoder = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including home-as-up, closes the activity.
		finish();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Type 0 sentences whose nationalCode equals the education nation code fill the main text and
	 * strCN; other type 0 sentences go to the translation view; type 1 fills pinyin and strPY. For
	 * sentences [0 matching, 0 other, 1], all three views are filled. When two sentences share a
	 * slot, the later one wins, and strCN/strPY are only assigned here, never cleared.
	 */
	private void setRecordData(Record record) {
		mBtnPlayNative.setEnabled(false);
		mBtnPlayUser.setEnabled(false);
		mBtnVoiceRecog.setEnabled(false);
		mBtnRecord.setEnabled(false);
		setEnableButton(mBtnPre, false);
		setEnableButton(mBtnNext, false);
		
		TextView cnText = (TextView) findViewById(R.id.tv_record_pop_cninese);
		TextView pinText = (TextView) findViewById(R.id.tv_record_pop_pinyin);
		TextView translate = (TextView) findViewById(R.id.tv_record_pop_translate);
		
		for(int i=0; i<record.sentences.size(); i++){
			Sentence sentence = record.sentences.get(i);
			
			int type = sentence.type;
			String code = sentence.nationalCode;
			
			if(type == 0){
				if(code.equals(CommonUtil.getEducationNationCode(mContext))){
					cnText.setText(strCN = sentence.text);
				}else{
					translate.setText(sentence.text);
				}
			}else if(type == 1){
				pinText.setText(strPY = sentence.text);
			}	
		}
		
		// The assignment both stores the flag and chooses the enabled or dimmed recognition
		// background.
		if (hasTranslate = record.getIsAnalysis()) {
			mBtnVoiceRecog.setBackgroundResource(R.drawable.btn_recordpop_voicerecog);
		} else {
			mBtnVoiceRecog.setBackgroundResource(R.drawable.phone_lect_recordpop_btn_voicerecog_dis);
		}
	}

	private void downloadAudioFile(Record record) {
		mProgDownload.setVisibility(View.VISIBLE);
		
		String url = record.nativeMP3Url;
		String fileDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/record/ref/";
		
		// The download only starts if the directory exists or could be created; otherwise the
		// progress bar stays visible and the controls stay disabled.
		if(generateFileDirectory(fileDir)){
			if(cDownload != null){
				// The file name "ctref.mp3" and the "/record/ref/" subpath must match the path
				// onDownloadCompleted looks for.
				downloadID = cDownload.start(mContext, url, "ctref.mp3", "차이나탄", "/record/ref/");
			}	
		}
    }

	/**
	 * Returns true when the directory already exists or mkdirs created it, and false only when
	 * creation failed.
	 */
	private boolean generateFileDirectory(String dirPath) {
		File file = new File(dirPath);
		boolean generate = true;

		if (!file.exists()) {
			generate = file.mkdirs();// 디렉토리 생성
		}

		return generate;
	}

	private void setEnableButton(LinearLayout btn, boolean enable){
		btn.setEnabled(enable);
		
		if(enable){
			btn.setAlpha(1f); 
		}else{
			// A disabled prev/next layout is dimmed to 10% opacity, since a LinearLayout has no
			// built-in disabled look.
			btn.setAlpha(0.1f);
		}
	}
	
	/**
	 * Returns false only for a null uri; otherwise it returns true even when neither player
	 * exists. It disables prev/next, which stay off until the completion handler recomputes them.
	 */
	public boolean onPlay(String uri) {
		if (uri == null) {
			Toast.makeText(this, R.string.native_url_empty, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (audioPlayer != null) {
				setEnableButton(mBtnPre, false);
				setEnableButton(mBtnNext, false);
				
				// Stopping first makes a second play request restart from the beginning instead of
				// overlapping.
				audioPlayer.stop();
				audioPlayer.play(uri);
			}else{
				if(ctAudioPlayer != null){
					setEnableButton(mBtnPre, false);
					setEnableButton(mBtnNext, false);
					
					ctAudioPlayer.playStop();
					ctAudioPlayer.playerLoad(uri);
				}
			}
			return true;
		}
	}

	/**
	 * A non-null recorder means a take is in progress, so this toggles. The stop branch ends it
	 * through stopAllAction, which also nulls recoder, and reveals the user-play button. The start
	 * branch removes the old take and locks out every other control.
	 */
	private void onRecord() {
		if (recoder != null) {
			stopAllAction();
			
			mBtnRecord.setSelected(false);
			mBtnVoiceRecog.setEnabled(true);
			mBtnPlayNative.setEnabled(true);
			mBtnPre.setEnabled(true);
			mBtnNext.setEnabled(true);
			
			boolean isPre = !isFirstIndex(index);
			setEnableButton(mBtnPre, isPre);
			boolean isNext = !isLastIndex(index, mRecords.size());
			setEnableButton(mBtnNext, isNext);
			
			mConBtnPlayUser.setVisibility(View.VISIBLE);
		} else {
			// The previous take is deleted first so that user playback never picks up an older
			// recording.
			CTRecoder.deleteFile(File.separator + "RecordApp", RECORD_FILE_NAME);

			recoder = new CTRecoder(File.separator + "RecordApp", RECORD_FILE_NAME);
			recoder.startRecord();
			mBtnRecord.setSelected(true);
			mBtnVoiceRecog.setEnabled(false);
			mBtnPlayNative.setEnabled(false);
			mBtnPre.setEnabled(false);
			mBtnNext.setEnabled(false);
			
			setEnableButton(mBtnPre, false);
			setEnableButton(mBtnNext, false);
			
			mConBtnPlayUser.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks in order that the recognizer app is installed, enabled and current, and each failed
	 * check shows its own dialog. On success it launches speech recognition for cmn-Hans-CN with
	 * partial results and audio capture; the outcome comes back under RECORD.
	 */
	public void onRecogVoice() {
		stopAllAction();

		if (DeviceUtil.isPackageInstalled(mContext, "com.google.android.googlequicksearchbox")) { 
			if (DeviceUtil.isPackageEnabled(mContext, "com.google.android.googlequicksearchbox")) { 
				if (VoiceRecogManager.isGoogleAppLatestVersion(mContext)) {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "cmn-Hans-CN");
					intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "cmn-Hans-CN");
					intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
					// These extras ask the recognizer to return the captured audio as AMR, which
					// onActivityResult reads back through data.getData().
					intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
					intent.putExtra("android.speech.extra.GET_AUDIO", true);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, 
							"지금 발음해주세요.\n\n" + strCN + "\n" + strPY);

		            try {
		            	setEnableButton(mBtnPre, false);
		            	setEnableButton(mBtnNext, false);

		            	mBtnVoiceRecog.setSelected(true);
		            	mBtnRecord.setEnabled(false);
		            	mBtnPlayNative.setEnabled(false);
		            	mBtnPre.setEnabled(false);
						mBtnNext.setEnabled(false);
						
						// Reset before each launch so an earlier failed launch does not hide the
						// failure toast for this one.
						canUseRecog = true;
		            	startActivityForResult(intent, RECORD);

		            	Toast.makeText(mContext, "시작음이 들리면 녹음해주세요.", Toast.LENGTH_LONG).show();

		            } catch (Exception ex) {
						canUseRecog = false;
		            	Log.e(getPackageName().toString(), ex.getLocalizedMessage());
					}

				} else {
					showGoogleAppUpdateDialog();
				}

			} else {
				// In the disabled branch the installed version is stored through
				// setGoogleOldVersion before the user is sent to settings.
				int version = DeviceUtil.getGoogleAppVersion(mContext, "com.google.android.googlequicksearchbox");
				VoiceRecogManager.setGoogleOldVersion(mContext, version);

				showGoogleAppSettingDialog("com.google.android.googlequicksearchbox");
			}

		} else {
			showGoogleAppInstallDialog();
		}
	}

	/**
	 * Opens the app-details screen under ACTION_APP_SETTING, so returning from it triggers a
	 * re-check of enablement and version.
	 */
	private void showGoogleAppSettingDialog(String googleAppPackageName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRecordPop.this);

		builder.setMessage("발음분석을 위해 Google 기본 서비스의 활성(사용)이 필요 합니다.");
                        
		builder.setPositiveButton("활성화 하러 가기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent detail = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				detail.setData(Uri.parse("package:" + googleAppPackageName));
				ActivityRecordPop.this.startActivityForResult(detail, ACTION_APP_SETTING);
			}
		});

		builder.setNegativeButton(R.string.close, null);
		builder.show();
	}
	
	private void showGoogleAppUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRecordPop.this);

		builder.setMessage("발음분석을 위해 Google 앱 업데이트가 필요합니다.");
                        
		builder.setPositiveButton("업데이트 하러 가기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(Intent.ACTION_VIEW);                               
                intent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));                                    
                startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.close, null);
		builder.show();
	}

	private void showGoogleAppInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRecordPop.this);

		builder.setMessage("발음분석을 위해 Google 앱 설치가 필요합니다.\n(중국에서는 구글 서비스 차단으로 인하여 설치할 수 없습니다.\n'일반녹음' 기능으로 많이 듣고 많이 연습해주세요!)");
                        
		builder.setPositiveButton("설치 하러" + " 가기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);                               
                    intent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));                                    
                    startActivity(intent);

				} catch (Exception ex) {
                    Log.e(mContext.getPackageName().toString(), ex.getLocalizedMessage());
				}
			}
		});

		builder.setNegativeButton(R.string.close, null);
		builder.show();
	}

	private AudioPlayer audioPlayer;

	/**
	 * Used only below Q; processingFinished is the end-of-playback signal and posts to the handler
	 * so the buttons are reset on the main thread.
	 */
	AudioProcessor audioProcessor = new AudioProcessor() {
		@Override
		public boolean process(AudioEvent audioEvent) {
			return false;
		}
		@Override
		public void processingFinished() {
			handler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * The Q-and-above counterpart: CTAudioPlayer completion also posts message 0 to the same
	 * handler.
	 */
	CTAudioPlayer.OnCTCompletionListener playCompletionListener = new CTAudioPlayer.OnCTCompletionListener() {
		@Override
		public void onCTCompletion(MediaPlayer mp) {
			handler.sendEmptyMessage(0);
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The surrounding container forwards to the play button so that a tap anywhere on
				// it behaves the same way.
				case R.id.rl_btn_play_user:
					mBtnPlayUser.callOnClick();
					break;
	
				case R.id.btn_record_pop_play_user:
					// Selected means the user take is playing, so a second press stops it and
					// re-enables the other actions.
					if (mBtnPlayUser.isSelected()) {
						stopAllAction();
						mBtnPlayUser.setSelected(false);
						mBtnPlayNative.setEnabled(true);
						mBtnVoiceRecog.setEnabled(true);
						mBtnRecord.setEnabled(true);
					} else {
						// Built from the same "RecordApp" folder and RECORD_FILE_NAME that
						// onRecord passes to CTRecoder.
						String userRecordedPath = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + "RecordApp" + File.separator + RECORD_FILE_NAME;
						// Button states change only when onPlay accepted the path.
						if (onPlay(userRecordedPath)) {
							mBtnPlayUser.setSelected(true);
							mBtnPlayNative.setEnabled(false);
							mBtnVoiceRecog.setEnabled(false);
							mBtnRecord.setEnabled(false);
						}
					}
	
					break;
	
				case R.id.btn_record_pop_play_native:
					if (mBtnPlayNative.isSelected()) {
						stopAllAction();
						mBtnPlayNative.setSelected(false);
						mBtnPlayUser.setEnabled(true);
						mBtnVoiceRecog.setEnabled(true);
						mBtnRecord.setEnabled(true);
					} else {
						// mp3LocalPath is null until a download completes, in which case onPlay
						// shows a toast and nothing is selected.
						if (onPlay(mp3LocalPath)) {
							mBtnPlayNative.setSelected(true);
							mBtnPlayUser.setEnabled(false);
							mBtnVoiceRecog.setEnabled(false);
							mBtnRecord.setEnabled(false);
						}
					}
					break;
	
				case R.id.btn_record_pop_voice_recog:
					if (hasTranslate) {
						onRecogVoice();
					} else {
						Toast.makeText(mContext, "병음, 성조 연습에는 평가 점수가 없습니다!\n'일반녹음' 기능으로 많이 듣고 많이 연습해주세요!", Toast.LENGTH_LONG).show();
					}
	
					break;
	
				case R.id.btn_record_pop_record:
					onRecord();
					break;
	
				case R.id.btn_pre:
					// dealloc runs before index moves so the current download and files are
					// cleared. get(index) relies on prev being disabled at 0 and next at the last
					// index.
					dealloc();
					index --;
					setRecordData(mRecords.get(index));
					downloadAudioFile(mRecords.get(index));
					break;
					
				case R.id.btn_next:
					dealloc();
					index ++;
					setRecordData(mRecords.get(index));
					downloadAudioFile(mRecords.get(index));
					break;
	
				case R.id.iv_actionbar_left:  //액션바 뒤로가기 버튼 
					onBackPressed();
					break;
				}
		}
	};
	
	/**
	 * Stops both players and any recording; nulling recoder means the next onRecord call starts a
	 * new take.
	 */
	private void stopAllAction() {
		if (audioPlayer != null)
			audioPlayer.stop();
		
		if(ctAudioPlayer != null){
			ctAudioPlayer.playStop();
		}

		if (recoder != null) {
			recoder.stopRecord();
			recoder.pause();
			recoder = null;
		}
	}

	// Restores the button states once playback has finished
	Handler handler = new Handler() {
		// The no-argument Handler binds to the creating thread's looper, here the main thread, so
		// player callbacks can reset views safely. With 3 records and index 2, prev is enabled and
		// next is disabled.
		public void handleMessage(Message m) {
			mBtnPlayNative.setSelected(false);
			mBtnPlayUser.setSelected(false);
			mBtnVoiceRecog.setSelected(false);
			mBtnRecord.setSelected(false);
			
			mBtnPlayNative.setEnabled(true);
			mBtnPlayUser.setEnabled(true);
			mBtnVoiceRecog.setEnabled(true);
			mBtnRecord.setEnabled(true);
			
			boolean isPre = !isFirstIndex(index);
			setEnableButton(mBtnPre, isPre);
			boolean isNext = !isLastIndex(index, mRecords.size());
			setEnableButton(mBtnNext, isNext);
		};
	};

	@Override
	public void onDownloadProgress(double progress) {
	}

	@Override
	public void onDownloadCompleted(long downloadId) {
		boolean isPre = !isFirstIndex(index);
		setEnableButton(mBtnPre, isPre);
		boolean isNext = !isLastIndex(index, mRecords.size());
		setEnableButton(mBtnNext, isNext);

		mBtnPlayNative.setSelected(false);
		mBtnPlayUser.setSelected(false);
		mBtnVoiceRecog.setSelected(false);
		mBtnRecord.setSelected(false);
			
		mBtnPlayNative.setEnabled(true);
		mBtnPlayUser.setEnabled(true);
		mBtnVoiceRecog.setEnabled(true);
		mBtnRecord.setEnabled(true);
		
		// Must match the directory and name passed to cDownload.start in downloadAudioFile.
		String filePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/record/ref/ctref.mp3";
		File file = new File(filePath);

		// Move the downloaded file into the app's private directory
		if (file.exists()) {
			String dir = getDir("Brametro", MODE_PRIVATE).getAbsolutePath() + "/record/ref/";
			new File(dir).mkdirs();

			File tmpFile = new File(dir + "ctref.mp3");

			// A leftover file from an earlier record is removed so that the move does not collide
			// with it.
			if (tmpFile.exists())
				tmpFile.delete();

			FileLib.moveFile(file, tmpFile);

			mp3LocalPath = dir + "ctref.mp3";
		}

		mProgDownload.setVisibility(View.GONE);
	}

	@Override
	public void onDownloadFailed(int code) {
		// Only insufficient space shows a dialog. Other failures leave the progress bar and the disabled
		// controls as they are.
		switch (code) {
		case DownloadManager.ERROR_INSUFFICIENT_SPACE:
			CTAlert.showDialog(mContext, "오디오 파일 다운로드에 실패했습니다. 저장공간 확인 후 다시 시도해주세요.");
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult){
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);

		if (requestCode == PermissionManager.REQUEST_PERMISSION) {
			if (!PermissionManager.isGrantedPermission(this, permissions)) {
				PermissionManager.showDialog(this, "녹음 파일 저장을 위한 '저장공간' 권한과 '마이크(오디오 녹음)' 권한이 필요합니다.", true);
			} else {
				if(getIntent().getBooleanExtra("isPush", false)){
					finish();
				}
				
				setInit();
			}
		}
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RECORD) {
			mBtnVoiceRecog.setSelected(false);
			// Null data means the recognizer returned nothing; the toast is shown only if the
			// launch itself succeeded.
			if (data == null) {
				if(canUseRecog)
					Toast.makeText(mContext, "음성 인식에 실패했습니다.", Toast.LENGTH_SHORT).show();
				return;
			}

			Bundle bundle = data.getExtras();

			ArrayList<String> matches = bundle.getStringArrayList(RecognizerIntent.EXTRA_RESULTS);
			float[] scores = bundle.getFloatArray(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);

			Uri fileUri = data.getData();

			if (fileUri != null) {
				// Resolves the returned audio Uri to a file path; a null path means no usable
				// recording and gives the failure toast.
				String filePath = VoiceRecogManager.getRecordedFilePath(mContext, fileUri);

				if (filePath != null) {
					// Scoring needs at least one match and one confidence value; otherwise nothing
					// happens.
					if (matches.size() > 0 && scores.length > 0) {
						// VoiceRecogManager compares the matches with strCN, and its "score" entry
						// is passed on as a String.
						Map<String, ?> scoreMap = VoiceRecogManager.getRecogResult(strCN, matches, scores);

						String score = (String) scoreMap.get("score");

						Intent recordIntent = new Intent(mContext, ActivityRecordResult.class);
						recordIntent.putExtra("refFilePath", mp3LocalPath);
						recordIntent.putExtra("userFilePath", filePath);
						recordIntent.putExtra("score", score);
						recordIntent.putExtra("hasTranslate", hasTranslate);
						startActivityForResult(recordIntent, VIEW_RESULT);
					}
				} else {
					Toast.makeText(mContext, "녹음에 실패했습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == VIEW_RESULT) {
			// Result code 100 from the result screen starts another recognition attempt and keeps
			// the other actions locked.
			if (resultCode == 100) {
				onRecogVoice();

				mBtnVoiceRecog.setSelected(true);
				mBtnRecord.setEnabled(false);
				mBtnPlayNative.setEnabled(false);
				mBtnPre.setEnabled(false);
				mBtnNext.setEnabled(false);
			}
		}

		else if (requestCode == ACTION_APP_SETTING) {
			// After the settings screen, an app that is now enabled is still checked for version,
			// and an update dialog is shown if it is outdated.
			if (DeviceUtil.isPackageEnabled(mContext, "com.google.android.googlequicksearchbox")) {
				if (!VoiceRecogManager.isGoogleAppLatestVersion(mContext)) {
					showGoogleAppUpdateDialog();
				}
			}
		}
	}
	
	public boolean isFirstIndex(int index) {
		if (index == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * maxIndex is the list size, so the last index is size - 1; for example, size 3 and index 2
	 * returns true.
	 */
	public boolean isLastIndex(int index, int maxIndex) {
		if (index == maxIndex - 1) {
			return true;
		} else {
			return false;
		}
	}
}
