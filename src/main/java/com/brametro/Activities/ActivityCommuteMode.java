/*
 * Shows the commute-mode course list, downloads one course's lecture script and MP3 files for
 * offline use, and deletes them again. setList fills the adapter from the server, or from the
 * cached course list when offline or on error, and setCourseList attaches any locally stored
 * lecture set. A download click shows a progress dialog and calls getCommuteLectures, which queues
 * each file through CDownload. Completion callbacks move each file from the external Downloads
 * folder into the app's private "Brametro" directory and advance the shared counters until
 * fileNames is empty. Deletion clears those private files together with the stored lecture data,
 * which is what allows another course to be downloaded.
 */
package com.brametro.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brametro.Adapters.CommuteListAdapter;
import com.brametro.Manager.PermissionManager;
import com.brametro.Manager.ServiceManager;
import com.brametro.Manager.lectureManager;
import com.brametro.Network.APIModule;
import com.brametro.Network.ErrorManager;
import com.brametro.Network.NetworkStatus;
import com.brametro.R;
import com.brametro.Response.ResCommuteCourse;
import com.brametro.Response.ResCommuteLectures;
import com.brametro.Utils.CGson;
import com.brametro.Utils.CTAlert;
import com.brametro.Utils.FileLib;
import com.brametro.service.CDownload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityCommuteMode extends CActionBarActivity implements CDownload.DownloadListener {
	
	private final String TAG = ActivityCommuteMode.class.getSimpleName();
	private RecyclerView lvCourse;
	private Context mContext;
	private MenuItem mEditMenu;
	private CommuteListAdapter mCommuteListAdapter;
	private APIModule apiModule;

	private CDownload cDownload;
	private AlertDialog popDownload;
	/**
	 * Maps each queued download id to its file name; entries are removed on completion, so the map
	 * also holds the set of downloads still pending.
	 */
	private HashMap<Long, String> fileNames = new HashMap<Long, String>();
	private TextView tvDownloadCnt, tvDownloadTotal;
	private ProgressBar progDownload;
	/**
	 * Counters shown in the progress dialog: files counted for the current course, and files
	 * completed so far.
	 */
	private int downloadFileTotal, downloadCurCnt;
	/**
	 * Set only once a permission result has arrived, so onResume does not ask again after the
	 * first answer.
	 */
	private boolean hasPermissionRequest = false;
	/**
	 * Adapter position of the course being downloaded, or -1 when no download is running.
	 */
	private int downloadIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commute_list);
		setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "출퇴근 모드");
		mContext = this;
		cDownload = new CDownload(mContext);
		// The listener is registered before any download can start, so no completion callback is
		// missed.
		cDownload.setDownloadListener(this);

		// 외부 저장 영역 파일 체크
		(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).mkdirs();
		String commuteModePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/commuteMode";
		File baseDir = new File(commuteModePath);
		// The lectures subfolder is created only on the branch where the commuteMode folder itself
		// was absent.
		if (!baseDir.exists()) {
			baseDir.mkdirs();
			String lecturesPath = commuteModePath + "/lectures";
			File dir = new File(lecturesPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		lvCourse = (RecyclerView) findViewById(R.id.lv_commute_course);

		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		lvCourse.setLayoutManager(layoutManager);
		// The adapter must exist before setList, because setCourseList adds items to it.
		mCommuteListAdapter = new CommuteListAdapter(mContext, itemClickListener, childClickListener);
		lvCourse.setAdapter(mCommuteListAdapter);

		setList();
	}

	/**
	 * When offline, or when the request fails, the cached course list is used, and nothing is
	 * shown if there is none. When online, the response is cached before it is parsed.
	 */
	private void setList() {
		if (!NetworkStatus.isConnected(mContext)) {
			ResCommuteCourse resCourse = lectureManager.getCommuteCourses(mContext);
			if (resCourse != null) {
				setCourseList(resCourse);
			}
		} else {
			apiModule = new APIModule();
			apiModule.getCommuteCourses(mContext, "1", new Response.Listener() {
				@Override
				public void onResponse(Object response) {
					String jsonString = (String) response;
					lectureManager.setCommuteCourses(mContext, jsonString);
					ResCommuteCourse resCourse = new CGson().fromJson(jsonString, ResCommuteCourse.class);
					setCourseList(resCourse);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ResCommuteCourse resCourse = lectureManager.getCommuteCourses(mContext);
					if (resCourse != null) {
						setCourseList(resCourse);
					}
					CTAlert.showToast(mContext, ErrorManager.getErrorMessage(mContext, error));
				}
			});
		}
	}

	/**
	 * Wraps each course in its own ResCommuteCourse with a null second argument and adds it to the
	 * adapter. The stored lecture set belongs to at most one course, so it is passed along with
	 * that course's id, or with two nulls when nothing is stored.
	 */
	private void setCourseList(ResCommuteCourse resCourse) {
		for (ResCommuteCourse.Course course : resCourse.course) {
			ResCommuteCourse r = new ResCommuteCourse(course, null);
			mCommuteListAdapter.addItem(r);
		}

		ResCommuteLectures localLectures = lectureManager.getCommuteLectures(mContext);
		String localCourseId = null;
		ArrayList<ResCommuteLectures.CommuteLecture> lectures = null;
		if (localLectures != null) {
			localCourseId = localLectures.courseId;
			lectures = localLectures.lectures;
		}
		mCommuteListAdapter.setLectures(lectures, localCourseId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The permission request runs from onResume, so without this check it would run again on
		// every return to the screen.
		if (hasPermissionRequest) {
			return;
		}
		PermissionManager.checkAndRequestPermission(this, new String[] {
				Manifest.permission.READ_PHONE_STATE,
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (apiModule != null) {
			// Cancels any pending request, so its callbacks do not touch views after the activity
			// is gone.
			apiModule.cancelTask();
			apiModule = null;
		}
		if (cDownload != null) {
			// Unhooks the download receiver; with cDownload null, startDownload no longer queues
			// files.
			cDownload.removeReceiverCallback();
			cDownload = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.commute_edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;

			case R.id.action_commute_edit:
				if (mCommuteListAdapter != null && lvCourse != null) {
					// toggleEditMode returns the new state; the title shows the action that a tap
					// would perform next.
					if (mCommuteListAdapter.toggleEditMode()) {
						item.setTitle("완료");
					} else {
						item.setTitle("편집");
					}
					// Kept so popConfirmDelete can reset the title after a deletion.
					mEditMenu = item;
				}
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 다운로드 진행률 pop
	private void popDownloadProgress(final int index) {

		View view = getLayoutInflater().inflate(R.layout.popup_download_progress, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setView(view);
		popDownload = alertDialog.create();
		popDownload.setCanceledOnTouchOutside(false);
		popDownload.setCancelable(false);
		popDownload.show();

		Button btnCancel = (Button) view.findViewById(R.id.btn_pop_commute_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				downloadCancel(index);
				popDownload.dismiss();
			}
		});
		tvDownloadCnt = (TextView) view.findViewById(R.id.tv_pop_commute_download_cnt);
		tvDownloadTotal = (TextView) view.findViewById(R.id.tv_pop_commute_download_total);
		progDownload = (ProgressBar) view.findViewById(R.id.prog_pop_commute_download);
	}

	/**
	 * Stops only the downloads still in fileNames, since finished ones have already been removed,
	 * then deletes the course's files and its stored lecture data.
	 */
	private void downloadCancel(int index) {
		for (long key : fileNames.keySet()) {
			Log.i("cancel", "cancel: " + key);
			cDownload.stop(mContext, key);
		}
		deleteCommuteCourse(index);
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each clickable view carries its adapter position as its tag.
			int position = (int) v.getTag();
			switch (v.getId()) {
				case R.id.btn_commute_course_expand:
					// 확장된 뷰를 눌렀을때
					if (mCommuteListAdapter.expandedPosition == position) {
						mCommuteListAdapter.expandedPosition = -1;
						mCommuteListAdapter.notifyItemChanged(position);
					} else {
						// 기존 확장뷰
						if (mCommuteListAdapter.expandedPosition >= 0) {
							int prev = mCommuteListAdapter.expandedPosition;
							mCommuteListAdapter.notifyItemChanged(prev);
						}
						mCommuteListAdapter.expandedPosition = position;
						mCommuteListAdapter.notifyItemChanged(mCommuteListAdapter.expandedPosition);
					}
					break;

				case R.id.btn_commute_course_download:
					// A user without the required order is sent to sign-in instead of downloading.
					if (!ServiceManager.hasOrder(mContext, "1")) {
						Intent intent = new Intent(mContext, ActivitySignin.class);
						intent.putExtra("signupType", "COMMUTEMODE");
						startActivity(intent);
						break;
					}

					Log.i(TAG, "download click: " + position);
					ResCommuteLectures local = lectureManager.getCommuteLectures(mContext);
					// Stored lecture data means a course is already downloaded, and only one
					// course may be stored at a time.
					if (local == null) {
						// 로컬에 받은 데이터가 없으면 서버에서 받음
						popDownloadProgress(position);
						String courseId = ((ResCommuteCourse) mCommuteListAdapter.getItem(position)).courseInfo.courseId;
						getCommuteLectures(courseId, position);
					} else {
						popOneCourseOnly();
					}
					break;

				case R.id.btn_commute_course_delete:
					ResCommuteCourse r = (ResCommuteCourse) mCommuteListAdapter.getItem(position);
					String message = r.courseInfo.courseTitle + " " + r.courseInfo.functionName;

					popConfirmDelete(message, position);
					break;

				default:
					Log.i(TAG, "download click: " + v.getId());
					break;
			}
		}
	};

	View.OnClickListener childClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			Intent intent = new Intent(mContext, ActivityCommuteDetail.class);
			intent.putExtra("index", position);
			startActivity(intent);
		}
	};

	
	private void popOneCourseOnly(){
		     AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		     builder.setNegativeButton("확인",  new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dlg, int id) {
		        	  dlg.dismiss();
		          }
		     });
		     builder.setTitle("한 코스씩만 다운로드 가능");
		     builder.setMessage("다운로드된 코스를 삭제 후 다시 시도해 주시기 바랍니다.");
		     builder.show();
	}

	// 삭제 팝업
	private void popConfirmDelete(String message, final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int id) {
				dlg.dismiss();
			}
		});

		builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int id) {
				deleteCommuteCourse(index);
				mCommuteListAdapter.toggleEditMode();
				mEditMenu.setTitle("편집");
				dlg.dismiss();
			}
		});

		final String msg = "'" + message + "' 음성 파일을 삭제 하시겠습니까?";
		builder.setMessage(msg);
		builder.show();
	}

	/**
	 * 출퇴근 코스의 강의 음성 파일 삭제
	 * @param position 삭제할 출퇴근 코스 포지션
	 */
	private void deleteCommuteCourse(int position) {
		// The expanded row is collapsed before its lectures are removed.
		if (mCommuteListAdapter.expandedPosition == position) {
			mCommuteListAdapter.expandedPosition = -1;
			mCommuteListAdapter.notifyItemChanged(position);
		}

		// 실제 파일 삭제
		deleteDownloadedFiles();

		// Clearing the stored lecture data is what lets the download button start a new course
		// afterward.
		mCommuteListAdapter.removeLectures(position);
		lectureManager.removeCommuteLectures(mContext);
	}

	/**
	 * 출퇴근 코스 강의 음성 파일 삭제
	 */
	private void deleteDownloadedFiles() {
		// Removes every file in the private commuteMode/lectures folder, removes the folder, and
		// then recreates it empty so later moves have a target.
		String strPath = getDir("Brametro", Context.MODE_PRIVATE).getAbsolutePath();
		File mFileFolder = new File(strPath + "/commuteMode/lectures/");
		if (mFileFolder.exists()) {
			File mFileFiles[] = mFileFolder.listFiles();
			for (File file : mFileFiles) {
				boolean result = file.delete();
				Log.i(TAG, "is file delete: " + result);
			}
			boolean result = mFileFolder.delete();
			Log.i(TAG, "is dir delete: " + result);
		}

		boolean result = mFileFolder.mkdirs();
		Log.i(TAG, "is make private dir: " + result);
	}

	/**
	 * 출퇴근 모드 강의 리스트 및 음성 파일 정보 요청
	 * @param courseId 서버 저장 강의 코스 고유 id
	 * @param index 현재 요청한 포지션, 화면 업데이트용
	 */
	private void getCommuteLectures(final String courseId, int index) {
		// Resets the counters and the pending map so progress starts from zero for this course.
		downloadCurCnt = 0;
		downloadFileTotal = 0;
		fileNames.clear();
		downloadIndex = index;
		apiModule = new APIModule();
		apiModule.getCommuteLectures(mContext, courseId, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				String jsonString = (String) response;
				// The raw JSON is stored before parsing; later it is what marks a course as
				// downloaded.
				lectureManager.setCommuteLectures(mContext, jsonString);
				ResCommuteLectures lectures = new CGson().fromJson(jsonString, ResCommuteLectures.class);

				mCommuteListAdapter.setLectures(lectures.lectures, courseId);

				lvCourse.invalidate();

				// Each sound yields two files, a script and an MP3, so a course with 3 lectures of
				// 2 sounds each counts 12 files. A file already present in private storage is not
				// queued, but it still adds to the total.
				for (ResCommuteLectures.CommuteLecture lecture : lectures.lectures) {
					for (ResCommuteLectures.CommuteLecture.Sound sound : lecture.sounds) {
						String fileName = sound.scriptFileName;
						String url = sound.scriptUrl;
						startDownload(fileName, url);
						downloadFileTotal++;

						fileName = sound.soundMP3Name;
						url = sound.soundMP3Url;
						startDownload(fileName, url);
						downloadFileTotal++;
					}
				}

				// The totals are shown only after every file has been queued, so the bar's maximum
				// equals the full count.
				tvDownloadCnt.setText(String.valueOf(downloadCurCnt));
				tvDownloadTotal.setText(String.valueOf(downloadFileTotal));
				progDownload.setMax(downloadFileTotal);
				progDownload.setProgress(downloadCurCnt);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String errM = ErrorManager.getErrorMessage(mContext, error);
				CTAlert.showDialog(mContext, errM);
			}
		});
	}
	
	/**
	 * Only files that don't yet exist in private storage are queued. The download id returned by
	 * CDownload is the key under which the completion callback finds the file name.
	 */
	private void startDownload(String fileName, String url) {
		// 파일 미존재시 다운로드
		String strPath = getDir("Brametro", Context.MODE_PRIVATE).getAbsolutePath();
		strPath += "/commuteMode/lectures/";
		File externalDir = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "commuteMode/lectures");
		// The name must resolve inside both the private target folder and the external download
		// folder, because the file is written to one and moved into the other.
		if (!isInsideDir(new File(strPath), fileName) || !isInsideDir(externalDir, fileName)) {
			Log.i(TAG, "invalid download file name: " + fileName);
			return;
		}
		strPath += "/" + fileName;
		File f = new File(strPath);
		if (!f.exists() && cDownload != null) {
			// download start - downloadId
			long downloadId = cDownload.start(mContext, url, fileName, "차이나탄", "/commuteMode/lectures/");
			fileNames.put(downloadId, fileName);
			Log.i(TAG, "download file start with download id: " + downloadId);
		} else {
			Log.i(TAG, "download file exists");
		}
	}

	/**
	 * Canonical paths resolve ".." parts, so a name like "../x.mp3" lands outside the base and
	 * returns false. The appended separator stops a sibling folder such as "lectures2" from
	 * passing the prefix check, and a null or empty name, or an IOException, also yields false.
	 */
	private boolean isInsideDir(File baseDir, String fileName) {
		if (fileName == null || fileName.isEmpty()) {
			return false;
		}
		try {
			String base = baseDir.getCanonicalPath();
			String target = new File(baseDir, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onDownloadProgress(double progress) {

	}

	@Override
	public void onDownloadCompleted(long downloadId) {
		Log.i(TAG, "onDownloadCompleted: " + downloadId);
		String fileName = fileNames.get(downloadId);
		String targetPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/commuteMode/lectures/" + fileName;
		File targetFile = new File(targetPath);
		if (targetFile.exists()) {

			String commuteModePath = getDir("Brametro", Context.MODE_PRIVATE).getAbsolutePath();
			commuteModePath += "/commuteMode/lectures/";
			File dir = new File(commuteModePath);
			dir.mkdirs();
			commuteModePath += fileName;

			// 파일 이동
			FileLib.moveFile(targetFile, new File(commuteModePath));
		}

		fileNames.remove(downloadId);

		downloadCurCnt ++;
		if (tvDownloadCnt != null) {
			tvDownloadCnt.setText(String.valueOf(downloadCurCnt));
		}
		if (progDownload != null) {
			progDownload.setProgress(downloadCurCnt);
		}

		// An empty map means every queued download has finished, so the dialog is closed and the
		// course row is redrawn once.
		if (fileNames.isEmpty()) {
			popDownload.dismiss();
			if (downloadIndex > -1) {
				mCommuteListAdapter.notifyItemChanged(downloadIndex);
				downloadIndex = -1;
			}
		}
	}

	@Override
	public void onDownloadFailed(int errorCode) {
		// Only insufficient storage produces a message; other error codes are ignored here.
		if (errorCode == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
			String message = "컨텐츠 다운로드에 실패했습니다. " +
					"저장공간 확인 후 다시 시도해주세요.";
			CTAlert.showDialog(mContext, message);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Only results for REQUEST_PERMISSION are handled here.
			case PermissionManager.REQUEST_PERMISSION: {
				hasPermissionRequest = true;
				boolean isAccept = true;
				// Because it starts as true, isAccept simply equals the result of
				// isGrantedPermission.
				isAccept = isAccept && PermissionManager.isGrantedPermission(this, permissions);
				if (!isAccept) {
					PermissionManager.showDialog(this, "학습에 필요한 자막 파일 다운로드를 위한 '저장공간' 권한, 재생 중 통화 상태 확인을 위한 '전화' 권한이 필요합니다.", true);
				}
				break;
			}
		}
	}
}
