// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Profession_* of questions ("requirements") and answers. A question's life, as questionStatus:
 * 11 unpaid (published with a bounty; its payment order turns it to 21) -> 21 answering until the deadline
 * (opening time + the chosen days). The publisher accepting an answer ends it at 41 and pays the bounty to the
 * answerer. At the deadline without an accepted answer: no answers -> 12 expired (a paid bounty goes back to the
 * publisher), else -> 32 voting for VOTE_DAYS; then the answer with the most goodNumber (earliest on a tie)
 * becomes the best one, 41, and gets the bounty. The clock is checked whenever a question is read.
 */
public final class QuestionApi {
    public static final long DAY = 24L * 3600 * 1000;
    public static final int VOTE_DAYS = 3;

    public static final class Question {
        public final long id;
        public final User publisher;
        public String title;
        String content;
        public String images;
        long typeId;
        final double bounty;
        int days;
        int anonymous;
        final long cityId;
        public int status;
        final long created = System.currentTimeMillis();
        /** End of answering (status 21) or of voting (status 32), in ms. */
        public long deadline;
        long finished;
        boolean voted;
        Money.Order order;
        public final List<Answer> answers = new ArrayList<>();
        /** Users who voted on this question (one vote each). */
        final Set<Long> voters = new HashSet<>();

        Question(User publisher, double bounty, long cityId) {
            this.id = Store.nextId();
            this.publisher = publisher;
            this.bounty = bounty;
            this.cityId = cityId;
        }

        Answer best() {
            for (Answer a : answers) {
                if (a.best) {
                    return a;
                }
            }
            return null;
        }
    }

    public static final class Answer {
        public final long id = Store.nextId();
        final Question question;
        final User user;
        final String content;
        public final String images;
        final long created = System.currentTimeMillis();
        final Set<Long> likers = new HashSet<>();
        /** goodNumber: likes and votes. */
        public int good;
        boolean best;

        Answer(Question question, User user, String content, String images) {
            this.question = question;
            this.user = user;
            this.content = content;
            this.images = images;
        }
    }

    public static final Map<Long, Question> questions = new LinkedHashMap<>();
    private static final Map<Long, Answer> answers = new LinkedHashMap<>();

    private QuestionApi() {
    }

