/*
 * Wraps one MediaPlayer at a time for local or streamed audio. Each onLoad releases any earlier
 * player and builds a new one: raw resources are prepared synchronously, while asset, file or URL
 * sources are prepared asynchronously. The public isError flag gates the playback, volume and
 * query methods, so they do nothing or return defaults unless a load has succeeded. Listeners are
 * attached to the player only during onLoad, so set them first. The usual order is to set
 * listeners, call onLoad, call onPlay, then call onStop or onRelease.
 */
package com.brametro.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 说明：基于MediaPlayer的音频播放封装，有些功能需要回调接口支持
 * 
 */
public class SoundLib {
	private final String TAG = "SoundLib.class";

	private Context context = null;

	/**
	 * Owned only by this object; it is replaced on each load and set to null by onRelease.
	 */
	private MediaPlayer mediaPlayer = null;
	
	/**
	 * Starts true, so every call except loading, onRelease and callSoundPlayer does nothing until a
	 * load succeeds; onStop and onRelease set it again.
	 */
	public boolean isError = true;

	/**
	 * 说明：用context上下文初始化，用于访问资源文件和assets
	 * 
	 * @param context
	 */
	public SoundLib(Context context) {
		this.context = context;
	}

	/**
	 * 说明：加载本地资源音频文件的调用接口
	 * 
	 * @param id
	 */
	public void onLoad(int id) {
		// Releases the previous player, also one whose load failed.
		onRelease();
		// Set before the try so that any exception below leaves the object inert.
		isError = true;
		try {
			// Not MediaPlayer.create, whose player comes back already prepared.
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);
			mediaPlayer = new MediaPlayer();
			// A raw resource's descriptor points into the packaged file, so the offset and length
			// select just this entry.
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The listener is read now, so a later setOnCompletionListener call has no effect
			// until the next load.
			mediaPlayer.setOnCompletionListener(mPlayerListener);
			// Blocks until ready, so isError is cleared only once the player can start.
			mediaPlayer.prepare();
			isError = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.d(TAG, "onLoad(id) -->  " + e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.d(TAG, "onLoad(id) -->  " + e.getMessage());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "onLoad(id) -->  " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "onLoad(id) -->  " + e.getMessage());
		}
	}

	/**
	 * Used only by the String overload of onLoad, because the raw resource load prepares
	 * synchronously.
	 */
	private MediaPlayer.OnPreparedListener onPreparedListener = null;
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	private MediaPlayer.OnCompletionListener mPlayerListener = null;
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener mPlayerListener) {
		this.mPlayerListener = mPlayerListener;
	}
	
	/**
	 * 说明：MediaPlayer - load的调用接口，用于在线播放url音频文件的加载
	 * 
	 * @param url
	 * @param isAssetUrl
	 *            ，true：外部应用文件系统的assets的文件访问；false：sd卡上面的文件访问（或者有使用权限的文件访问）
	 */
	public void onLoad(String url, boolean isAssetUrl) {
		onRelease();
		isError = true;
		try {
			mediaPlayer = new MediaPlayer();
			// When true, url is a path inside the app's assets; otherwise it is given to the
			// player as a file path or URL.
			if (isAssetUrl) {
				AssetFileDescriptor afd = context.getAssets().openFd(url);
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				mediaPlayer.setDataSource(url);
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(onPreparedListener);
			mediaPlayer.setOnCompletionListener(mPlayerListener);
			// Returns at once, and onPreparedListener reports when preparation finishes; isError
			// is cleared as soon as the call is accepted.
			mediaPlayer.prepareAsync();
			isError = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.d(TAG, "onLoad(url) -->  " + e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.d(TAG, "onLoad(url) -->  " + e.getMessage());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d(TAG, "onLoad(url) -->  " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "onLoad(url) -->  " + e.getMessage());
		}
	}

	/**
	 * 说明：播放的调用接口
	 * 
	 * @param isLooping
	 */
	public void onPlay(boolean isLooping) {
		// Acts as a toggle: it pauses a playing player, otherwise applies isLooping and starts or
		// resumes playback.
		if (isError) {
			return;
		} else {
			if (mediaPlayer != null) {
				if (isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.setLooping(isLooping);
					mediaPlayer.start();
				}
			}
		}
	}

	/**
	 * 说明：停止播放的调用接口
	 */
	public void onStop() {
		if (isError) {
			return;
		} else {
			if (mediaPlayer != null) {
				// Clearing the listeners first means the caller gets no callbacks from this player
				// after the stop.
				mediaPlayer.setOnPreparedListener(null);
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.stop();
				// A stopped player can't start again; it plays again after the next load.
				isError = true;
			}
		}
	}

	/**
	 * 说明：释放资源的调用接口
	 */
	public void onRelease() {
		if (mediaPlayer == null) {
			return;
		} else {
			// Frees the native player; nulling the field makes repeated onRelease calls do
			// nothing.
			mediaPlayer.release();
			mediaPlayer = null;
			isError = true;
		}
	}

	/**
	 * 说明：音量控制调用接口，左右声道同时调节
	 * 
	 * @param num
	 *            范围为0~1
	 */
	public void setVolume(int num) {
		if (isError) {
			return;
		} else {
			if (mediaPlayer != null) {
				// num is widened to float for both channels; on the 0-to-1 scale, 0 mutes and 1
				// plays at full volume.
				mediaPlayer.setVolume(num, num);
			}
		}
	}

	/**
	 * 说明：循环播放本地资源文件的调用接口
	 * 
	 * @param isLooping
	 */
	public void setRepeat(boolean isLooping) {
		if (isError) {
			return;
		} else {
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(isLooping);
			}
		}
	}

	/**
	 * 说明：是否在播放的调用接口
	 * 
	 * @return
	 */
	public boolean isPlaying() {
		if (isError) {
			return false;
		} else {
			if (mediaPlayer != null) {
				return mediaPlayer.isPlaying();
			}
		}
		return false;
	}

	/**
	 * 说明：获取总时长的调用接口
	 * 
	 * @return
	 */
	public int getEndTime() {
		if (isError) {
			return -1;
		} else {
			if (mediaPlayer != null) {
				// Milliseconds; the -1 returns separate "nothing loaded" from a real value of 0.
				return mediaPlayer.getDuration();
			}
		}
		return -1;
	}

	/**
	 * 说明：获取当前播放时长的调用接口
	 * 
	 * @return
	 */
	public int getCurTime() {
		if (isError) {
			return -1;
		} else {
			if (mediaPlayer != null) {
				return mediaPlayer.getCurrentPosition();
			}
		}
		return -1;
	}

	/**
	 * 说明：调用系统播放器对网络音频文件进行播放的调用接口
	 * 
	 * @param url
	 */
	public void callSoundPlayer(String url) {
		// Independent of mediaPlayer and isError; it hands the URL to whichever installed app
		// handles audio.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "audio/*");
		context.startActivity(intent);
	}
}
