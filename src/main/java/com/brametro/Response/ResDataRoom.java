/*
 * Paged data room listing with item summaries, categories and the current category name, with an
 * item count and page maximum sent alongside. DataRoomDetail extends an item with content blocks,
 * where each block has an int contentType and a list of entries holding a file name, content and
 * sub-content. The item's id and member flag are private and exposed only through getters.
 */
package com.brametro.Response;

import java.io.Serializable;
import java.util.ArrayList;

public class ResDataRoom {
    public int dataRoomCnt;
    public int pageMax;
    public ArrayList<DataRoomItem> dataRoom;
    public ArrayList<DataRoomCate> dataRoomCate;
    public String cateName;

    public static final int DATA_ROOM_DISPLAY_DEFAULT = 0;
    public static final int DATA_ROOM_DISPLAY_NOTICE = 1;

    /**
     * Every nested class here is a non-static inner class, so each instance needs an enclosing
     * ResDataRoom.
     */
    public class DataRoomItem implements Serializable {
        private static final long serialVersionUID = -1931211841112566828L;

        public static final int DATA_ROOM_USE_DEFAULT = 0;
        public static final int DATA_ROOM_USE_PAID = 1;
        public static final int DATA_ROOM_USE_FREE = 2;

        public String subject;
        public String category;
        public String coverUrl;
        public String writeDate;

        /**
         * id and isFreeMember have getters but no setters, so outside code can read them but not
         * change them.
         */
        private int id;
        private int isFreeMember;

        public int getId() {
            return id;
        }

        public int getIsFreeMember() {
            return isFreeMember;
        }
    }

    public class DataRoomCate {
        public int cateId;
        public String cateName;
    }

    /**
     * Inherits subject, category, cover URL, write date, id and member flag from DataRoomItem, and
     * adds the content blocks with their count.
     */
    public class DataRoomDetail extends DataRoomItem {
        public int dataRoomContentsCnt;
        public ArrayList<DataRoomContents> dataRoomContents;

        public class DataRoomContents implements Serializable {

            public int contentType;

            /**
             * This count arrives separately from the list, and nothing here checks it against
             * dataRoomContentsInfo.size().
             */
            public int dataRoomContentsInfoCnt;
            public ArrayList<DataRoomContentsInfo> dataRoomContentsInfo;

            public class DataRoomContentsInfo implements Serializable {
                public String fileName;
                public String content;
                public String subContent;
            }
        }
    }
}
