/*
 * Shows a screen where the learner compares a reference recording with their own recording and
 * sees a letter grade. On API 29 and above, onCreate uses a layout without graphs and plays files
 * through CTAudioPlayer. Below that, it uses AudioPlayer with an AudioProcessor and draws both
 * recordings into LineGraph views. The file paths, score and translate flag come from the
 * launching Intent. Button clicks go through one listener that calls onPlay and toggles button
 * states, and either player's completion callback posts to handler, which resets the buttons.
 */
package com.brametro.Activities.StudyFragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

import com.androidquery.AQuery;
import com.brametro.Activities.CActionBarActivity;
import com.brametro.Manager.VoiceRecogManager;
import com.brametro.R;
import com.brametro.Utils.CTAudioPlayer;
import com.brametro.voicerecoglib.data.extractor.RecordedDataExtractor;
import com.brametro.voicerecoglib.graph.LineGraph;
import com.brametro.voicerecoglib.player.AudioPlayer;
import com.brametro.widget.CircularImageView;

import java.io.File;

public class ActivityRecordResult extends CActionBarActivity {
	private Context context;

	private AudioPlayer audioPlayer;
	/**
	 * Both paths come from Intent extras and may be null; onPlay checks for null or a missing file
	 * before any playback.
	 */
	private String refFilePath, userFilePath;
	private LineGraph refGraph, userGraph;
	/**
	 * onCreate creates exactly one of ctAudioPlayer and audioPlayer, depending on API level, and
	 * the other stays null. onPlay, stopAllAction and onDestroy branch on whichever is non-null,
	 * and refGraph and userGraph are only assigned on the older-API path.
	 */
	private CTAudioPlayer ctAudioPlayer = null;
	private Button btnPlayRef, btnPlayUser, btnVoiceRecog;
	private ImageView ivResultGrade, ivResultGuide;
	private TextView tvResultGradeNon;

