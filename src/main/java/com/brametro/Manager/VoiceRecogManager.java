package com.brametro.Manager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.brametro.Utils.CPreferences;
import com.brametro.Utils.DeviceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers for recorded speech: copying the recording, scoring recognition candidates, and
 * keeping an app version in preferences.
 */
public class VoiceRecogManager extends CPreferences {

  public  static final int    RESULT_RECORD     = 100;
  // RecordService에서 저장한 음성녹음 파일 저장 경로
  private static final String RECORDED_FILE_PATH       = Environment.getExternalStorageDirectory().getPath()+ File.separator+"RecordApp"+File.separator+"ctmyrecord.amr";
  /**
   * The pass threshold runs from MIN_BASE_SIMILARITY at MAX_BASE_LENGTH up to MAX_BASE_SIMILARITY
   * at MIN_BASE_LENGTH. See getMaxPassSimilarity.
   */
  private static final double MIN_BASE_SIMILARITY      = 0.50; // 문장 유사도 기준
  private static final int MIN_BASE_LENGTH        = 6;  // 문장 유사도 기준
  private static final double MAX_BASE_SIMILARITY      = 0.60; // 문장 유사도 기준
  private static final int MAX_BASE_LENGTH        = 20;  // 문장 유사도 기준
  public  static final String GOOGLE_APP_PACKAGE_NAME   = "com.google.android.googlequicksearchbox";
  public  static final String PREF_GOOGLE_APP_OLD_VERSION = "pref.googleOldVersion";
  public  static final int    CHART_LINE_PITCH_COLOR    = Color.parseColor("#3681c3");
  public  static final int    CHART_LINE_ENERGY_COLOR   = Color.parseColor("#d43134");

  //--------------------------------------------------------------------------------------------------------

  /**
   * Constructor
   *
   * @param context
   */
  public VoiceRecogManager(Context context) {
    super(context);

  }

  /**
   * 녹음 완료 후 인텐트를 통해 전달 받은 파일 정보를 이용하여 녹음된 파일을 저장 경로로 복사
   *
   * @return 저장된 파일 경로, 실패 시 null
   */
  public static String getRecordedFilePath(Context context, Uri uri) {

    String recordedFilePath = null;
    ContentResolver contentResolver = context.getContentResolver();
    FileOutputStream out = null;
    InputStream in;

    try {
      // The RecordApp directory is made when missing (only a plain recording made it before).
      // An earlier file at this path is overwritten.
      File outFile = new File(RECORDED_FILE_PATH);
      outFile.getParentFile().mkdirs();
      in = contentResolver.openInputStream(uri);
      out = new FileOutputStream(outFile);

      byte[] buf = new byte[1024];
      int len;

      // read returns -1 at end of stream, which ends the copy.
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }

      out.close();
      in.close();

      if (outFile.exists()) {
        recordedFilePath = RECORDED_FILE_PATH;
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }

    return recordedFilePath;
  }

  /**
   * 인식 결과 문자열과 인식 후보 문장들에 대한 유사도, 신뢰도로 점수 계산
   *
   * @param recogResultStr : recog된 결과를 저장
   * @param recogResultList : recog된 결과값을 후보별로 리스트로 저장
   * @param recogResultValue : recog 결과값에 대한 신뢰도를 저장
   * @return HashMap<String,String> resultMap
   */
  public static HashMap<String, String> getRecogResult(String recogResultStr, ArrayList<String> recogResultList, float[] recogResultValue) {

    // recogResultList must be non-empty and recogResultValue at least as long. An empty list
    // throws at baseSimilarity[maxSentIdx]. Only "score" goes into the map.
    HashMap<String, String> resultMap = new HashMap<>();
    double[] baseSimilarity = new double[recogResultList.size()];
    String score2;
    String resultStr = "";

    double finalScore = 0;
    double maxSimi = 0;
    int maxSentIdx = 0;
    int conf_flag = 0;
    // The sentence and each candidate have non-letters stripped before they are compared.
    String source = getFixedString(recogResultStr);
    for (int index = 0; index < recogResultList.size(); index++) {
      String target = getFixedString(recogResultList.get(index));
      // 문장 유사도 측정, 신뢰도 체크, 가장 높은 후보 index확인
      baseSimilarity[index] = getSimilarity(source, target);
      resultStr += "\n" + target + ", 문장 유사도: " + baseSimilarity[index] + ", 신뢰도: " + recogResultValue[index];
      // If any candidate has a positive confidence, the final score is weighted by the chosen
      // candidate's confidence, even when that one is zero.
      if (recogResultValue[index] > 0.0f) {
        conf_flag = 1;
      }
      // 지금까지의 최고 유사도보다 크다면
      if (baseSimilarity[index] > maxSimi) {
        // The strict comparison keeps the earliest candidate on ties. If every similarity is 0,
        // index 0 is chosen.
        maxSimi = baseSimilarity[index];
        maxSentIdx = index;
      }
    }

    // recog 신뢰도 계산
    if (baseSimilarity[maxSentIdx] < getMaxPassSimilarity(recogResultList.get(maxSentIdx).length())) {
      // Below the length-based threshold the score is 0 whatever the confidence. The threshold
      // uses the candidate's unstripped length.
      score2 = "step1] 문장 유사도 기준 미달. " + recogResultList.get(maxSentIdx) + ", 문장 유사도: " + baseSimilarity[maxSentIdx]
              + ", 신뢰도: " + recogResultValue[maxSentIdx];
      finalScore = 0;
    } else {
      if (conf_flag == 1) {
        finalScore = baseSimilarity[maxSentIdx] * recogResultValue[maxSentIdx];
      } else {
        finalScore = baseSimilarity[maxSentIdx];
      }
      score2 = "총 점수: " + finalScore + "\n" + recogResultList.get(maxSentIdx) + ", 문장 유사도: " + baseSimilarity[maxSentIdx]
              + ", 신뢰도: " + recogResultValue[maxSentIdx];
    }
    String result = score2 + "\n문장 유사도 통과 기준: " + getMaxPassSimilarity(recogResultList.get(maxSentIdx).length());

    // The detail strings are only logged and never reach the returned map.
    if(DeviceUtil.isDebugMode()) {
      Log.e("sora", "result: "+result);
      Log.e("sora", "result all: "+resultStr);
    }

    resultMap.put("score", String.valueOf(finalScore));
    return resultMap;
  }

