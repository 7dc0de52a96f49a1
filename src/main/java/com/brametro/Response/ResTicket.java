package com.brametro.Response;

import java.util.ArrayList;

public class ResTicket {

    public static class Sort {
        public static class Ticket{
            public String date; //실시예정일
            public int restDate; //실시예정일까지 D-day (0일때는 D0 표시)
            public String name; //정기시험명
            public String status; //메시지(응시전/응시중/응시완료) (null일 경우 미표시)
            public String hitAttendanceCount; //출석수
            public String totalAttendanceCount; //총출석수
        }

        public static class Attendance{
            public int cateId;
            public String category; //문법/간체자/한자/HSK
            public String totalCount; //전체 정답 수
            public String hitCount; //총 출석 수
        }

        public int sortId; //분류 아이디
        public String sortName; //이용권/보너스
        public int imageHeight; //이미지 높이
        public String landingAction; //수강권한 강제 유도 액션 내용(업그레이드:특별 혜택 멤버십 멤버 전용입니다.)
        public int guideImage; //수강권한 강제 유도 이미지(iPhone:616x154, Android:640x156)
        public ArrayList<Attendance> attendanceList;
        public ArrayList<Ticket> tickets;

        public Sort(){
            attendanceList = new ArrayList<>();
            tickets = new ArrayList<>();
        }

    }
    public ArrayList<Sort> sortList;

    public ResTicket() {
        sortList = new ArrayList<>();
    }

}
