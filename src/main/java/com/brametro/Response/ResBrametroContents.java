/*
 * Course catalogue nested three levels deep, as categories holding subcategories holding courses,
 * and each course carries its intro media, price, instructor name and tags. Gson fills these
 * classes from JSON. Course uses @SerializedName, so the JSON keys courseId, courseTitle,
 * courseSubtitle, courseIntro and courseImage land in the ca_ fields. The remaining fields are
 * read under their own Java names. Course and IntroduceInfo implement Serializable, so a Course
 * can be written whole with Java serialization.
 */
package com.brametro.Response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ResBrametroContents {

    /**
     * This count is sent alongside the list, and nothing here checks it against
     * courseCates.size(); courseCnt and introduceInfoCnt below work the same way.
     */
    public int courseCateCnt;
    public ArrayList<CourseCate> courseCates;

    public static class CourseCate {
        public String courseCateId;
        public String courseCateName;
        public ArrayList<CourseCateSub> courseCateSubs;

        public static class CourseCateSub {
            public String courseCateSubId;
            public String courseCateSubName;
            public int courseCnt;
            public ArrayList<Course> courses;

            public static class Course implements Serializable {
                /**
                 * Changing this ID makes Course objects serialized earlier fail to deserialize
                 * with InvalidClassException.
                 */
                public static final long serialVersionUID = 2185003552775748135L;
                public int index;
                /**
                 * Gson reads this field from the JSON key courseId, not ca_id. Renaming the Java
                 * field leaves parsing unchanged, while editing the annotation value changes which
                 * key is read.
                 */
                @SerializedName("courseId")
                public String ca_id;        // 강좌 ID
                @SerializedName("courseTitle")
                public String ca_name;      // 강좌 Title
                @SerializedName("courseSubtitle")
                public String ca_subject;   // 강좌 Subject
                /**
                 * Without an annotation, Gson expects the JSON key ca_titleimg exactly as written,
                 * and likewise cover_small, cover_large and ca_appsubject.
                 */
                public String ca_titleimg;  // 강좌 작은 사진
                @SerializedName("courseIntro")
                public String ca_txt;       // 강좌설명
                @SerializedName("courseImage")
                public String ca_courseImg; // 강좌 상세페이지용 큰 사진

                public String cover_small;  // 강좌 썸네일
                public String cover_large;  // 강좌 미리보기용 이미지파일

                public String ca_appsubject;

                public int courseCnt;
                public ArrayList<IntroduceInfo> introduceInfoes;
                public int introduceInfoCnt;
                public String price; // 강좌 대표 가격
                public String masterName; // 강사 대표 이름
                public ArrayList<String> tags; // 강좌 태그들

                /**
                 * Must be Serializable because Course holds a list of these, and serializing a
                 * Course writes every element of that list.
                 */
                public static class IntroduceInfo implements Serializable {
                    private static final long serialVersionUID = -287457011250648046L;
                    public int index;
                    public String url;

                    @Override
                    public String toString() {
                        return "IntroduceInfo{" +
                                "index=" + index +
                                ", url='" + url + '\'' +
                                '}';
                    }
                }

                /**
                 * The output leaves out courseCnt, price, masterName and tags, so log lines built
                 * from it do not show those values.
                 */
                @Override
                public String toString() {
                    return "CourseInfo{" +
                            "index=" + index +
                            ", ca_id='" + ca_id + '\'' +
                            ", ca_name='" + ca_name + '\'' +
                            ", ca_subject='" + ca_subject + '\'' +
                            ", ca_titleimg='" + ca_titleimg + '\'' +
                            ", ca_txt='" + ca_txt + '\'' +
                            ", ca_courseImg='" + ca_courseImg + '\'' +
                            ", cover_small='" + cover_small + '\'' +
                            ", cover_large='" + cover_large + '\'' +
                            ", ca_appsubject='" + ca_appsubject + '\'' +
                            ", introduceInfoes=" + introduceInfoes +
                            ", introduceInfoCnt=" + introduceInfoCnt +
                            '}';
                }
            }
        }
    }
}
