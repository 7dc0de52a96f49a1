/*
 * Earlier daily words with a display date and time decoded on read. Each word is a lecture detail
 * Word with an extra private level.
 */
package com.brametro.Response;

import com.brametro.Utils.CURLDecoder;

import java.util.ArrayList;

public class ResDailyWordPrev {
    public int version;
    private String viewDate;
    private String viewTime;
    private int wordCnt;
    private ArrayList<PrevWord> words;

    public String getViewDate() {
        return CURLDecoder.decode(viewDate, CURLDecoder.CHARSET_UTF8);
    }

    public String getViewTime() {
        return CURLDecoder.decode(viewTime, CURLDecoder.CHARSET_UTF8);
    }

    public ArrayList<PrevWord> getWords() {
        return words;
    }

    public int getWordCnt() {
        return wordCnt;
    }

    /**
     * Copies the first wordCnt entries into a new list. For example, wordCnt 3 with five words
     * gives the first three. If wordCnt is larger than the list, get throws
     * IndexOutOfBoundsException. With wordCnt 0 it returns an empty list, even when words is null.
     */
    public ArrayList<PrevWord> getWordList() {
        ArrayList<PrevWord> list = new ArrayList<PrevWord>();
        for (int i = 0; i < getWordCnt(); i++) {
            list.add(getWords().get(i));
        }
        return list;
    }

    /**
     * PrevWord is a non-static inner subclass of Word that adds only a private level field.
     */
    public class PrevWord extends ResLectureDetail.Word {
        private int level;
    }
}
