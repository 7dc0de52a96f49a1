/*
 * Holds a page of Q&A entries with total and page counts. qaInfos is not preinitialized, so it is
 * null when the response carries no list.
 */
package com.brametro.Response;

import java.util.ArrayList;

public class ResQNAInfos {

    public class QAInfo {
        public int index;
        public int qaId;
        public String subject;
        public String courseTitle;
        public String chapterTitle;
        public String question;
        public String answer;
        public String questionDate;
        public String answerDate;
        public String answerState;
        public String answerStateMsg;
    }

    public int totalCnt;
    public ArrayList<QAInfo> qaInfos;
    public int pageCnt;

}
