package com.brametro.Response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResWordTest {
    public static class Word implements Parcelable{
        public int index;            //문제 고유 순서(1부터 시작)
        public String wordMP3Url;    //발음 스트리밍 URL
        public String chn;           //해당 단어 한자
        public String kor;         //해당 단어 한국어
        public String pinyin;        //해당 단어 중국어 발음
        public ArrayList<String> items = new ArrayList<String>(); //답 선택지 (n지, 정답 <div class='slide_answer'>…</div> 탭으로 지정)
        public int correct;          //정답지 번호(0:오답, 1~ : 답 선택지 내 정답 번호 위치)
        public int dictId;           //사전 아이디

        protected Word(Parcel in) {
            index = in.readInt();
            wordMP3Url = in.readString();
            chn = in.readString();
            kor = in.readString();
            pinyin = in.readString();
            dictId = in.readInt();
            correct = in.readInt();
            items = in.createStringArrayList();
        }

        public static final Creator<Word> CREATOR = new Creator<Word>() {
            @Override
            public Word createFromParcel(Parcel in) {
                return new Word(in);
            }

            @Override
            public Word[] newArray(int size) {
                return new Word[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(wordMP3Url);
            dest.writeString(chn);
            dest.writeString(kor);
            dest.writeString(pinyin);
            dest.writeInt(dictId);
            dest.writeInt(correct);
            dest.writeStringList(items);
        }
    }

    public int wordTestResultId; //사용자 정기시험 결과 아이디
    public int wordTestCnt; //문제 개수
    public int cateAvgScore;
    public ArrayList<Word> wordTest;    //문제 정보

    public ResWordTest() {
        wordTest = new ArrayList<Word>();
    }
}
