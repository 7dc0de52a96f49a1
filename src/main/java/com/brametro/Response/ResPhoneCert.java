package com.brametro.Response;

public class ResPhoneCert {
    //인증 결과 값
    public String message;

    // 인증 결과 값
    public String certKey;
}
