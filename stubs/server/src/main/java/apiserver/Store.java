// The replacement of the study REST API server for local runs and tests: what it keeps in memory
// while it runs (members and their tokens, SMS cert codes, push tokens, word books, word-test
// results, questions, tickets, attendance, event coupons received, study progress). One Store per
// ApiServer; the server calls it under the Store's own lock.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Store {
    static final class Member {
        String id;
        String password;
        String name;
        String email;
        String tel;
        String point = "0";
        LocalDate joined = LocalDate.now();
    }

    static final class Cert {
        String key;
        String code;
        String mobile;
        LocalDateTime issued = LocalDateTime.now();
        boolean used;
    }

    static final class Ticket {
        String sn;
        String cateId;
        String name;
        LocalDate start;
        LocalDate end;

        boolean active(LocalDate day) {
            return !day.isBefore(start) && day.isBefore(end);
        }
    }

    static final class Question {
        int qaId;
        String memberId;
        int studyId;
        String lectureId;
        String subject;
        String question;
        String answer;
        LocalDate asked;
        LocalDate answered;
    }

    static final class TestResult {
        int id;
        String memberId;
        int cateId;
        Integer score;
        LocalDateTime scoredAt;
    }

    static final class BookWord {
        int wordbookId;
        int dictId;
    }

    private final SecureRandom random = new SecureRandom();

    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Cert> certs = new HashMap<>();
    Cert lastCert;
    final Map<String, String> pushTokens = new LinkedHashMap<>();
    final Map<String, List<BookWord>> wordBooks = new HashMap<>();
    int nextWordbookId = 1;
    final Map<Integer, TestResult> testResults = new LinkedHashMap<>();
    int nextTestResultId = 7001;
    final List<Question> questions = new ArrayList<>();
    int nextQaId = 1;
    final Map<String, List<Ticket>> tickets = new HashMap<>();
    final Set<String> usedSerials = new LinkedHashSet<>();
    /** phone number -> the reward serial it received for a review. */
    final Map<String, String> rewardedPhones = new LinkedHashMap<>();
    /** member id -> service category ("1", "2", "3") -> days attended. */
    final Map<String, Map<String, TreeSet<LocalDate>>> attendance = new HashMap<>();
    /** member id -> ids of the event coupons received through Coupon/coupons. */
    final Map<String, Set<Integer>> receivedCoupons = new HashMap<>();
    /** member id -> study ids opened. */
    final Map<String, Set<Integer>> studied = new HashMap<>();

    /** Fills the store with the accounts of data.json and what they already did. */
    Store(Data data) {
        LocalDate today = LocalDate.now();
        for (JsonElement e : data.root.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            Member member = new Member();
            member.id = Data.str(m, "id");
            member.password = Data.str(m, "password");
            member.name = Data.str(m, "name");
            member.email = Data.str(m, "email");
            member.tel = Data.str(m, "tel");
            member.point = Data.str(m, "point");
            member.joined = today.minusMonths(2).withDayOfMonth(1);
            members.put(member.id.toLowerCase(), member);

            for (String sn : Data.strs(m, "serials")) {
                JsonObject serial = data.serials.get(sn.toUpperCase());
                addTicket(member.id, serial, today.minusDays(3));
            }
            JsonObject days = m.getAsJsonObject("attendDaysAgo");
            if (days != null) {
                for (Map.Entry<String, JsonElement> d : days.entrySet()) {
                    for (JsonElement ago : d.getValue().getAsJsonArray()) {
                        attend(member.id, d.getKey(), today.minusDays(ago.getAsInt()));
                    }
                }
            }
            for (int studyId : Data.ints(m, "studied")) {
                studied(member.id).add(studyId);
            }
            for (int dictId : Data.ints(m, "wordBook")) {
                addBookWord(member.id, dictId);
            }
            if (m.has("wordTestScores")) {
                for (JsonElement s : m.getAsJsonArray("wordTestScores")) {
                    JsonObject so = s.getAsJsonObject();
                    TestResult r = newTestResult(member.id, Data.num(so, "cateId", 0));
                    r.score = Data.num(so, "score", 0);
                    r.scoredAt = LocalDateTime.now().minusDays(Data.num(so, "daysAgo", 0));
                }
            }
            if (m.has("questions")) {
                for (JsonElement q : m.getAsJsonArray("questions")) {
                    JsonObject qo = q.getAsJsonObject();
                    int studyId = Data.num(qo, "studyId", 0);
                    Question question = addQuestion(member.id, studyId, data.studyLecture.get(studyId),
                            Data.str(qo, "subject"), Data.str(qo, "question"));
                    question.asked = today.minusDays(Data.num(qo, "daysAgo", 0));
                    if (Data.str(qo, "answer") != null) {
                        question.answer = Data.str(qo, "answer");
                        question.answered = question.asked.plusDays(1);
                    }
                }
            }
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String newToken(String memberId) {
        String token = randomHex(16);
        tokens.put(token, memberId.toLowerCase());
        return token;
    }

    Member memberOfToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : members.get(id);
    }

    Cert newCert(String mobile) {
        Cert cert = new Cert();
        cert.key = randomHex(12);
        cert.code = String.format("%06d", random.nextInt(1000000));
        cert.mobile = mobile;
        certs.put(cert.key, cert);
        lastCert = cert;
        return cert;
    }

    Ticket addTicket(String memberId, JsonObject serial, LocalDate start) {
        Ticket t = new Ticket();
        t.sn = Data.str(serial, "sn").toUpperCase();
        t.cateId = Data.str(serial, "cateId");
        t.name = Data.str(serial, "name");
        t.start = start;
        t.end = start.plusDays(Data.num(serial, "days", 30));
        tickets.computeIfAbsent(memberId.toLowerCase(), k -> new ArrayList<>()).add(t);
        usedSerials.add(t.sn);
        return t;
    }

    List<Ticket> tickets(String memberId) {
        List<Ticket> list = tickets.get(memberId.toLowerCase());
        return list == null ? new ArrayList<>() : list;
    }

    boolean hasActiveTicket(String memberId, String cateId) {
        for (Ticket t : tickets(memberId)) {
            if (t.cateId.equals(cateId) && t.active(LocalDate.now())) {
                return true;
            }
        }
        return false;
    }

    boolean hadTicket(String memberId, String cateId) {
        for (Ticket t : tickets(memberId)) {
            if (t.cateId.equals(cateId)) {
                return true;
            }
        }
        return false;
    }

    void attend(String memberId, String serviceCate, LocalDate day) {
        attendance.computeIfAbsent(memberId.toLowerCase(), k -> new HashMap<>())
                .computeIfAbsent(serviceCate, k -> new TreeSet<>()).add(day);
    }

    TreeSet<LocalDate> attended(String memberId, String serviceCate) {
        Map<String, TreeSet<LocalDate>> m = attendance.get(memberId.toLowerCase());
        TreeSet<LocalDate> days = m == null ? null : m.get(serviceCate);
        return days == null ? new TreeSet<>() : days;
    }

    /** Days in a row attended, counting back from today (or from yesterday if not yet today). */
    int streak(String memberId, String serviceCate) {
        TreeSet<LocalDate> days = attended(memberId, serviceCate);
        LocalDate day = LocalDate.now();
        if (!days.contains(day)) {
            day = day.minusDays(1);
        }
        int n = 0;
        while (days.contains(day)) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    Set<Integer> studied(String memberId) {
        return studied.computeIfAbsent(memberId.toLowerCase(), k -> new LinkedHashSet<>());
    }

    Set<Integer> receivedCoupons(String memberId) {
        return receivedCoupons.computeIfAbsent(memberId.toLowerCase(), k -> new LinkedHashSet<>());
    }

    List<BookWord> wordBook(String memberId) {
        return wordBooks.computeIfAbsent(memberId.toLowerCase(), k -> new ArrayList<>());
    }

    /** Adds a word unless the book has it already; returns whether it was added. */
    boolean addBookWord(String memberId, int dictId) {
        List<BookWord> book = wordBook(memberId);
        for (BookWord w : book) {
            if (w.dictId == dictId) {
                return false;
            }
        }
        BookWord w = new BookWord();
        w.wordbookId = nextWordbookId++;
        w.dictId = dictId;
        book.add(w);
        return true;
    }

    TestResult newTestResult(String memberId, int cateId) {
        TestResult r = new TestResult();
        r.id = nextTestResultId++;
        r.memberId = memberId == null ? null : memberId.toLowerCase();
        r.cateId = cateId;
        testResults.put(r.id, r);
        return r;
    }

    /** The member's scored results of a word-test category, newest first. */
    List<TestResult> scores(String memberId, int cateId) {
        List<TestResult> out = new ArrayList<>();
        if (memberId == null) {
            return out;
        }
        for (TestResult r : testResults.values()) {
            if (r.score != null && r.cateId == cateId && memberId.toLowerCase().equals(r.memberId)) {
                out.add(r);
            }
        }
        out.sort((a, b) -> b.scoredAt.compareTo(a.scoredAt));
        return out;
    }

    Question addQuestion(String memberId, int studyId, String lectureId, String subject, String text) {
        Question q = new Question();
        q.qaId = nextQaId++;
        q.memberId = memberId.toLowerCase();
        q.studyId = studyId;
        q.lectureId = lectureId;
        q.subject = subject;
        q.question = text;
        q.asked = LocalDate.now();
        questions.add(q);
        return q;
    }
}
