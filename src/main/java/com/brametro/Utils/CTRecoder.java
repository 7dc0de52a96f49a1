/*
 * Records microphone audio into an MPEG-4 file under a directory on external storage, created
 * through FileLib.makeNewDir. startRecord stops any earlier recorder before making a new one, and
 * stopRecord or pause release it and leave recorder null. The static deleteFile removes a
 * recording by the same path rules.
 */
package com.brametro.Utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class CTRecoder {
	
	private String file;
	MediaRecorder recorder;
	private String TAG = "CTRecoder";

	/**
	 * The output file is the created directory for path plus fileName. A null or empty fileName
	 * leaves file null.
	 */
	public CTRecoder(String path, String fileName)
	{
		file = null;
		if (fileName == null || fileName.equals(""))
			return;
		fileName = FileLib.makeNewDir(path) + fileName;
		file = fileName;
	}

	public void startRecord()
	{
	    if (recorder != null) {
	        // Starting again while recording finishes the previous session first, releasing that
	        // recorder.
	        stopRecord();
	    }
	    
	    recorder = new MediaRecorder();
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
	    recorder.setOutputFile(file);
	    try {
	        recorder.prepare();
	        recorder.start();
	    } catch (Exception e) {
	        Log.e("AudioRecorder", "Exception : ", e);
	        recorder.release();
	        recorder = null;
	    }
	}
	public void stopRecord()
	{
		if(recorder == null)
			return;
		try
		{
			// stop can throw, for instance right after start before any data is written; the
			// recorder is still released below.
			recorder.stop();
		}
		catch(Exception e)
		{
			Log.e(TAG, "recoder: "+e.toString());
		}
		recorder.release();
	    recorder = null;
	}
	public static void deleteFile(String path, String file)
	{
		if (file == null || file.equals(""))
			return;
		
		// Any ".mp4" is stripped and then appended once, so "a.mp4" and "a" both delete
		// "<dir>/a.mp4".
		path = FileLib.makeNewDir(path) + file.replace(".mp4", "");

		new File(path + ".mp4").delete();
	}
	
	/**
	 * Releases without calling stop, unlike stopRecord.
	 */
	public void pause() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
