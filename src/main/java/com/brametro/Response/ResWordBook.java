package com.brametro.Response;

import java.util.ArrayList;

public class ResWordBook {

    public class Word {
        public int index; //단어 순서(1부터 시작)
        public String chn; //문제 메인 내용(단일형은 해당 단어 한국어, 세트형(Set=Y)은 중국어)
        public String kor; //답지 메인 내용(단일형은 해당 단어 중국어, 세트형(Set=Y)은 한국어)
        public String pinyin; //발음 (캐릭터 형)
        public String wordMP3Url; //발음 STREAM URL
        public int dictId; //정기시험 사전 아이디
        public int wordbookId; //사용자 단어장 단어 아이디
    }

    public int wordCnt;
    public String message;
    public ArrayList<Word> words; //매칭(단일형) 단어 정보

    public ResWordBook() {
        words = new ArrayList<>();
    }

}
