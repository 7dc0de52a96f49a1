package com.brametro.Response;

public class ResPush {
    public class PopupInfo {
        public String imgURL; //갤럭시탭8인치:600x500 갤럭시탭 그 외 : 350x270 Phone:320x240
        public int imgWidth; //이미지 width
        public int imgHeight; //이미지 height
        public String btnText; //네이티브 팝업 버튼 텍스트
        public String btnColor; //네이티브 팝업 버튼 배경색
        public String btnTextColor; //네이티브 팝업 버튼 텍스트 컬러
    }


}
