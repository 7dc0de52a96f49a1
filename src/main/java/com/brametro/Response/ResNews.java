/*
 * Holds a news (notice) list response: a version, an entry count, the list of NewsInfo entries and
 * a first/last month range. The news list starts empty, so callers can iterate it even when no
 * entries are filled in.
 */
package com.brametro.Response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResNews implements Serializable {

    public class NewsInfo implements Serializable {
        private int index;
        /**
         * Gson reads the JSON key newsId into newsID. The private fields have only getters, so
         * they are set only by deserialization.
         */
        @SerializedName("newsId")
        private String newsID;
        private String title;
        private String viewDate;

        public int getIndex() {
            return index;
        }

        public String getNewsID() {
            return newsID;
        }

        public String getTitle() {
            return title;
        }

        public String getViewDate() {
            return viewDate;
        }
    }

    public class YearMonth {
        public String firstMonth;
        public String lastMonth;
    }

    public int version; //공지사항 version
    public int newsCnt; //공지사항 갯수

    public ArrayList<NewsInfo> news;

    public YearMonth yearMonth;

    public ResNews() {
        news = new ArrayList<>();
    }
}
