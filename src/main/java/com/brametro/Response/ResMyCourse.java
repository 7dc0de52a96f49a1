package com.brametro.Response;

import java.util.ArrayList;

public class ResMyCourse {
    public static final int SORT_TANTANACADEMY = 1; //멤버십(탄탄아카데미)
    public static final int SORT_BRAMETRO = 2; //유료정기(채널배너)

    public class Sort {
        public class Course {
            public String courseId; //집중코스 아이디
            public String courseTitle; //수강중 집중코스 타이틀
            public String courseSubTitle; //수강중 집중코스 서브타이틀
            public String courseThumbnail; //집중코스 썸네일
            public int courseProgress; // 수강중 진행률
            public int study; //수강중 진행한 집중코스 챕터 수
            public int total; //수강중 총 집중코스 챕터 수
            public boolean coursePermit; //수강권한
        }

        public int sortId; //분류 아이디
        public String sortName; //보유 집중코스 분류명
        public int imageHeight; //분류 이미지 높이(상단 띠배너)
        public String landingAction; //수강권한 강제 유도 액션 내용(업그레이드:특별 혜택 멤버십 멤버 전용입니다.)
        public int guideImage; //수강권한 강제 유도 이미지(iPhone:616x154, Android:640x156)
        public ArrayList<Course> courses;

        public Sort() {
            courses = new ArrayList<>();
        }
    }

    public ArrayList<Sort> sortList;

    public ResMyCourse() {
        sortList = new ArrayList<>();
    }


}
