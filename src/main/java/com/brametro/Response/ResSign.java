package com.brametro.Response;

public class ResSign {
    public static final int RESULT_SUCCESS = 1;

    public String message; //요청결과 메세지(실패시 사용)
    public int result; // 1:성공, 2:실패
    public String token;
}
