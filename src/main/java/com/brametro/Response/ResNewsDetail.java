/*
 * Holds one news item's detail: its id, write date, free-member flag and attachments, with each
 * attachment grouping typed contents. The private fields are exposed only through getters, and the
 * attachments list stays null unless the response fills it.
 */
package com.brametro.Response;

import java.util.ArrayList;

/**
 * 새소식 (공지사항) 상세
 */
public class ResNewsDetail {

    public class NewsContents {
        public String fileName;
        public String subContent;
        public String content;

    }

    public static class Attachment {
        private int type;
        private int contentCnt;
        private ArrayList<NewsContents> contents;

        public enum ATTACHMENT_TYPE {
            Attachment_Default(0),
            Attachment_SRT(10),
            Attachment_PDF(20),
            Attachment_TXT(30),
            Attachment_YOUTUBE(40),
            Attachment_MP3(50),
            Attachment_IMAGE(60);

            public final int value;

            ATTACHMENT_TYPE(int value) {
                this.value = value;
            }

            /**
             * Scans the constants one by one. For example, 20 yields Attachment_PDF, while a code
             * with no constant, such as 25, yields null, so callers must check the result before
             * switching on it.
             */
            public static ATTACHMENT_TYPE fromValue(int value) {
                for (ATTACHMENT_TYPE at : ATTACHMENT_TYPE.values()) {
                    if (at.value == value)
                        return at;
                }

                return null;
            }
        }

        /**
         * Raw code; pass it to ATTACHMENT_TYPE.fromValue to get the kind.
         */
        public int getType() {
            return type;
        }

        public ArrayList<NewsContents> getContents() {
            return contents;
        }

        /**
         * Read from its own field, not computed from the contents list.
         */
        public int getContentCnt() {
            return contentCnt;
        }
    }

    private String id; //새소식 아이디
    private int attachmentCnt; //첨부파일 갯수
    private int isFreeMember;
    private String writeDate;
    private ArrayList<Attachment> attachments;

    public String subject;
    public String viewDate;

    public String getWriteDate() {
        return writeDate;
    }

    public int getIsFreeMember() {
        return isFreeMember;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public int getAttachmentCnt() {
        return attachmentCnt;
    }

}