  // 특수문자, 공백 제거
  private static String getFixedString(String src) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0, count = src.length(); i < count; i++) {
      if (Character.isLetter(src.charAt(i))) {
        sb.append(src.charAt(i));
      }
    }
    return String.valueOf(sb);
  }

  public static String getRecordedFilePath() {
    return RECORDED_FILE_PATH;
  }

  private static double getSimilarity(String s1, String s2) {
    // Similarity is (longer length - distance) / longer length, in 0..1. Example: "abcd" vs "abce"
    // gives distance 1 and (4 - 1) / 4 = 0.75.
    if (s1.length() < s2.length()) { // s1 > s2 should be true
      String swap = s1;
      s1 = s2;
      s2 = swap;
    }
    int bigLen = s1.length();

    if (bigLen == 0) {
      return 1.0; /* both strings are zero length */
    }
    return (double) (bigLen - editDistance(s1, s2)) / (double) bigLen;
  }

  // Levenshtein 거리 (한 줄 배열 사용)
  private static int editDistance(String s1, String s2) {
    // c holds the previous row. c[j-1] is written one column late, so the up value c[j] and the
    // diagonal c[j-1] are still from the previous row when read. lastValue is the current row's
    // left neighbour and starts at i.
    int c[] = new int[s2.length() + 1];
    int newValue;
    int lastValue;

    for (int i = 0; i <= s1.length(); i++) {
      lastValue = i;
      for (int j = 0; j <= s2.length(); j++) {
        if (i == 0) {
          c[j] = j;
        } else {
          if (j > 0) {
            newValue = c[j - 1];
            if (s1.charAt(i - 1) != s2.charAt(j - 1)) {
              newValue = Math.min(Math.min(newValue, lastValue), c[j]) + 1;
            }
            c[j - 1] = lastValue;
            lastValue = newValue;
          }
        }
      }
      if (i > 0) {
        // Stores the last column, which the lagging write never reaches.
        c[s2.length()] = lastValue;
      }
    }
    return c[s2.length()];
  }

  public static void setGoogleOldVersion(Context context, int version) {
    init(context);
    editor.putInt( PREF_GOOGLE_APP_OLD_VERSION, version);
    editor.commit();
  }

  public static int getGoogleOldVersion(Context context) {
    init(context);
    return pref.getInt(PREF_GOOGLE_APP_OLD_VERSION, -1);
  }

  public static boolean isGoogleAppLatestVersion(Context context) {
    int oldVersion = getGoogleOldVersion(context);
    int currVersion = DeviceUtil.getGoogleAppVersion(context, GOOGLE_APP_PACKAGE_NAME);
    // With nothing stored the old version reads -1, so any installed version of 0 or more counts
    // as newer.
    return (oldVersion < currVersion);
  }

  // 문장 길이에 따라 MIN~MAX 사이에서 통과 기준 유사도를 선형으로 결정
  private static double getMaxPassSimilarity(int fixedLength) {
    // Length is clamped to 6..20. Example: length 6 gives 0.60, length 13 gives 0.50 + 7 × (0.10 /
    // 14) = 0.55, and 20 or more gives 0.50. Shorter sentences need closer matches.
    int baseLen1 = fixedLength;
    if (fixedLength < MIN_BASE_LENGTH) {
      baseLen1 = MIN_BASE_LENGTH;
    }
    if (fixedLength > MAX_BASE_LENGTH) {
      baseLen1 = MAX_BASE_LENGTH;
    }
    return MIN_BASE_SIMILARITY + ((MAX_BASE_LENGTH - baseLen1) * ((MAX_BASE_SIMILARITY - MIN_BASE_SIMILARITY) / (MAX_BASE_LENGTH - MIN_BASE_LENGTH)));
  }

}
