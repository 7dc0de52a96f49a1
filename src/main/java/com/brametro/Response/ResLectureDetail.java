/*
 * Full detail of one lecture: identifying strings, a permit flag and one block per study kind
 * (video with ebook pages and captions, recording, talk, sound script, word and word test). Gson
 * leaves a block null when its key is absent. The course name, course ID and lecture index are
 * stored encoded and decoded with UTF-8 on each getter call. Word chooses texts from its sentence
 * list: getChinese takes the first language sentence whose nationalCode equals the learner's
 * education nation code, getTranslate takes the first one whose code differs, and getPinyin takes
 * the first pinyin sentence.
 */
package com.brametro.Response;

import android.content.Context;

import com.brametro.Utils.CURLDecoder;
import com.brametro.Utils.CommonUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResLectureDetail {

    public String courseID;
    public String courseName;
    public String lectureName;
    public String lectureuniNum;
    public String lectureIndex;
    /**
     * Starts false, so a response without this key leaves the lecture unpermitted.
     */
    public boolean permit = false;

    public VodStudy vodStudy;
    public RecordStudy recordStudy;
    public TalkStudy talkStudy;
    public SoundStudy soundStudy;
    public WordStudy wordStudy;
    public WordTestStudy wordTestStudy;

    @Override
    public String toString() {
        // The output leaves out courseID, courseName, lectureName, lectureIndex and permit.
        return "ResLectureDetail{" +
                "lectureuniNum='" + lectureuniNum + '\'' +
                ", vodStudy=" + vodStudy +
                ", recordStudy=" + recordStudy +
                ", talkStudy=" + talkStudy +
                ", soundStudy=" + soundStudy +
                ", wordStudy=" + wordStudy +
                ", wordTestStudy=" + wordTestStudy +
                '}';
    }

    /**
     * Decodes the raw field with UTF-8 on every call; the public field itself stays encoded.
     */
    public String getLectureIndex() {
        return CURLDecoder.decode(lectureIndex, CURLDecoder.CHARSET_UTF8);
    }

    public String getCourseName() {
        return CURLDecoder.decode(courseName, CURLDecoder.CHARSET_UTF8);
    }

    public String getCourseID() {
        return CURLDecoder.decode(courseID, CURLDecoder.CHARSET_UTF8);
    }

    /**
     * Vod, Pdf, Caption, Talk, SoundScript and the study blocks other than RecordStudy are
     * non-static inner classes, so code outside must create them through an enclosing
     * ResLectureDetail.
     */
    public class Vod {
        public String url;
        public int captionCnt;
        public ArrayList<Caption> captiones;
        public long updateDate;
    }

    public class Pdf {
        public int index;
        public Vod vod;
        public String imgUrl;
    }

    /**
     * Word is static, which lets ResDailyWord and ResDailyWordPrev reuse it; updateDate is private
     * and has no accessor here.
     */
    public static class Word {

        public int index;
        public int wordNo;
        public String chn;
        public String kor;
        public int dictId;
        public String pinyin;
        public int sentenceCnt;
        public String wordMP3Url;
        public ArrayList<Sentence> sentences;
        private String updateDate;

        public void setIndex(int index) {
            this.index = index;
        }

        public void setWordNo(int wordNo) {
            this.wordNo = wordNo;
        }

        public void setWordMP3Url(String wordMP3Url) {
            this.wordMP3Url = wordMP3Url;
        }

        public void setSentences(ArrayList<Sentence> sentences) {
            this.sentences = sentences;
        }

        public void setSentenceCnt(int sentenceCnt) {
            this.sentenceCnt = sentenceCnt;
        }

        /**
         * Scans sentences in order and returns the decoded text of the first TYPE_LANGUGE sentence
         * whose nationalCode equals CommonUtil's education nation code, or null if none matches.
         * Each text is decoded before its type is checked. A null sentences list throws
         * NullPointerException, and so does a null nationalCode on a language sentence. Example:
         * with [pinyin, KOR language, CHN language] and code CHN, it returns the third sentence's
         * text.
         */
        public String getChinese(Context c) {
            Sentence sentence = null;
            for (int i = 0; i < sentences.size(); i++) {
                sentence = sentences.get(i);
                int type = sentence.type;  // 0 : 발음, 언어, 1: 핀인
                String nationalCode = sentence.nationalCode; // KOR, CHN, ENG
                String text = CURLDecoder.decode(sentence.text, CURLDecoder.CHARSET_UTF8);
                if (type == Sentence.TYPE_LANGUGE &&
                        nationalCode.equals(CommonUtil.getEducationNationCode(c)))
                    return text;
            }
            return null;
        }

        /**
         * Works like getChinese but takes the first language sentence whose nationalCode differs
         * from the education nation code. With [CHN, KOR, ENG] and code CHN it returns the KOR
         * text, so list order decides which translation wins.
         */
        public String getTranslate(Context c) {
            Sentence sentence = null;
            for (int i = 0; i < sentences.size(); i++) {
                sentence = sentences.get(i);
                int type = sentence.type;
                String nationalCode = sentence.nationalCode;
                String text = CURLDecoder.decode(sentence.text, CURLDecoder.CHARSET_UTF8);
                if (type == Sentence.TYPE_LANGUGE &&
                        !nationalCode.equals(CommonUtil.getEducationNationCode(c)))
                    return text;
            }
            return null;
        }

        /**
         * Returns the decoded text of the first TYPE_PINYIN sentence, whatever its nationalCode,
         * or null if the list has none.
         */
        public String getPinyin(Context c) {
            Sentence sentence = null;
            for (int i = 0; i < sentences.size(); i++) {
                sentence = sentences.get(i);
                int type = sentence.type;
                String nationalCode = sentence.nationalCode;
                String text = CURLDecoder.decode(sentence.text, CURLDecoder.CHARSET_UTF8);
                if (type == Sentence.TYPE_PINYIN) {
                    return text;
                }
            }

            return null;
        }
    }

    /**
     * Serializable because the Serializable Record holds a list of Sentence. Its type value 0 or 1
     * decides which Word lookup picks it up.
     */
    public static class Sentence implements Serializable {
        private static final long serialVersionUID = -2808627367670280812L;
        public static final int TYPE_LANGUGE = 0;
        public static final int TYPE_PINYIN = 1;

        public int index;
        public String nationalCode; // KOR,CHN,ENG
        public int type; // <!--0 : 국어  $ 1 : 핀인-->
        public String text;

    }

    /**
     * Adds no members of its own; all its fields come from ResWordTest.
     */
    public class WordTestStudy extends ResWordTest {
    }

    public class WordStudy {
        public int wordCnt;
        public int useFlag;
        public String tab;
        public ArrayList<Word> words;
    }

    public class SoundScript {//  Script
        public static final String TYPE_HD = "HD";
        public static final String TYPE_INTERVIEW = "interview";
        /**
         * TYPE_DEFALUT has the same value as TYPE_INTERVIEW, so the default script type is
         * interview.
         */
        public static final String TYPE_DEFALUT = "interview";

        public int index;
        public String scriptType;
        public String scriptFileName;
        public String scriptUrl;
        public String soundMP3Url;
        public long updateDate;
        public String scriptPath;
        public long downloadID;
    }

    public class SoundStudy {
        public int useFlag;
        public String tab;
        public int soundCnt;
        /**
         * Gson fills soundScripts from the JSON key sounds.
         */
        @SerializedName("sounds")
        public ArrayList<SoundScript> soundScripts;
        public String curScriptType = SoundScript.TYPE_DEFALUT; // HD or interview
    }

    public class Talk {
        /**
         * orderType is compared with these one-letter strings, so the case of the letter must
         * match.
         */
        public static final String TALK_ORDER_TYPE_TOP = "T";
        public static final String TALK_ORDER_TYPE_LEFT = "L";
        public static final String TALK_ORDER_TYPE_RIGHT = "R";
        public static final String TALK_ORDER_TYPE_MIDDLE = "M";
        public static final String TALK_ORDER_TYPE_BOTTOM = "B";

        public int index;
        public int sentenceCnt;
        public String nativeMP3Url;
        public String orderType; // <!--T : 30줄  $ L : left정렬 $ R : right정렬 $ M : middle정렬 $ B : Bottom 정렬-->

        public ArrayList<Sentence> sentences;

        /**
         * These two flags are mutable state kept on each Talk next to its parsed fields.
         */
        public boolean isPlaySelected;
        public boolean isAnwserSelected;

    }

    public class TalkStudy {
        public int useFlag;
        public String tab;
        public int talkCnt;
        public ArrayList<Talk> talks;
    }

    /**
     * Static and Serializable with a fixed serialVersionUID, so records written earlier stay
     * readable while the field layout stays compatible.
     */
    public static class Record implements Serializable {
        public static final long serialVersionUID = 3566557337116985163L;
        public int index;
        public int sentenceCnt;
        public String nativeMP3Url;
        public ArrayList<Sentence> sentences;

        private String isAnalysis;

        public boolean getIsAnalysis() {
            // True only when isAnalysis is exactly "Y"; a record without that key has null there,
            // and this call throws NullPointerException.
            return isAnalysis.equals("Y");
        }
    }

    public static class RecordStudy {
        public int useFlag;
        public String tab;
        public int recordCnt;
        public ArrayList<Record> records;
    }


    public class Caption {
        public static final int CAPTION_TYPE_DEFAULT = 1;   // 예전 버전 다시보기
        public static final int CAPTION_TYPE_MULTI = 2;     // 신버전 다시보기

        public int index;
        public String url;
        public String fileName;
        public long updateDate;
        public int type;
        public String nationalCode; // KOR,CHN,ENG
        public String srtservicekey;
        // for download
        public long downloadID;
    }

    public class VodStudy {
        public int useFlag;
        public String tab;
        public int pdfCnt;
        /**
         * Gson fills pdfes from the JSON key ebooks.
         */
        @SerializedName("ebooks")
        public ArrayList<Pdf> pdfes;
        public Vod video;
    }

    /********************************************************************************************/

    public class QuestionStudy {
        /**
         * This permit flag is separate from the permit field on the enclosing ResLectureDetail.
         */
        public boolean permit;
    }
}
