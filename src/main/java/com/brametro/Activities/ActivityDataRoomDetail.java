/*
 * Shows one learning-material item, fetched by id, and builds its screen from the item's content
 * blocks: attachment links, body text, a video-link thumbnail, a cover image and an audio file
 * played through LibVLC. onCreate resolves the id and requests the detail, then setDisplayData
 * switches on each block's contentType to fill the matching views. For the audio block, the file
 * is downloaded to app storage unless it is already there, and the controller is shown once the
 * file exists. From then on the controller drives playback through the MediaPlayerControl methods
 * here, which share the isStarted and isPreparing flags. A headset receiver pauses playback when
 * headphones are unplugged.
 */
package com.brametro.Activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.brametro.Manager.ServiceManager;
import com.brametro.Network.APIModule;
import com.brametro.R;
import com.brametro.Response.ResDataRoom;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CommonUtil;
import com.brametro.Utils.DateUtil;
import com.brametro.VideoPlayer.VideoControllerView;
import com.brametro.service.CDownload;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class ActivityDataRoomDetail extends CActionBarActivity implements CDownload.DownloadListener, VideoControllerView.MediaPlayerControl {

	private final static String TAG = "ActivityDataRoomDetail";

	private Context mContext;

	private AQuery mAQuery = null;
	private APIModule apiModule;
	private LibVLC libvlc;
	private MediaPlayer player = null;
	private VideoControllerView controller = null;

	/**
	 * isPreparing is true once media is loaded but not yet played; isStarted is true after the
	 * first play and decides whether start() must load media first.
	 */
	private boolean isPreparing = false;
	private boolean isStarted = false;

	private ResDataRoom.DataRoomDetail.DataRoomContents.DataRoomContentsInfo contentsInfo;
	private String mp3LocalPath;

	private CDownload cDownload = null;
	/**
	 * Stays -1 until a download starts; onDownloadCompleted compares against it so completions of
	 * other downloads are ignored.
	 */
	long downloadID = -1;

	/**
	 * PlayerListener holds the activity only weakly, so pending player events do not keep a
	 * finished activity in memory.
	 */
	private MediaPlayer.EventListener mPlayerListener = new PlayerListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_room_detail);

		mContext = ActivityDataRoomDetail.this;
		mAQuery = new AQuery(mContext);

		setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "");

		// Falls back to 0 when neither an extra nor a query parameter is present; a deep-link
		// dataroomid overrides the extra, and a non-numeric value makes parseInt throw.
		int id = getIntent().getIntExtra("dataID", 0);
		Uri uri = getIntent().getData();
		if (uri != null && uri.getQueryParameter("dataroomid") != null){
			id = Integer.parseInt(uri.getQueryParameter("dataroomid"));
		}
		getDataRoomDetail(id);

		// playerSet starts a download only while cDownload is non-null, so this object must exist
		// before audio content is shown.
		cDownload = new CDownload(mContext);
		cDownload.setDownloadListener(this);

		headsetPlugReceiver = new HeadsetPlugReceiver();
		// intent-filter
		IntentFilter connectIntentFilter = new IntentFilter();
		connectIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(headsetPlugReceiver, connectIntentFilter);

		Bundle bundle = new Bundle();
		bundle.putInt("study_count", 1);
		bundle.putString("study_type", this.getClass().getSimpleName());
		mFirebaseAnalytics.logEvent("select_free_study", bundle);
		
	}

	@Override
	protected void onPause() {
		// Pausing through the controller rather than the player keeps the controller's play/pause
		// button in step with the player.
		if(controller != null && player != null){
			if(player.isPlaying()){
				controller.doPauseResume();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops and frees the player and the LibVLC instance, and clears both playback flags.
		releasePlayer();

		if(controller != null && player != null){
			if(player.isPlaying()){
				controller.doPauseResume();
			}
		}

		if(controller != null){
			// Detaches this activity from the controller so the controller stops calling back into
			// it.
			controller.setMediaPlayerController(null);
		}

		// Cancels the outstanding detail request and drops the module.
		if(apiModule != null){
			apiModule.cancelTask();
			apiModule = null;
		}
		if (cDownload != null) {
			cDownload.removeReceiverCallback();
			cDownload = null;
		}
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A new APIModule replaces the field on every call, and the field is what onDestroy cancels;
	 * on error nothing happens and the layout stays empty.
	 */
	public void getDataRoomDetail(int dataRoomID){
		apiModule = new APIModule();
		apiModule.getDataRoomDetail(mContext, dataRoomID, new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				ResDataRoom.DataRoomDetail detailData = (ResDataRoom.DataRoomDetail) response;
				setDisplayData(detailData);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	public void setDisplayData(final ResDataRoom.DataRoomDetail dataRoomDetail){
		TextView category = (TextView) findViewById(R.id.tv_category);
		TextView title = (TextView) findViewById(R.id.tv_data_room_detail_title);
		TextView date = (TextView) findViewById(R.id.tv_data_room_detail_date);
		TextView free = (TextView) findViewById(R.id.tv_data_room_detail_free);

		setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, dataRoomDetail.subject);

		category.setText("학습자료실 > " + dataRoomDetail.category);
		title.setText(dataRoomDetail.subject);
		date.setText(DateUtil.formattedDate(dataRoomDetail.writeDate, "yyyy-MM-dd", "yyyy.MM.dd"));
		// Values 0 and 2 both show the black free label and 1 shows the red member label; any
		// other value leaves the view's text unchanged.
		switch (dataRoomDetail.getIsFreeMember()){
			case 0:
				free.setText("무료자료");
				free.setTextColor(mContext.getResources().getColor(R.color.common_black));
				break;
			case 1:
				free.setText("수강생");
				free.setTextColor(mContext.getResources().getColor(R.color.common_red));
				break;
			case 2:
				free.setText("무료자료");
				free.setTextColor(mContext.getResources().getColor(R.color.common_black));;
				break;
		}

		// Blocks of unknown types are skipped; text, video, audio and image blocks use only their
		// first info entry, so a repeated type overwrites the earlier one.
		for (ResDataRoom.DataRoomDetail.DataRoomContents dataRoomContent: dataRoomDetail.dataRoomContents){
			int contentType = dataRoomContent.contentType;
			switch (contentType){
				case 20:
					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.view_container_data_room_detail_attach);
					// Inflates one row per attachment and stores its link in the view tag, which
					// the click handler reads back.
					for(ResDataRoom.DataRoomDetail.DataRoomContents.DataRoomContentsInfo dataRoomContentsInfo : dataRoomContent.dataRoomContentsInfo){
						View.OnClickListener attachmentClickListener = null;
						View view = getLayoutInflater().inflate(R.layout.item_data_room_attachment, null);

						String name = dataRoomContentsInfo.content;
						final String link = dataRoomContentsInfo.subContent;

						TextView attachment = (TextView) view.findViewById(R.id.tv_attachment_name);
						attachment.setTextColor(getResources().getColor(R.color.common_red));
						attachment.setSelected(true);
						attachment.setText(name);

						view.setTag(link);

						attachmentClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// Without member info, the user is sent to sign-in; paid items
								// (value 1) also send users without an order to sign-in; every
								// other case opens the link with ACTION_VIEW.
								if(ServiceManager.getMemberInfo(mContext) == null){
									Intent intent = new Intent(mContext, ActivitySignin.class);
									intent.putExtra("signupType", "DATAROOM");
									startActivity(intent);
								}else if(dataRoomDetail.getIsFreeMember() == 1){

									//유료결재를 했는지 확인한다.
									if(!ServiceManager.hasOrder(mContext)){
										Intent intent = new Intent(mContext, ActivitySignin.class);
										intent.putExtra("signupType", "DATAROOM");
										startActivity(intent);
									}
									else {
										String viewlink = (String) v.getTag();
										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);
										i.setData(Uri.parse(viewlink));
										startActivity(i);
									}
								}else {
									String viewlink = (String) v.getTag();
									Intent i = new Intent();
									i.setAction(Intent.ACTION_VIEW);
									i.setData(Uri.parse(viewlink));
									startActivity(i);
								}
							}
						};

						view.setOnClickListener(attachmentClickListener);

						linearLayout.addView(view);
					}
					break;
				case 30:
					TextView dataText = (TextView) findViewById(R.id.tv_data_room_detail_text);
					dataText.setText(dataRoomContent.dataRoomContentsInfo.get(0).content);
					break;
				case 40:
					findViewById(R.id.view_container_data_room_detail_youtube).setVisibility(View.VISIBLE);

					// This local shadows the field of the same name and is captured by the
					// play-button listener below.
					final ResDataRoom.DataRoomDetail.DataRoomContents.DataRoomContentsInfo contentsInfo = dataRoomContent.dataRoomContentsInfo.get(0);
					String imageUrl = contentsInfo.subContent;
					ImageView cover = (ImageView) findViewById(R.id.iv_data_room_detail_youtube_play);

					mAQuery.id(cover).image(imageUrl, true, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							// the load failed, nothing to size
							if (bm == null) {
								return;
							}

							// The thumbnail spans the full device width, and its height comes from
							// the bitmap's own width and height with a margin of 0.
							int width = CommonUtil.getDeviceWidth(mContext);
							int height = CommonUtil.getImageHeight(mContext, bm.getWidth(), bm.getHeight(), 0);

							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
							iv.setLayoutParams(params);
							iv.setImageBitmap(bm);
						}
					});

					ImageView play = (ImageView) findViewById(R.id.iv_data_room_detail_youtube_play_btn);
					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String youtubeLink = contentsInfo.content;

							Intent intent = new Intent(mContext, ActivityWebpage.class);
							intent.putExtra("WEB_URL", youtubeLink);
							intent.putExtra("isTitle", false);
							startActivity(intent);
						}
					});
					break;
				case 50:
					// The order matters: playerSet calls controller.show() and reads
					// this.contentsInfo, so the controller, the player and the field must all be
					// set first.
					controllerInit();
					playerInit();
					this.contentsInfo = dataRoomContent.dataRoomContentsInfo.get(0);
					playerSet();
					break;
				case 60:
					ImageView imageView = (ImageView) findViewById(R.id.iv_data_room_detail_cover);
					String imgUrl = dataRoomContent.dataRoomContentsInfo.get(0).subContent;

					mAQuery.id(imageView).image(imgUrl, true, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							super.callback(url, iv, bm, status);
							// the load failed, nothing to size
							if (bm == null) {
								return;
							}

							// The cover is narrowed by 20dp worth of pixels; for example, on a
							// 1080px-wide screen where getPx returns 60, the width becomes 1020
							// and the same 60 is passed to the height calculation.
							int width = CommonUtil.getDeviceWidth(mContext) - CommonUtil.getPx(mContext, 20);
							int height = CommonUtil.getImageHeight(mContext, bm.getWidth(), bm.getHeight(), CommonUtil.getPx(mContext, 20));

							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

							iv.setLayoutParams(params);
							iv.setImageBitmap(bm);
						}
					});
					break;
			}
		}
	}

	/**
	 * The local path is the app's external Downloads directory plus the item's fileName; an
	 * existing file shows the controller at once, otherwise the download id is kept until
	 * completion.
	 */
	private void playerSet(){
		String link = contentsInfo.subContent;
		String fileName = contentsInfo.fileName;

		RelativeLayout player = (RelativeLayout) findViewById(R.id.view_container_data_room_detail_player_2);

		player.setVisibility(View.VISIBLE);

		mp3LocalPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+ "/" + fileName;
		File file = new File(mp3LocalPath);
		if(file.exists()){
			controller.show();
		}else{
			if(cDownload != null){
				downloadID = cDownload.start(mContext, link, fileName, "차이나탄");
			}
		}
	}

	private void playerInit(){

		// Existing instances are reused. A new LibVLC and MediaPlayer are built only when either
		// is missing, and releasePlayer() first stops and releases any old player and the old LibVLC.
		if(libvlc == null || player == null){
			releasePlayer();
			ArrayList<String> options = new ArrayList<String>();
			// OpenSL ES audio output, time-stretching so that rate changes keep the pitch, and
			// verbose logging.
			options.add("--aout=opensles");
			options.add("--audio-time-stretch");
			options.add("-vvv");
			libvlc = new LibVLC(this, options);
			player = new MediaPlayer(libvlc);

			player.setEventListener(mPlayerListener);
		}
	}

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
		// Resetting the flags makes the next start() load the media again before playing.
		isStarted = false;
		isPreparing = false;
	}

	/**
	 * Only attaches the media; playback begins in playStart, and nothing is loaded while
	 * mp3LocalPath is null.
	 */
	private void playerLoad(){

		try {
			if(mp3LocalPath != null){

				Media media = new Media(libvlc, mp3LocalPath);
				player.setMedia(media);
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

	private void playStart(){
		if(player != null){
			// Reapplies the stored speed on every play, so a rate chosen earlier carries over to
			// reloaded media.
			player.setRate(playerSpeed);
			player.play();

			isPreparing = false;
			isStarted = true;
		}
	}

	private static class PlayerListener implements MediaPlayer.EventListener {
		private WeakReference<ActivityDataRoomDetail> mOwner;

		public PlayerListener(ActivityDataRoomDetail owner) {
			mOwner = new WeakReference<ActivityDataRoomDetail>(owner);
		}

		@Override
		public void onEvent(MediaPlayer.Event event) {
			ActivityDataRoomDetail instance = mOwner.get();
			if (instance == null) return;

			switch(event.type) {
				// The player instances still exist here, so playerInit does nothing and playerLoad
				// reattaches the file. Without looping, isStarted stays true, so the next start()
				// only calls playStart and plays the reloaded media. The isPreparing guard skips
				// this when a reload is already pending.
				case MediaPlayer.Event.EndReached:
					// reload the file so it can be played again, and replay it when looping
					if(instance.controller != null && !instance.isPreparing){
						instance.playerInit();
						instance.playerLoad();

						if(instance.isLooping){
							instance.playStart();
						}else{
							instance.controller.updatePausePlay(false);
						}
					}
					break;
			}
		}
	}

	/**
	 * Anchors a controller to the audio container with the dataroom layout and play/pause images,
	 * and shows it with a 0 argument.
	 */
	private void controllerInit(){
		controller = new VideoControllerView(mContext, false);
		controller.setMediaPlayerController(this);
		controller.setAnchorView(
				(RelativeLayout)findViewById(R.id.view_container_data_room_detail_player_2)	, R.layout.media_controller_dataroom);
		controller.setPlayButtonResourse(R.drawable.btn_play, R.drawable.btn_pause);
		controller.show(0);
		controller.setmHidealble(false);
	}

	@Override
	public void start() {
		Log.i(TAG, "start()");
		// The first start loads the media and then plays; later starts, such as a resume after
		// pause, only play.
		if(! isStarted){
			playerLoad();
			playStart();
		}else{
			playStart();
		}
	}

	@Override
	public void pause() {
		if (player != null){
			try {
				player.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getDuration() {
		// LibVLC reports the length in milliseconds as a long; it is narrowed to int and is 0 when
		// there is no player.
		if (player != null)
			return (int) player.getLength();
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		if (player != null)
			return (int) player.getTime();
		return 0;
	}

	@Override
	public void seekTo(int pos) {
		if (player != null)
			player.setTime(pos);
	}

	@Override
	public boolean isPlaying() {
		if (player != null)
			return player.isPlaying();

		return false;
	}

	@Override
	public int getBufferPercentage() {
		// Always 0.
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
	public void toggleScript(View view) {
	}

	@Override
	public void selectedSubtitle(VideoControllerView.SUBTITLE_TYPE type) {
	}

	@Override
	public void changedSubtitleSize(int newSize) {
	}

	@Override
	public void onShowControll() {
	}

	@Override
	public void onHideControll() {
	}

	private float playerSpeed = 1f;

	@Override
	public void selectedRate(float value) {	
		// The value is stored so that playStart can reapply it after a reload.
		playerSpeed = value;
		player.setRate(playerSpeed);
	}

	private boolean isLooping = false;

	@Override
	public void onPlayLoop(View view) {
		Button button = (Button)view;

		// The button's selected state is the source of truth: each tap inverts it and mirrors it
		// into isLooping, which the EndReached handler reads.
		isLooping = !button.isSelected();
		button.setSelected(isLooping);
	}

	@Override
	public void onPlayLoopAll(View view) {
	}

	@Override
	public void onDownloadProgress(double progress) {
	}

	@Override
	public void onDownloadCompleted(long id) {
		// Only the download this screen started reveals the controller, because the file now
		// exists at mp3LocalPath.
		if(downloadID == id){
			controller.show();
		}
	}

	@Override
	public void onDownloadFailed(int reason) {
		// Only insufficient-space failures show a dialog; any other reason fails silently.
		if(reason == DownloadManager.ERROR_INSUFFICIENT_SPACE){
			CTAlert.showDialog(mContext, "컨텐츠 다운로드에 실패했습니다. 저장공간 확인 후 다시 시도해주세요.");
		}
	}

	HeadsetPlugReceiver headsetPlugReceiver;

	/**
	 * ACTION_HEADSET_PLUG carries state 0 when the headset is unplugged; -1 is the default when
	 * the extra is missing. Playback is then paused through the controller so its button updates.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1);
				if (state == 0 && isPlaying() == true){
					controller.doPause();
				}
			}
		}
	}

}
