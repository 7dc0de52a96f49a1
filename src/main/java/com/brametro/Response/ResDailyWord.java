/*
 * Word-of-the-day response holding a level, a word count, a display date and time decoded on read,
 * and words that reuse the lecture detail Word type.
 */
package com.brametro.Response;

import com.brametro.Utils.CURLDecoder;

import java.util.ArrayList;

public class ResDailyWord {
    private int level;
    private int wordCnt;
    private String viewDate;
    private String viewTime;
    private ArrayList<ResLectureDetail.Word> words;

    public int getLevel() {
        return level;
    }

    public String getViewDate() {
        return CURLDecoder.decode(viewDate, CURLDecoder.CHARSET_UTF8);
    }

    public String getViewTime() {
        return CURLDecoder.decode(viewTime, CURLDecoder.CHARSET_UTF8);
    }

    /**
     * Returns the internal list itself, not a copy, so changes a caller makes to it alter this
     * response.
     */
    public ArrayList<ResLectureDetail.Word> getWords() {
        return words;
    }

    public int getWordCnt() {
        return wordCnt;
    }
}