    static void register() {
        Api.on("Profession_questionListByIndex", req -> Reply.page(open(req, q -> q.status >= 21), req.integer("pageNo", 1)));
        Api.on("Profession_questionList", req -> Reply.page(open(req, q -> q.status >= 21), req.integer("pageNo", 1)));
        Api.on("Profession_reconsiderationQuestionList", req -> {
            int status = req.integer("questionStatus", 32);
            return Reply.page(open(req, q -> q.status == status && (status == 32 || q.voted)), req.integer("pageNo", 1));
        });
        Api.onUser("Profession_myQuestionListByIndex", (req, me) -> {
            int status = req.integer("questionStatus", 0);
            return Reply.page(mine(me, q -> status == 0 || q.status == status), req.integer("pageNo", 1));
        });
        // the two tabs of "my requirements": 11 = unresolved (not yet 41), absent = resolved (41)
        Api.onUser("Profession_myQuestionList", (req, me) -> {
            boolean unresolved = req.integer("questionStatus", 0) == 11;
            return Reply.page(mine(me, q -> (q.status < 41) == unresolved), req.integer("pageNo", 1));
        });
        Api.on("Profession_singleQuestion", req -> {
            Question q = question(req);
            return q == null ? Reply.error("需求不存在") : Reply.ok(json(q));
        });
        Api.onUser("Profession_publishQuestion", (req, me) -> {
            double bounty = Math.max(0, req.dbl("bountyMoney", 0));
            Question q = new Question(me, bounty, me.cityId);
            JsonObject error = edit(q, req);
            if (error != null) {
                return error;
            }
            questions.put(q.id, q);
            if (bounty > 0) {
                q.status = 11;
            } else {
                open(q);
            }
            return Reply.ok(json(q));
        });
        Api.onUser("Profession_modifyQuestion", (req, me) -> {
            Question q = question(req);
            if (q == null || q.publisher != me || q.status != 11) {
                return Reply.error("只能修改自己待支付的需求");
            }
            JsonObject error = edit(q, req);
            return error != null ? error : Reply.ok();
        });
        Api.onUser("Profession_removeQuestion", (req, me) -> {
            Question q = question(req);
            if (q == null || q.publisher != me || q.status != 11 && q.status != 12) {
                return Reply.error("只能删除自己待支付或已过期的需求");
            }
            questions.remove(q.id);
            return Reply.ok();
        });
        Api.onUser("Profession_payQuestionForTran", (req, me) -> {
            Question q = question(req);
            if (q == null || q.publisher != me || q.status != 11) {
                return Reply.error("该需求无需支付");
            }
            if (q.order == null) {
                q.order = Money.open(me, q.bounty, "悬赏", () -> {
                    if (q.status == 11) {
                        open(q);
                    }
                });
            }
            JsonObject o = new JsonObject();
            o.addProperty("tranOrderId", String.valueOf(q.order.id));
            o.addProperty("totalMoney", q.bounty);
            return Reply.ok(o);
        });
        Api.on("Profession_answerList", req -> {
            Question q = question(req);
            if (q == null) {
                return Reply.error("需求不存在");
            }
            List<Answer> list = new ArrayList<>(q.answers);
            int sort = req.integer("sortType", 2);
            if (sort == 1) {
                list.sort(Comparator.comparingLong((Answer a) -> a.id).reversed());
            } else if (sort == 3) {
                list.sort(Comparator.comparingInt((Answer a) -> a.good).reversed());
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Answer a : list) {
                rows.add(json(a));
            }
            return Reply.page(rows, req.integer("pageNo", 1));
        });
        Api.on("Profession_singleAnswer", req -> {
            Answer a = answers.get(req.lng("professionQuestionAnswerId", 0));
            return a == null ? Reply.error("解答不存在") : Reply.ok(json(a));
        });
        Api.onUser("Profession_publishAnswer", (req, me) -> {
            Question q = question(req);
            if (q == null || q.status != 21) {
                return Reply.error("该需求不在解答中");
            }
            if (q.publisher != me && !expertOf(me, q)) {
                return Reply.error("非本专业专家不能解答");
            }
            String content = req.str("answerContent", "").trim();
            String images = req.str("answerImages", "");
            if (content.isEmpty() && images.isEmpty()) {
                return Reply.error("请输入解答内容");
            }
            Answer a = new Answer(q, me, content, images);
            q.answers.add(a);
            answers.put(a.id, a);
            return Reply.ok();
        });
        Api.onUser("Profession_useProfessionQuestionAnswer", (req, me) -> {
            Answer a = answer(req);
            if (a == null || a.question.publisher != me) {
                return Reply.error("只有发布者可以采纳");
            }
            if (a.question.status != 21) {
                return Reply.error("该需求已结束解答");
            }
            if (a.user == me) {
                return Reply.error("无法选择自己的解答为最佳解答");
            }
            settle(a);
            return Reply.ok();
        });
        // a like while answering or solved; a vote (experts of the type, one per question) while voting
        Api.onUser("Profession_doGoodForAnswer", (req, me) -> {
            Answer a = answer(req);
            if (a == null) {
                return Reply.error("解答不存在");
            }
            Question q = a.question;
            if (q.status == 32) {
                if (!expertOf(me, q)) {
                    return Reply.error("不是本专业专家无法投票");
                }
                if (a.user == me || !q.voters.add(me.id)) {
                    return Reply.error(a.user == me ? "不能给自己的解答投票" : "您已投过票");
                }
            } else if (!a.likers.add(me.id)) {
                return Reply.error("您已赞过");
            }
            a.good++;
            return Reply.ok();
        });
        Api.onUser("Profession_myAnswerQuantity", (req, me) -> {
            int[] n = new int[4];
            for (Answer a : myAnswers(me, 0)) {
                n[0]++;
                n[outStatus(a)]++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("allQuantity", n[0]);
            o.addProperty("usedAnswerQuantity", n[1]);
            o.addProperty("answeringQuantity", n[2]);
            o.addProperty("noUseAnswerQuantity", n[3]);
            return Reply.ok(o);
        });
        Api.onUser("Profession_myAnswerList", (req, me) -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Answer a : myAnswers(me, req.integer("answerOutStatus", 0))) {
                Question q = a.question;
                JsonObject o = json(a);
                o.addProperty("questionTitle", q.title);
                o.addProperty("questionContent", q.content);
                o.addProperty("questionImages", q.images);
                o.addProperty("questionImageSize", count(q.images));
                o.addProperty("questionContentType", 2);
                o.addProperty("questionStatus", q.status);
                o.addProperty("answerOutStatus", outStatus(a));
                rows.add(o);
            }
            return Reply.page(rows, req.integer("pageNo", 1));
        });
    }

    /** Sets the fields the publish and modify forms send; an error reply when they are not usable. */
    private static JsonObject edit(Question q, Req req) {
        String title = req.str("questionTitle", "").trim();
        long typeId = req.lng("professionTypeId", 0);
        int days = req.integer("days", 0);
        if (title.isEmpty() || req.str("questionContent", "").trim().isEmpty()) {
            return Reply.error("请填写标题和内容");
        }
        if (typeName(typeId) == null) {
            return Reply.error("请选择需求类型");
        }
        if (days < 1 || days > 30) {
            return Reply.error("请选择截止时间");
        }
        q.title = title;
        q.content = req.str("questionContent").trim();
        q.images = req.str("questionImages", "");
        q.typeId = typeId;
        q.days = days;
        q.anonymous = req.integer("isAnonymous", 0) == 1 ? 1 : 0;
        return null;
    }

    /** Opens a question for answers: status 21 until now + its days. */
    private static void open(Question q) {
        q.status = 21;
        q.deadline = System.currentTimeMillis() + q.days * DAY;
    }

    /** Moves a question on when its deadline has passed. */
    private static void tick(Question q) {
        long now = System.currentTimeMillis();
        if (q.status == 21 && now >= q.deadline) {
            if (q.answers.isEmpty()) {
                q.status = 12;
                q.finished = q.deadline;
                if (q.bounty > 0) {
                    WalletApi.record(q.publisher, q.bounty, "悬赏退回", -50);
                }
            } else {
                q.status = 32;
                q.deadline += VOTE_DAYS * DAY;
            }
        }
        if (q.status == 32 && now >= q.deadline) {
            Answer top = q.answers.get(0);
            for (Answer a : q.answers) {
                top = a.good > top.good ? a : top;
            }
            q.voted = true;
            settle(top);
        }
    }

    /** The answer wins: 41, and the bounty goes to its author. */
    private static void settle(Answer a) {
        a.best = true;
        a.question.status = 41;
        a.question.finished = System.currentTimeMillis();
        if (a.question.bounty > 0) {
            WalletApi.record(a.user, a.question.bounty, "悬赏", 1);
        }
    }

    static boolean expertOf(User u, Question q) {
        return u.expert != null && u.expert.has("professionTypeId")
                && u.expert.get("professionTypeId").getAsLong() == q.typeId;
    }

    private static Question question(Req req) {
        Question q = questions.get(req.lng("professionQuestionId", 0));
        if (q != null) {
            tick(q);
        }
        return q;
    }

    private static Answer answer(Req req) {
        Answer a = answers.get(req.lng("professionQuestionAnswerId", 0));
        if (a != null && questions.containsKey(a.question.id)) {
            tick(a.question);
            return a;
        }
        return null;
    }

    /** Lists with the filters of the hall and the reconsider zone: cityId, hasBountyMoney, professionTypeId, sortType. */
    private static List<JsonObject> open(Req req, Predicate<Question> which) {
        long cityId = req.lng("cityId", 0);
        int bounty = req.integer("hasBountyMoney", -1);
        long typeId = req.lng("professionTypeId", 0);
        List<Question> list = new ArrayList<>();
        for (Question q : questions.values()) {
            tick(q);
            if (which.test(q) && (cityId == 0 || q.cityId == cityId) && (typeId == 0 || q.typeId == typeId)
                    && (bounty == -1 || (q.bounty > 0 ? 1 : 0) == bounty)) {
                list.add(q);
            }
        }
        switch (req.integer("sortType", 13)) {
            case 11:
                list.sort(Comparator.comparingDouble((Question q) -> q.bounty).reversed());
                break;
            case 14:
                list.sort(Comparator.comparingLong(q -> q.id));
                break;
            case 15:
                list.sort(Comparator.comparingLong((Question q) -> q.deadline).reversed());
                break;
            case 16:
                list.sort(Comparator.comparingLong(q -> q.deadline));
                break;
            default:
                list.sort(Comparator.comparingLong((Question q) -> q.id).reversed());
        }
        return rows(list);
    }

    private static List<JsonObject> mine(User me, Predicate<Question> which) {
        List<Question> list = new ArrayList<>();
        for (Question q : questions.values()) {
            tick(q);
            if (q.publisher == me && which.test(q)) {
                list.add(0, q);
            }
        }
        return rows(list);
    }

    private static List<JsonObject> rows(List<Question> list) {
        List<JsonObject> rows = new ArrayList<>();
        for (Question q : list) {
            rows.add(json(q));
        }
        return rows;
    }

    /** The user's answers, newest first; outStatus 0 = all. */
    private static List<Answer> myAnswers(User me, int outStatus) {
        List<Answer> list = new ArrayList<>();
        for (Answer a : answers.values()) {
            if (a.user == me && questions.containsKey(a.question.id)) {
                tick(a.question);
                if (outStatus == 0 || outStatus(a) == outStatus) {
                    list.add(0, a);
                }
            }
        }
        return list;
    }

    /** 1 adopted, 2 still answering or voting, 3 not adopted. */
    private static int outStatus(Answer a) {
        return a.best ? 1 : a.question.status == 41 ? 3 : 2;
    }

    private static JsonObject json(Question q) {
        Answer best = q.best();
        boolean anonymous = q.anonymous == 1;
        JsonObject o = new JsonObject();
        o.addProperty("professionQuestionId", q.id);
        o.addProperty("questionTitle", q.title);
        o.addProperty("questionContent", q.content);
        o.addProperty("publishUserId", q.publisher.id);
        o.addProperty("publishUserNick", anonymous ? "" : q.publisher.nick);
        o.addProperty("publishUserImage", anonymous ? "" : q.publisher.image);
        o.addProperty("questionImages", q.images);
        o.addProperty("questionImageSize", count(q.images));
        o.addProperty("professionTypeId", q.typeId);
        o.addProperty("professionTypeName", typeName(q.typeId));
        o.addProperty("bountyMoney", q.bounty);
        o.addProperty("hasbountyMoney", q.bounty > 0 ? 1 : 2);
        o.addProperty("deadlineTime", q.deadline == 0 ? "" : time(q.deadline));
        o.addProperty("contentType", 2);
        o.addProperty("isAnonymous", q.anonymous);
        o.addProperty("createTime", time(q.created));
        o.addProperty("finishTime", q.finished == 0 ? "" : time(q.finished));
        o.addProperty("answerNumber", q.answers.size());
        o.addProperty("hasBestAnswer", best != null ? 1 : 2);
        o.addProperty("isOver", q.status == 12 || q.status == 41 ? 1 : 2);
        o.addProperty("questionStatus", q.status);
        o.addProperty("bestAnswerContent", best == null ? "" : best.content);
        o.addProperty("bestAnswerProfessionPeopleUserId", best == null ? 0 : best.user.id);
        o.addProperty("bestAnswerProfessionPeopleUserNick", best == null ? "" : best.user.nick);
        o.addProperty("bestAnswerProfessionPeopleUserImage", best == null ? "" : best.user.image);
        return o;
    }

    private static JsonObject json(Answer a) {
        JsonObject o = new JsonObject();
        o.addProperty("professionQuestionAnswerId", a.id);
        o.addProperty("professionQuestionId", a.question.id);
        o.addProperty("professionPeopleUserId", a.user.id);
        o.addProperty("professionPeopleUserNick", a.user.nick);
        o.addProperty("professionPeopleUserImage", a.user.image);
        o.addProperty("answerContent", a.content);
        o.addProperty("answerImages", a.images);
        o.addProperty("answerImageSize", count(a.images));
        o.addProperty("contentType", 2);
        o.addProperty("goodNumber", a.good);
        o.addProperty("isBestAnswer", a.best ? 1 : 0);
        o.addProperty("answerStatus", outStatus(a));
        o.addProperty("createTime", time(a.created));
        return o;
    }

    private static int count(String images) {
        return images == null || images.isEmpty() ? 0 : images.split(",").length;
    }

    private static String typeName(long typeId) {
        for (com.google.gson.JsonElement t : Store.seedList("professionTypes")) {
            if (t.getAsJsonObject().get("professionTypeId").getAsLong() == typeId) {
                return t.getAsJsonObject().get("professionTypeName").getAsString();
            }
        }
        return null;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
