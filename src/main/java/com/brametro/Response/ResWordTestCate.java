package com.brametro.Response;

import java.util.ArrayList;

public class ResWordTestCate {

    public class Cate {
        public class Score {
            public String date;  //접속상태(응시예정/응시완료/응시중)
            public String score; // 오늘/어제/날짜, 09.20
        }

        public int cateId;  //10:실력, 20:기출정기, 30:연습
        public String cateName; //실력/기출정기
        public String cateImage; //카테고리 이미지 주소
        public String displayImage; //사용자용 시험 결과 이미지 주소
        public String displayMode;
        public ArrayList<Score> displayScore;
        public String weekAvg; //주간평균(주간평균 없으면 latestScoreCount 와 weekAvg 둘다 0으로 반환)
        public int latestScoreCount; //최신 결과 전수
    }

    public ArrayList<Cate> wordTestCate;

    public ResWordTestCate() {
        wordTestCate = new ArrayList<>();
    }


}
