package com.brametro.Utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class STRParser {

	private final static String TAG = "CSTRParser";

	//SRT subtitle type
	public enum SRT_TYPE {
		SRT_VOD_CAPTION, // subtitle format for video
		SRT_SCRIPTS // subtitle format for lyrics
	}

	public static class SubtitleObj {
		// index of the subtitle
		public int index;
		// the start time of subtitle
		public long startTime;
		// the end time of subtitle
		public long endTime;
		// the Chinese subtitle
		public String subtitleCN;
		// the Pin Yin of subtitle
		public String subtitlePY;
		// the Korean subtitle
		public String subtitleKR;
	}

	/**
	 * parse SRT subtitle
	 * 歌词模式下，解析需要为 中，拼音，韩
	 * 视频模式下，解析需要为 中，韩
	 * 
	 * @param path SRT file path
	 * @param type type of SRT file
	 * @return null: an error occurred   other: SRT List
	 */
	public static ArrayList<SubtitleObj> parseSRT(String path, SRT_TYPE type) {
		// Replaced by a list sized to the block count once the file is read; a null or empty path
		// returns null instead of an empty list.
		ArrayList<SubtitleObj> subtitleObjs = new ArrayList<SubtitleObj>();

		if (path == null || path.equals("")) {
			return null;
		}
		FileInputStream fis = null;
		try {
			File file = new File(path);
			fis = new FileInputStream(file);
			StringBuffer sb = new StringBuffer();
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String str = null;
			while ((str = br.readLine()) != null) {
				sb.append(str);
				sb.append('\r');
				sb.append('\n');
			}
			br.close();
			String temp = sb.toString();//整个字符串.
			String[] array = temp.split("\r\n\r\n");
			subtitleObjs = new ArrayList<SubtitleObj>(array.length);

			for (int i = 0; i < array.length; i++) {
				String[] lines = array[i].split(System.getProperty("line.separator"));
				int timeIndex=0;
				// With more than 4 lines, the time line is read from index 2 and the texts from
				// index 3 on.
				if(type == SRT_TYPE.SRT_VOD_CAPTION && lines.length > 4){
					timeIndex = 1;
				}// 视频模式下多于4行时，时间在第二行
				// Blocks with fewer than 3 lines are dropped without an entry.
				if(lines.length >= 3)
				{
					String times[] = lines[1 + timeIndex].split(" --> ");
					long startTime = timeFromString(times[0]);
					long endTime = timeFromString(times[1]);
					SubtitleObj subObj = new SubtitleObj();
					// This is the block's position in the file, not the SRT number, so dropped
					// blocks leave gaps.
					subObj.index = i;
					subObj.startTime = startTime;
					subObj.endTime = endTime;

					//根据模式不同，取出中，(拼音,) 韩
					switch (type) {
						case SRT_VOD_CAPTION:
							// A video block with exactly 3 lines throws here and the outer catch
							// makes the whole parse return null.
							subObj.subtitleCN = lines[2 + timeIndex];
							subObj.subtitleKR = lines[3 + timeIndex];
							break;
						case SRT_SCRIPTS:
							// A missing line leaves that field null, and the entry is still added.
							try {
								subObj.subtitleCN = lines[2 + timeIndex];
								subObj.subtitlePY = lines[3 + timeIndex];
								subObj.subtitleKR = lines[4 + timeIndex];
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
					}
					subtitleObjs.add(subObj);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "parseSRT Exception: " + e.getMessage());
			e.getStackTrace();
			// Any failure, including a time line without " --> ", discards all entries parsed so
			// far.
			return null;
		} finally {
			// Runs even when reading fails, so the file stream is always closed.
			closeStreams(fis);
		}
		return subtitleObjs;
	}

	private static void closeStreams(Closeable... streams) {
		if (streams != null) {
			for (Closeable closeable : streams) {
				if (closeable != null) {
					try {
						closeable.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Expects "hh:mm:ss,mmm"; any part that is missing or not a number gives 0.
	 */
	private static long timeFromString(String time) {
		try {
			String[] left = time.split(":");
			float hour = Float.parseFloat(left[0]);
			float minute = Float.parseFloat(left[1]);
			// "ss,mmm" -> milliseconds
			float second = Float.parseFloat(left[2].replace(",", ""));
			// "00:01:05,250" gives 60 * 1 * 1000 + 5250 = 65250 ms.
			return (long) (3600 * hour * 1000 + 60 * minute * 1000 + second);
		} catch (Exception e) {
			Log.e(TAG, "timeFromString - Exception: " + e.getMessage());
		}
		return 0;
	}
}
