/*
 * Commute lecture list for one course. Each lecture carries its audio sounds with MP3 and script
 * names, types, URLs and update dates.
 */
package com.brametro.Response;

import java.util.ArrayList;

public class ResCommuteLectures {

    public String courseId;
    public ArrayList<CommuteLecture> lectures = new ArrayList<ResCommuteLectures.CommuteLecture>();

    /**
     * CommuteLecture and Sound are non-static inner classes, so a Sound belongs to a
     * CommuteLecture, which in turn belongs to a ResCommuteLectures.
     */
    public class CommuteLecture {
        public String lectureId;
        public String lectureName;
        public String lectureNum;
        public String studyId;
        /**
         * soundCnt arrives separately from sounds, and nothing here checks it against the list
         * size.
         */
        public int soundCnt;
        public ArrayList<Sound> sounds;

        public class Sound {
            public int index;
            public String soundMP3Name;
            public String soundMP3Url;
            public String scriptFileName;
            public String scriptType;
            public String scriptUrl;
            public String updateDate;
        }
    }
}