	/**
	 * The grade images are shown only when this is true and a score extra is present.
	 */
	private boolean hasTranslate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags and requestWindowFeature come before setContentView, because Android
		// rejects requestWindowFeature once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			setContentView(R.layout.activity_record_result_for_high_version);
		} else {
			setContentView(R.layout.activity_record_result);
		}
		context = this;

		setDefaultCustomActionBar(true, CT_HOME_AS_UP_NULL, "원어민 음성과 나의 음성을 비교해 보세요.");

		//api 29 이상에서는 그래프 없이 CTAudioPlayer로 재생
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ctAudioPlayer = new CTAudioPlayer();
			ctAudioPlayer.setOnCompletionListner(playCompletionListener);
		} else{
			// The processor passed here is only used for its processingFinished callback, which
			// marks the end of playback.
			audioPlayer = new AudioPlayer(context, audioProcessor);
			refGraph = (LineGraph)findViewById(R.id.graph_ref);
			userGraph = (LineGraph)findViewById(R.id.graph_user);
		}

		ivResultGrade = (ImageView)findViewById(R.id.iv_result_grade);
		ivResultGuide = (ImageView)findViewById(R.id.iv_result_guide);
		tvResultGradeNon = (TextView)findViewById(R.id.tv_result_grade_non);

		btnPlayRef = (Button)findViewById(R.id.btn_record_result_play_ref);
		btnPlayUser = (Button)findViewById(R.id.btn_record_result_play_user);
		btnVoiceRecog = (Button)findViewById(R.id.btn_record_result_voice_recog);

		btnPlayRef.setOnClickListener(btnClickListener);
		btnPlayUser.setOnClickListener(btnClickListener);
		btnVoiceRecog.setOnClickListener(btnClickListener);

		final CircularImageView profileIV = (CircularImageView)findViewById(R.id.iv_recordresult_user_avatar);
		final ProgressBar profileProgress = (ProgressBar)findViewById(R.id.prog_avatar);
		profileProgress.setVisibility(View.GONE);
		AQuery aQuery = new AQuery(context);
		aQuery.id(profileIV).image(R.drawable.default_profile);

		Intent recordResultIntent = getIntent();
		if(recordResultIntent != null){
			refFilePath = recordResultIntent.getStringExtra("refFilePath");
			userFilePath = recordResultIntent.getStringExtra("userFilePath");
			String averageLevel = recordResultIntent.getStringExtra("score");
			hasTranslate = recordResultIntent.getBooleanExtra("hasTranslate", false);

			// Graphs are drawn only below API 29, because refGraph and userGraph are null
			// otherwise and drawRefGraph would dereference them.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				if(refFilePath != null) {

					drawRefGraph(refFilePath);
				}
				if(userFilePath != null) {
					drawUserGraph(userFilePath);
				}
			}

			// A missing score or a false hasTranslate hides both grade images and shows the
			// no-grade text instead.
			if(averageLevel != null && hasTranslate){
				ivResultGuide.setVisibility(View.VISIBLE);
				ivResultGrade.setVisibility(View.VISIBLE);
				tvResultGradeNon.setVisibility(View.GONE);
				setVoiceRecogResult(averageLevel);
			} else {
				ivResultGuide.setVisibility(View.GONE);
				ivResultGrade.setVisibility(View.GONE);
				tvResultGradeNon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the home-as-up arrow, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either player may still be running when the screen is destroyed, so whichever one exists
		// is stopped.
		if(audioPlayer!=null)
			audioPlayer.stop();
		if(ctAudioPlayer != null)
			ctAudioPlayer.playStop();
	}

	private void drawRefGraph(String filePath) {
		// Styling is applied only while the graph has no data yet, so repeated calls do not
		// reinitialize it.
		if (refGraph.getData() == null) {
			refGraph.initGraph();
			refGraph.setGraphLineColor(VoiceRecogManager.CHART_LINE_PITCH_COLOR, VoiceRecogManager.CHART_LINE_ENERGY_COLOR);
			refGraph.setGraphLineWidth(1.5f, 1.5f);
			refGraph.setGraphDescription("원어민");
		}

		// A new extractor is created and started on each call, with the file path and the graph it
		// targets.
		RecordedDataExtractor recordedFileDataExtractor = new RecordedDataExtractor(this, filePath, refGraph);
		recordedFileDataExtractor.start();
	}

	/**
	 * This mirrors drawRefGraph for the user's graph, differing only in the label.
	 */
	private void drawUserGraph(String filePath) {
		if (userGraph.getData() == null) {
			userGraph.initGraph();
			userGraph.setGraphLineColor(VoiceRecogManager.CHART_LINE_PITCH_COLOR, VoiceRecogManager.CHART_LINE_ENERGY_COLOR);
			userGraph.setGraphLineWidth(1.5f, 1.5f);
			userGraph.setGraphDescription("회원님");
		}

		RecordedDataExtractor recordedFileDataExtractor = new RecordedDataExtractor(this, filePath, userGraph);
		recordedFileDataExtractor.start();
	}

	private void setVoiceRecogResult(String averageLevel){
		// The extra is parsed as a fraction and scaled by 100, so "0.87" becomes 87.0 and lands in
		// the >= 80 branch. A non-numeric string throws NumberFormatException here.
		double score = Double.parseDouble(averageLevel)*100;

		int resultMarkId = 0;
		int resultGuideId = 0;

		// The thresholds are checked in descending order, and the first match wins with inclusive
		// lower bounds. For example, exactly 90 gives A, 19.9 falls through to F, and so does any
		// negative value.
		if(score >= 95){
			resultMarkId = R.drawable.recordresult_mark_aplus;
			resultGuideId = R.drawable.recordresult_guide_aplus;
		} else if (score >= 90) {
			resultMarkId = R.drawable.recordresult_mark_a;
			resultGuideId = R.drawable.recordresult_guide_a;
		} else if (score >= 80) {
			resultMarkId = R.drawable.recordresult_mark_bplus;
			resultGuideId = R.drawable.recordresult_guide_bplus;
		} else if (score >= 70) {
			resultMarkId = R.drawable.recordresult_mark_b;
			resultGuideId = R.drawable.recordresult_guide_b;
		} else if (score >= 55) {
			resultMarkId = R.drawable.recordresult_mark_cplus;
			resultGuideId = R.drawable.recordresult_guide_cplus;
		} else if (score >= 45) {
			resultMarkId = R.drawable.recordresult_mark_c;
			resultGuideId = R.drawable.recordresult_guide_c;
		} else if (score >= 30) {
			resultMarkId = R.drawable.recordresult_mark_dplus;
			resultGuideId = R.drawable.recordresult_guide_dplus;
		} else if (score >= 20) {
			resultMarkId = R.drawable.recordresult_mark_d;
			resultGuideId = R.drawable.recordresult_guide_d;
		} else {
			resultMarkId = R.drawable.recordresult_mark_f;
			resultGuideId = R.drawable.recordresult_guide_f;
		}

		ivResultGrade.setImageResource(resultMarkId);
		ivResultGuide.setImageResource(resultGuideId);
	}

	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each play button acts as a toggle, with selected meaning it is playing. While one
			// plays, the other two buttons are disabled.
			switch (v.getId()) {
				case R.id.btn_record_result_play_ref: {
					if(btnPlayRef.isSelected()){
						stopAllAction();
						btnPlayRef.setSelected(false);
						btnPlayUser.setEnabled(true);
						btnVoiceRecog.setEnabled(true);
					}else {
						// The reference plays at gain 1.0 and the user recording at 5.0. The gain
						// is only passed on the AudioPlayer path, and the CTAudioPlayer path does
						// not use it.
						if (onPlay(refFilePath, 1.0)) {
							btnPlayRef.setSelected(true);
							btnPlayUser.setEnabled(false);
							btnVoiceRecog.setEnabled(false);
						}
					}
				}
				break;

				case R.id.btn_record_result_play_user: {
					if(btnPlayUser.isSelected()){
						stopAllAction();
						btnPlayUser.setSelected(false);
						btnPlayRef.setEnabled(true);
						btnVoiceRecog.setEnabled(true);
					} else {
						if (onPlay(userFilePath, 5.0)) {
							btnPlayUser.setSelected(true);
							btnPlayRef.setEnabled(false);
							btnVoiceRecog.setEnabled(false);
						}
					}
				}
				break;

				case R.id.btn_record_result_voice_recog: {
					// The result code 100 signals to the caller that voice recognition was chosen.
					setResult(100);
					finish();
				}
				break;
			}
		}
	};

	public boolean onPlay(String filePath, double gain) {
		// Returning false on a missing file leaves the button states unchanged in the click
		// listener.
		if (filePath == null || !new File(filePath).exists()) {
			Toast.makeText(this, R.string.recording_file_not_exist, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (audioPlayer != null) {
			if (filePath != null) {
				// Any current playback is stopped first, so that a new play does not overlap it.
				audioPlayer.stop();
				audioPlayer.play(filePath, gain);
			}
		} else if (ctAudioPlayer != null) {
			// On API 29 and above, playback is likewise stopped before the new file is loaded.
			ctAudioPlayer.playStop();
			ctAudioPlayer.playerLoad(filePath);
		}

		return true;
	}

	private void stopAllAction(){
		if(audioPlayer!=null)
			audioPlayer.stop();
		if(ctAudioPlayer != null)
			ctAudioPlayer.playStop();
	}

	AudioProcessor audioProcessor = new AudioProcessor() {
		@Override
		public boolean process(AudioEvent audioEvent) {
			// Audio buffers are not inspected here; only the end-of-processing callback matters.
			return false;
		}

		@Override
		public void processingFinished() {
			// This callback may run off the UI thread, so it posts to handler instead of touching
			// the buttons directly.
			handler.sendEmptyMessage(0);
		}
	};

	CTAudioPlayer.OnCTCompletionListener playCompletionListener = new CTAudioPlayer.OnCTCompletionListener() {
		@Override
		public void onCTCompletion(MediaPlayer mp) {
			// The completion of CTAudioPlayer playback shares the same reset path as the
			// AudioPlayer processor.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * The handler is created with the activity, so it runs on the main thread. It ignores the
	 * message content and always resets all three buttons to unselected and enabled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			btnPlayRef.setSelected(false);
			btnPlayUser.setSelected(false);
			btnVoiceRecog.setSelected(false);

			btnPlayRef.setEnabled(true);
			btnPlayUser.setEnabled(true);
			btnVoiceRecog.setEnabled(true);

		}
	};
}
