// The replacement of the study REST API server for local runs and tests: the catalogue it
// answers from (categories, courses, lectures, studies, words, news, data rooms, word tests,
// serials...), read once from apiserver/data.json. Read-only; the mutable state is in Store.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {
    /** Marks in the data file's strings, replaced with the server's own addresses when answered. */
    static final String MEDIA = "${media}";
    static final String HOST = "${host}";
    /** Fixed "last updated" time (epoch ms) of every downloadable script and caption. */
    static final long MEDIA_UPDATED = 1714521600000L;

    final JsonObject root;
    final JsonObject service;
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> courses = new LinkedHashMap<>();
    final Map<String, String> courseCategory = new LinkedHashMap<>();
    final Map<String, JsonObject> lectures = new LinkedHashMap<>();
    final Map<String, String> lectureCourse = new LinkedHashMap<>();
    final Map<Integer, JsonObject> studies = new LinkedHashMap<>();
    final Map<Integer, String> studyLecture = new LinkedHashMap<>();
    final Map<String, JsonObject> contents = new LinkedHashMap<>();
    final Map<Integer, JsonObject> dictionary = new LinkedHashMap<>();
    final List<Integer> dictionaryOrder = new ArrayList<>();
    final Map<Integer, JsonObject> freeWordTests = new LinkedHashMap<>();
    final List<JsonObject> news = new ArrayList<>();
    final Map<Integer, JsonObject> dataRoomCategories = new LinkedHashMap<>();
    final List<JsonObject> dataRooms = new ArrayList<>();
    final Map<String, JsonObject> serials = new LinkedHashMap<>();
    final Map<String, JsonObject> campPrepare = new LinkedHashMap<>();

    Data(JsonObject root) {
        this.root = root;
        this.service = root.getAsJsonObject("service");
        for (JsonElement e : root.getAsJsonArray("categories")) {
            JsonObject cate = e.getAsJsonObject();
            categories.put(str(cate, "cateId"), cate);
            for (JsonElement cc : cate.getAsJsonArray("courseCates")) {
                for (JsonElement sub : cc.getAsJsonObject().getAsJsonArray("subs")) {
                    for (JsonElement id : sub.getAsJsonObject().getAsJsonArray("courses")) {
                        courseCategory.put(id.getAsString(), str(cate, "cateId"));
                    }
                }
            }
        }
        for (JsonElement e : root.getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject();
            String courseId = str(course, "courseId");
            courses.put(courseId, course);
            for (JsonElement l : course.getAsJsonArray("lectures")) {
                JsonObject lecture = l.getAsJsonObject();
                lectures.put(str(lecture, "lectureId"), lecture);
                lectureCourse.put(str(lecture, "lectureId"), courseId);
                for (JsonElement s : lecture.getAsJsonArray("studies")) {
                    JsonObject study = s.getAsJsonObject();
                    studies.put(study.get("studyId").getAsInt(), study);
                    studyLecture.put(study.get("studyId").getAsInt(), str(lecture, "lectureId"));
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("contents").entrySet()) {
            contents.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("dictionary")) {
            JsonObject w = e.getAsJsonObject();
            dictionary.put(w.get("dictId").getAsInt(), w);
            dictionaryOrder.add(w.get("dictId").getAsInt());
        }
        for (JsonElement e : root.getAsJsonArray("freeWordTests")) {
            freeWordTests.put(e.getAsJsonObject().get("cateId").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("news")) {
            news.add(e.getAsJsonObject());
        }
        news.sort((a, b) -> str(b, "viewDate").compareTo(str(a, "viewDate")));
        for (JsonElement e : root.getAsJsonArray("dataRoomCategories")) {
            dataRoomCategories.put(e.getAsJsonObject().get("cateId").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("dataRooms")) {
            dataRooms.add(e.getAsJsonObject());
        }
        dataRooms.sort((a, b) -> str(b, "writeDate").compareTo(str(a, "writeDate")));
        for (JsonElement e : root.getAsJsonArray("serials")) {
            serials.put(str(e.getAsJsonObject(), "sn").toUpperCase(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("campPrepare")) {
            campPrepare.put(str(e.getAsJsonObject(), "uninum"), e.getAsJsonObject());
        }
    }

    static Data load() {
        try (InputStream in = Data.class.getResourceAsStream("/apiserver/data.json")) {
            if (in == null) {
                throw new IllegalStateException("apiserver/data.json is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return new Data(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read apiserver/data.json", e);
        }
    }

    // ---- small JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsInt());
            }
        }
        return out;
    }

    static List<String> strs(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    static String media(String file) {
        return MEDIA + "/" + file;
    }

    // ---- catalogue lookups ----

    JsonObject categoryOfCourse(String courseId) {
        return categories.get(courseCategory.get(courseId));
    }

    JsonObject courseOfLecture(String lectureId) {
        return courses.get(lectureCourse.get(lectureId));
    }

    JsonObject lectureOfStudy(int studyId) {
        return lectures.get(studyLecture.get(studyId));
    }

    /** The category whose permitTab is "conversation" or "examination". */
    JsonObject categoryForTab(String tab) {
        for (JsonObject c : categories.values()) {
            if (tab.equals(str(c, "permitTab"))) {
                return c;
            }
        }
        return null;
    }

    /** A course as ResBrametroContents.CourseCate.CourseCateSub.Course (also used by ResLectureContents). */
    JsonObject courseJson(JsonObject course, int index) {
        String cateId = courseCategory.get(str(course, "courseId"));
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("courseId", str(course, "courseId"));
        o.addProperty("courseTitle", str(course, "courseTitle"));
        o.addProperty("courseSubtitle", str(course, "courseSubtitle"));
        o.addProperty("ca_titleimg", media(str(course, "cover")));
        o.addProperty("courseIntro", str(course, "courseIntro"));
        o.addProperty("courseImage", media("course_large_" + cateId + ".png"));
        o.addProperty("cover_small", media(str(course, "cover")));
        o.addProperty("cover_large", media("course_large_" + cateId + ".png"));
        o.addProperty("ca_appsubject", str(course, "courseSubtitle"));
        o.addProperty("courseCnt", course.getAsJsonArray("lectures").size());
        JsonArray intro = new JsonArray();
        JsonObject page = new JsonObject();
        page.addProperty("index", 1);
        page.addProperty("url", media("course_intro.png"));
        intro.add(page);
        o.add("introduceInfoes", intro);
        o.addProperty("introduceInfoCnt", intro.size());
        o.addProperty("price", str(course, "price"));
        o.addProperty("masterName", str(course, "masterName"));
        o.add("tags", course.get("tags").deepCopy());
        return o;
    }

    /** Chinese sentence, its pinyin and its Korean translation as ResLectureDetail.Sentence list. */
    static JsonArray sentences(String chn, String pinyin, String kor) {
        JsonArray a = new JsonArray();
        a.add(sentence(1, "CN", 0, chn));
        a.add(sentence(2, "SYMBOL", 1, pinyin));
        a.add(sentence(3, "KR", 0, kor));
        return a;
    }

    private static JsonObject sentence(int index, String nation, int type, String text) {
        JsonObject s = new JsonObject();
        s.addProperty("index", index);
        s.addProperty("nationalCode", nation);
        s.addProperty("type", type);
        s.addProperty("text", text);
        return s;
    }

    /** A dictionary word as ResLectureDetail.Word (word study). */
    JsonObject studyWord(int dictId, int index) {
        JsonObject w = dictionary.get(dictId);
        JsonObject ex = w.getAsJsonObject("example");
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("wordNo", index);
        o.addProperty("chn", str(w, "chn"));
        o.addProperty("kor", str(w, "kor"));
        o.addProperty("dictId", dictId);
        o.addProperty("pinyin", str(w, "pinyin"));
        o.addProperty("sentenceCnt", 3);
        o.addProperty("wordMP3Url", media("word.mp3"));
        o.add("sentences", sentences(str(ex, "chn"), str(ex, "pinyin"), str(ex, "kor")));
        o.addProperty("updateDate", "2025-05-01");
        return o;
    }

    /** A dictionary word as a ResWordBook.Word. */
    JsonObject bookWord(int dictId, int wordbookId, int index) {
        JsonObject w = dictionary.get(dictId);
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("chn", str(w, "chn"));
        o.addProperty("kor", str(w, "kor"));
        o.addProperty("pinyin", str(w, "pinyin"));
        o.addProperty("wordMP3Url", media("word.mp3"));
        o.addProperty("dictId", dictId);
        o.addProperty("wordbookId", wordbookId);
        return o;
    }

    /**
     * A dictionary word as a ResWordTest.Word question: four Korean choices, the right one at
     * the 0-based position {@code correct} (the app compares correct with the 0-based choice
     * index), the three others taken from other dictionary words. Always the same for a word.
     */
    JsonObject testWord(int dictId, int index) {
        JsonObject w = dictionary.get(dictId);
        int n = dictionaryOrder.size();
        int pos = dictionaryOrder.indexOf(dictId);
        List<String> choices = new ArrayList<>();
        for (int offset : new int[]{5, 11, 17}) {
            choices.add(str(dictionary.get(dictionaryOrder.get((pos + offset) % n)), "kor"));
        }
        int correct = dictId % 4;
        choices.add(correct, str(w, "kor"));
        JsonObject o = new JsonObject();
        o.addProperty("index", index);
        o.addProperty("wordMP3Url", media("word.mp3"));
        o.addProperty("chn", str(w, "chn"));
        o.addProperty("kor", str(w, "kor"));
        o.addProperty("pinyin", str(w, "pinyin"));
        JsonArray items = new JsonArray();
        for (String c : choices) {
            items.add(c);
        }
        o.add("items", items);
        o.addProperty("correct", correct);
        o.addProperty("dictId", dictId);
        return o;
    }
}
