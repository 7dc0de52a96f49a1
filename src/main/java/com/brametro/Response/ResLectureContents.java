/*
 * Lecture list for one course, with the course itself and the finished and total lecture counts.
 * Each lecture lists its studies, and a study's studyType string is matched against the
 * LECTURE_STUDYTYPE constants to tell which kind of study it is.
 */
package com.brametro.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class ResLectureContents {

    /**
     * These are the exact strings matched against Study.studyType, so a constant only matches when
     * it is spelled exactly as the response sends it, as "apeech_analysis" is here.
     */
    public static final String LECTURE_STUDYTYPE_VIDEO = "ebook_video";
    public static final String LECTURE_STUDYTYPE_VIDEO_ONLY = "video";
    public static final String LECTURE_STUDYTYPE_RECORD = "record";
    public static final String LECTURE_STUDYTYPE_TALK = "talk";
    public static final String LECTURE_STUDYTYPE_LISTEN = "sound";
    public static final String LECTURE_STUDYTYPE_QUESTION = "question";
    public static final String LECTURE_STUDYTYPE_WORD = "word";
    public static final String LECTURE_STUDYTYPE_WORD_TEST = "word_test";
    public static final String LECTURE_STUDYTYPE_APEECH_ANALYSIS = "apeech_analysis";

    // 강좌
    public ResBrametroContents.CourseCate.CourseCateSub.Course course;
    
    /**
     * finishCnt and lectureCnt are taken as sent and are not recomputed from the lectures list.
     */
    public int finishCnt;
    public int lectureCnt;
    public ArrayList<Lecture> lectures = new ArrayList<Lecture>();

    /**
     * Static and Serializable, and ResLectureProgress.Course.Lecture extends it. Study is a
     * non-static inner class, so serializing a Study also writes its enclosing Lecture, which is
     * why Lecture must stay Serializable.
     */
    public static class Lecture implements Serializable {
        private static final long serialVersionUID = 4798384017530540061L;

        public static final int TYPE_PAID = 0; // 유료
        public static final int TYPE_FREE = 1; // 무료

        public String lectureId;
        public String lectureName;
        public String lectureNum;
        /**
         * This is a String, while TYPE_PAID and TYPE_FREE are ints, so comparing the two needs a
         * conversion.
         */
        public String lectureUse;
        public boolean isFinish; // 수강 완료여부
        public int progressSum;
        public ArrayList<Study> studyList = new ArrayList<Study>();

        public class Study implements Serializable {
            public boolean isStudy; // 학습 여부
            public int studyId;     // 학습 ID
            public String studyName;// 학습 NAME
            public String studyType;// 학습 타입
            public String lectureNum;// 학습 순서
        }
    }

}
