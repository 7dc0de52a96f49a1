package com.brametro.Response;

import com.google.gson.annotations.SerializedName;

/**
 * 강좌의 Q&A 등록시 결과
 */
public class ResQuestionReg {

    public int code = -1; //질문등록 결과
    @SerializedName("message")
    public String msg = null; //질문등록 결과 메세지


    //질문 등록 성공
    public static int REG_SUCCESS;

}
