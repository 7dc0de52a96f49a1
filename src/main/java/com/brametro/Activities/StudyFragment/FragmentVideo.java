/*
 * Base fragment for lecture video screens: subclasses load a VodStudy in loadData, and every video
 * start goes through vodStartWithNetworkStatus, which checks the connection, may ask before using
 * mobile data, then calls procVideoStart. procVideoStart either launches the player at once or
 * first downloads a type-2 subtitle through CDownload. The download callbacks record the file in
 * the database and launch the player once the download queue is empty. The player is started for a
 * result, so onActivityResult can clear the load flag and the next onResume skips reloading.
 */
package com.brametro.Activities.StudyFragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import com.androidquery.AQuery;
import com.brametro.Database.DBUtil;
import com.brametro.Manager.VideoSRTManager;
import com.brametro.Network.NetworkStatus;
import com.brametro.R;
import com.brametro.Response.ResLectureDetail;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.CommonUtil;
import com.brametro.VideoPlayer.VLCVideoPlayerActivity;
import com.brametro.VideoPlayer.VideoPlayerActivity;
import com.brametro.service.CDownload;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FragmentVideo extends StudyView implements CDownload.DownloadListener {
	public final String TAG = "FragmentVideo";
	
	/**
	 * Page views built by subclasses; cleared in deallocData.
	 */
	public Vector<View> mPages = null;
	public ViewPager mViewPager = null;

	/**
	 * Lecture data set by subclass loadData; getCaptionAtDownloadID searches it to match a
	 * finished download to its caption.
	 */
	public ResLectureDetail.VodStudy mVodStudy = null;
	public AQuery mAQuery = null;

	public String studyType;
	
	private Context context;
	
	/**
	 * Video URL and subtitle path of the start in progress, kept in fields so onDownloadCompleted
	 * can launch the player after the subtitle arrives.
	 */
	private String mVideoURL = null;
	private String mPublicSrtPath = null;
	private CDownload cDownload = null;
	public SeekBar seekBar;
	
	/**
	 * When false, the next onResume skips loadData once and resets this to true; set false in
	 * onActivityResult.
	 */
	private boolean load = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, TAG + " - onCreateView");
		return inflater.inflate(R.layout.fragment_video, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Drops the receiver of any earlier CDownload before a new one is created, so callbacks
		// are not registered twice.
		deallocData();
		
		Bundle bundle = getArguments();
		studyType = bundle.getString("study_type");

		cDownload = new CDownload(getActivity());
		cDownload.setDownloadListener(this);
		mAQuery = new AQuery(getActivity());
		
		super.onActivityCreated(savedInstanceState);

		initView();
	}
	
	private void initView() {
		context = getActivity();
		// The seek bar is looked up in the host activity's layout, not in this fragment's inflated
		// view.
		seekBar = (SeekBar) getActivity().findViewById(R.id.sb_ebook);
	}

	@Override
	public void onResume() {
		super.onResume();

		// onActivityResult runs before onResume, so coming back from the player does not reload
		// and restart content.
		if (load) loadData();
		else load = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		deallocData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void deallocData() {
		if (cDownload != null) {
			cDownload.removeReceiverCallback();
			cDownload = null;
		}
		
		mPages = null;
		mVodStudy = null;
		mAQuery = null;
	}

	/**
	 * The base version only logs; subclasses override it to fetch and show lecture data.
	 */
	public void loadData() {
		Log.i(TAG, "loadData()");
		if (mVodStudy != null) {
			Log.i(TAG, "Data object is not null");
		}
	}
	
	/**
	 * Plays at once on Wi-Fi, asks for confirmation on any other connection, and with no
	 * connection shows an alert that offers Wi-Fi settings instead of playing.
	 */
	public void vodStartWithNetworkStatus(final ResLectureDetail.Vod vod) {
		if (NetworkStatus.isConnected(getActivity())) {
			if (!NetworkStatus.isWifi(getActivity())) {
				showWifiAlert(getActivity(), vod);
			} else {
				// Connected with Wi-Fi
				procVideoStart(vod);
			}
		} else {
			// No network connection
			showNetworkAlert();
		}
	}
	
	private void showNetworkAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.setPositiveButton("Wi-Fi 켜기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				
				dialog.dismiss();
			}
		});
		
		alertDialog.setMessage("네트워크를 연결 후 사용하시기 바랍니다.");
		
		alertDialog.show();
	}

	/**
	 * The positive button goes ahead over mobile data; the negative button opens Wi-Fi settings
	 * without starting the video.
	 */
	private void showWifiAlert(final Context context, final ResLectureDetail.Vod vod) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog.setNegativeButton("Wi-Fi 켜기", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				context.startActivity(intent);
				
				dialog.dismiss();
			}
		});
		alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				procVideoStart(vod);
				dialog.dismiss();
			}
		});

		alertDialog.setMessage("데이터 네트워크 상태 입니다.\n데이터요금이 부과될 수 있습니다.\n데이터 네트워크로 연결 하시겠습니까?");

		alertDialog.show();
	}

	/**
	 * Resets the subtitle path first, so a video without a usable caption gets no subtitle left
	 * over from an earlier start.
	 */
	public void procVideoStart(final ResLectureDetail.Vod vod) {
		mVideoURL = vod.url;
		mPublicSrtPath = null;

		if (vod.captiones != null) {
			for (ResLectureDetail.Caption caption : vod.captiones) {
				// HARD-CODING : fileType=2
				if (caption.type == 2) {
					String urlVideoSubtitle = caption.url;
					String fileName = caption.fileName;
					if (urlVideoSubtitle != null && fileName != null) {
						File downloadDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
						// The name must resolve inside the app's external Downloads folder;
						// otherwise the video plays with no subtitle, because mPublicSrtPath is
						// still null.
						if (!isInsideFolder(downloadDir, new File(downloadDir, fileName))) {
							Log.e(TAG, "Invalid subtitle file name.");
							break;
						}
						mPublicSrtPath = downloadDir.getAbsolutePath() + "/" + fileName;
						String path = VideoSRTManager.getSRTPath(context, caption.srtservicekey);
						// Subtitle already stored at the expected path
						if (path != null && path.equals(mPublicSrtPath)) {
							break;
						}

						// Deletes the file at the stored path, or at the target path if none is
						// stored, so the download writes a fresh file.
						File file;
						if (path == null) {
							file = new File(mPublicSrtPath);
						} else {
							file = new File(path);
						}

						boolean isDeleted = false;
						if (file.exists()) {
							isDeleted = file.delete();
						} else  {
							isDeleted = true;
						}

						if (isDeleted) {
							// Returns without launching; onDownloadCompleted starts the player.
							// When the ID is -1, the caption keeps its earlier downloadID.
							long downloadID = downloadStart(urlVideoSubtitle, fileName, getString(R.string.brametro));
							if (downloadID != -1)
								caption.downloadID = downloadID;

							// The player is started once the download completes
							return;
						}

						Log.e(TAG, "Fail about delete file.");
						break;
					}
				}
			}
		}

		// Reached when there is no type-2 caption, when a stored subtitle is reused, or when a
		// name is rejected or a delete fails. After a failed delete mPublicSrtPath still holds the
		// target path.
		startVideoPlayer(mVideoURL, mPublicSrtPath);
	}

	/**
	 * Compares canonical paths with a trailing separator: base /x/dl accepts /x/dl/a.srt but
	 * rejects /x/dlx/a.srt and a name like ../a.srt. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void startVideoPlayer(String url, ResLectureDetail.Caption subtitle) {
		if (url == null) {
			return;
		}

		Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
		intent.putExtra("URL", url);
		if (subtitle.fileName != null)
			intent.putExtra("FILE", subtitle.fileName);

		startActivity(intent);
	}

	/**
	 * Started for result with VIDEO_PLAY so that onActivityResult runs when playback ends. A null
	 * url launches nothing.
	 */
	public void startVideoPlayer(String url, String subtitle) {
		if (url == null) {
			return;
		}

		Intent intent = new Intent(getActivity(), VLCVideoPlayerActivity.class);
		intent.putExtra("URL", url);
		if (subtitle != null)
			intent.putExtra("SRT", subtitle);

		startActivityForResult(intent, VIDEO_PLAY);
	}

	/**
	 * Returns -1 when there is no CDownload, for example after deallocData.
	 */
	private long downloadStart(String url, String fileName, String title) {
		Log.i(TAG, "download start");

		long downloadID = -1;
		if(cDownload != null)
			downloadID = cDownload.start(getActivity(), url, fileName, title);

		return downloadID;
	}

	private void downloadStop() {
		if (cDownload != null) {
			cDownload.stop(getActivity());
		}
	}

	/**
	 * Saves the caption's file name and update date. When the insert returns false, the row is
	 * updated and the path for the caption's service key is set to mPublicSrtPath.
	 */
	private void downloadFinish(long downloadID) {
		ResLectureDetail.Caption caption = getCaptionAtDownloadID(downloadID);
		if (caption != null) {
			boolean isInserted = DBUtil.insertSRTFile(
					getActivity(), caption.fileName, caption.updateDate);

			Log.e(TAG, "isInserted: " + isInserted);
			if (!isInserted) {
				DBUtil.updateSRTFile(getActivity(), caption.fileName, caption.updateDate);
				VideoSRTManager.setSRTPath(context, caption.srtservicekey, mPublicSrtPath);
			}
		}
	}

	/**
	 * Searches the per-page PDF videos when pdfes is present, otherwise the single video; returns
	 * null when no caption holds that ID.
	 */
	private ResLectureDetail.Caption getCaptionAtDownloadID(long downloadID) {
		if (mVodStudy != null) {
			if (mVodStudy.pdfes != null) {
				for (ResLectureDetail.Pdf pdf : mVodStudy.pdfes) {
					if (pdf.vod != null && pdf.vod.captiones != null) {
						for (ResLectureDetail.Caption caption : pdf.vod.captiones) {
							if (caption.downloadID == downloadID) {
								return caption;
							}
						}
					}
				}
			} else {
				if (mVodStudy.video != null) {
					for (ResLectureDetail.Caption caption : mVodStudy.video.captiones) {
						if (caption.downloadID == downloadID) {
							return caption;
						}
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Waits in a pre-draw listener until the bar has a height, then scales mark_play to one ninth
	 * of its size before CommonUtil.getPx (a 180x90 bitmap gives 20x10). Removes itself after
	 * applying, and returns true so drawing goes on.
	 */
	public static void setSeekBarThumb(final SeekBar seekBar, final Context context) {
		final ViewTreeObserver viewTreeObserver = seekBar.getViewTreeObserver();

		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (seekBar.getHeight() > 0) {
					Drawable thumb = context.getResources().getDrawable(R.drawable.mark_play);
					Bitmap bitmap = ((BitmapDrawable)thumb).getBitmap();
					int height = bitmap.getHeight() / 9;
					height = CommonUtil.getPx(context, height);
					int width = bitmap.getWidth() / 9;
					width = CommonUtil.getPx(context, width);
					
					Bitmap scale = Bitmap.createScaledBitmap(bitmap, width, height, true);
					Drawable scaledThumb = new BitmapDrawable(context.getResources(), scale);
					scaledThumb.setBounds(0, 0, scaledThumb.getIntrinsicWidth(), scaledThumb.getIntrinsicHeight());
					seekBar.setThumb(scaledThumb);
					
					seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				
				return true;
			}
		});
	}

	@Override
	public void onDownloadCompleted(long downloadID) {
		downloadFinish(downloadID);

		if (cDownload != null && cDownload.isDownloadQueueEmpty()) {
			startVideoPlayer(mVideoURL, mPublicSrtPath);
		}
	}

	@Override
	public void onDownloadProgress(double percentage) {
	}

	@Override
	public void onDownloadFailed(int errorReason) {
		// Other failure reasons show nothing.
		switch (errorReason) {
		case DownloadManager.ERROR_INSUFFICIENT_SPACE:
			CTAlert.showDialog(getActivity(), "자막 다운로드에 실패했습니다. 저장공간 확인 후 다시 시도해주세요.");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		load = false;
	}


	/**
	 * Request code passed to startActivityForResult for the player.
	 */
	private final int VIDEO_PLAY = 1212;
}
