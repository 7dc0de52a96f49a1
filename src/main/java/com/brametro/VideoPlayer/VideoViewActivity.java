package com.brametro.VideoPlayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.brametro.R;

/**
 * A simpler player that uses a VideoView with the stock MediaController.
 */
public class VideoViewActivity extends Activity {	

	ProgressBar procVideo;
	VideoView video;
	MediaController mc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoviewer);
		
		initPlayer();
	}
	
	public void initPlayer(){
		String url = getIntent().getStringExtra("url") ;
		
		// When the activity is launched with a data URI, its "link" query parameter replaces the
		// "url" extra. With no URL either way there is nothing to play, and the screen closes.
		Uri videoUri = getIntent().getData();
		if (videoUri != null) {
			url = videoUri.getQueryParameter("link");
			
		}
		if (url == null) {
			finish();
			return;
		}
		
		procVideo = (ProgressBar) findViewById(R.id.proc_video);
		video = (VideoView) findViewById(R.id.videoview);
		
		video.setVideoURI(Uri.parse(url));
		mc = new MediaController(this);
		video.setMediaController(mc);
		
		video.setOnPreparedListener(preparedListener);
	}
	
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		// The progress bar stays up until preparation finishes, and playback starts only then.
		public void onPrepared(MediaPlayer m) {
			procVideo.setVisibility(View.GONE);
			video.start();
		}
	};
	

}
