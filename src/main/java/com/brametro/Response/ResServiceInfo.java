package com.brametro.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.brametro.Utils.CURLDecoder;

import java.util.ArrayList;

public class ResServiceInfo {
    public class AppInfo {
        public class Version {
            public String latest; //최신 버전
            public String recommend; //권장 버전
            public String request; //요구 버전
        }

        public Version version;  //version 정보
        public String updateMsgTitle; //최신 버전 아닐 시 보여지는 팝업 타이틀
        public String updateMsg; //최신 버전 아닐 시 보여지는 팝업 내용
    }

    public class CtrlInfo {
        public class Review {
            public int conditionDay; //리뷰 작성 유도 팝업 조건(무료 토큰 이용자, N일이 지난 시점부터)
            public int conditionConnect; //리뷰 작성 유도 팝업 조건(무료 토큰 이용자, 마지막 팝업 출력 이후이며, 필요 접속 회수))
            public boolean useReward; //리더십보너스 미션
        }

        public class Badge {
            public String brametro; //유료정기 배지 텍스트
            public String tantanacademy; //멤버십 배지 텍스트
            public String mystudy; //나의강좌 배지 텍스트
            public String freestudy; //전체강좌 배지 텍스트 (두개중 앞자리 string만 사용, 뒷자리는 고객안심강좌 노출여부 용)
        }

        public String KAKAO_URL; //카카오톡 인증 URL (프로토콜 포함)
        public boolean useReviewPopup; //사용여부
        public Review reviewInfo;
        public Badge badge;

        public String customPopup; //시기 지나서도 팝업 노출이 계속될 경우 팝업 이미지(220x300px)

        public String contactNumber; //고객센터 연락처

        public String FIND_ACCOUNT; //비밀번호 찾기 URL
        public String ACCESS_TERM; //이용 약관 URL
        public String PRIVACY_POLICY; //개인정보 보호정책 URL

        public boolean useSignupSmsCert; // 회원 가입시 회원 가입시 휴대폰 인증 유무
    }

    public class MemberInfo {
        public String name; //사용자 이름
        public String point; //리더십 포인트
        public String tel; //사용자 연락처
        public String email; //사용자 이메일 주소
        public String couponCount; //쿠폰함 쿠폰 매수
        public String msgToken; //메시지 토큰 개수: 3개이면 무료 토큰 이용자/10개는 공부시계 연동자 (무한), 2개는 반
        public boolean usableToken; //메시지 토큰 사용 가능 여부(반환에 성공 했으면 사용가능 ture, 실패 했거나 탭 전환 기능을 지원하지 않을 시는 false)
    }

    public class PermitInfo {
        public class Tab {
            public int cateId; //대화, 정기시험 구분자
            public String cateName; //대화, 정기시험 구분 이름
            public boolean permit; //대화, 정기시험 수강권한(true:권한 있음, false: 권한 없음)
            public boolean prepayment; //대화, 정기시험 선구매 코스 보등록 여부(true: 여부, false: 미보유)
        }

        public Tab conversation;  //대화 선구매 여부 정보
        public Tab examination;  //정기시험 선구매 여부 정보
    }

    public static class PopupInfo {

        public static class Popup implements Parcelable {
            public static class TimerInfo implements Parcelable {
                private String timerImgUrl; // 팝업 타이머
                public int duration; // 노출시간
                public boolean hasBanner;

                public String getTimerImageUrl() {
                    return CURLDecoder.decode(timerImgUrl, CURLDecoder.CHARSET_UTF8);
                }

                protected TimerInfo(Parcel in) {
                    duration = in.readInt();
                    hasBanner = in.readByte() != 0;
                    timerImgUrl = in.readString();
                }

                public static final Creator<TimerInfo> CREATOR = new Creator<TimerInfo>() {
                    @Override
                    public TimerInfo createFromParcel(Parcel in) {
                        return new TimerInfo(in);
                    }

                    @Override
                    public TimerInfo[] newArray(int size) {
                        return new TimerInfo[size];
                    }
                };

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(duration);
                    dest.writeByte((byte) (hasBanner ? 1 : 0));
                    dest.writeString(timerImgUrl);
                }
            }

            public int id;
            public String type; //타입(link/movie)
            public TimerInfo timerInfo;
            public String link; //이미지 클릭 시 이동 URL
            public String alt;
            public String image; // 이미지 URL
            public int imageWidth; //이미지 너비
            public int imageHeight; //이미지 높이
            public String launchTime; //출력 시기

            protected Popup(Parcel in) {
                id = in.readInt();
                type = in.readString();
                timerInfo = in.readParcelable(TimerInfo.class.getClassLoader());
                link = in.readString();
                alt = in.readString();
                image = in.readString();
                imageWidth = in.readInt();
                imageHeight = in.readInt();
                launchTime = in.readString();
            }

            public static final Creator<Popup> CREATOR = new Creator<Popup>() {
                @Override
                public Popup createFromParcel(Parcel in) {
                    return new Popup(in);
                }

                @Override
                public Popup[] newArray(int size) {
                    return new Popup[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(type);
                dest.writeParcelable(timerInfo, flags);
                dest.writeString(link);
                dest.writeString(alt);
                dest.writeString(image);
                dest.writeInt(imageWidth);
                dest.writeInt(imageHeight);
                dest.writeString(launchTime);
            }
        }

        public int position; //팝업 출력 위치 (0:미설정, 10:최상위 (로고 하단), 20:채널 배너 상단, 30:채널 배너 하단)
        public ArrayList<Popup> popup; //팝업 정보
    }

    public class BannerInfo {

        public class Banner {
            public String type; //배너 타입
            public String link; //이미지 클릭 시 이동 URL
            public String alt;
            public String image; //이미지 URL/배너별 해상도 사용
            public int imageWidth; //이미지 너비
            public int imageHeight; //이미지 높이
        }

        public int position; //배너 출력 위치 (0:미설정, 10:최상위(로고 하단), 20:채널배너 최상단, 30: 채널배너 중간, 40: 채널배너 하단)
        public ArrayList<Banner> banner;
    }

    public AppInfo appInfo;
    public CtrlInfo ctrlInfo;
    public MemberInfo memberInfo;
    public PermitInfo permitInfo;
    public ArrayList<BannerInfo> bannerInfo;
    public ArrayList<PopupInfo> popupInfo;

}
