// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * AdvisoryOrder_*: consult orders and their threads. Status: 2 unpaid -> (paid) 4 waiting -> (expert agrees) 6
 * answering -> (asker finishes) 8 resolved -> (asker evaluates) 10 evaluated; the expert may refuse a waiting order
 * (21). The order holds the fee from payment on; finishing pays it into the expert's wallet, refusing refunds it to
 * the asker's wallet (each with a wallet record).
 */
final class ConsultApi {
    static final String ORDERS = "advisoryOrder";
    static final String CONTENTS = "advisoryContent";
    static final int UNPAID = 2;
    static final int WAITING = 4;
    static final int ANSWERING = 6;
    static final int RESOLVED = 8;
    static final int EVALUATED = 10;
    static final int REFUSED = 21;

    private ConsultApi() {
    }

    static void register() {
        Api.onUser("AdvisoryOrder_submitOrder", (req, me) -> {
            User expert = Store.user(req.lng("professionPeopleUserId", 0));
            if (expert == null || expert.expert == null) {
                return Reply.error("该专家不存在");
            }
            if (expert == me) {
                return Reply.error("不能向自己咨询");
            }
            if (req.str("text", "").isEmpty() && req.str("images", "").isEmpty()) {
                return Reply.error("请填写您需要咨询的内容");
            }
            long id = Store.nextId();
            JsonObject o = new JsonObject();
            o.addProperty("orderNumber", Store.now().replaceAll("\\D", "") + id);
            o.addProperty("advisoryUserId", me.id);
            o.addProperty("userId", me.id);
            o.addProperty("professionPeopleUserId", expert.id);
            o.addProperty("payMoney", expert.expert.get("price").getAsDouble());
            o.addProperty("orderStatus", UNPAID);
            o.addProperty("createTime", Store.now());
            Store.table(ORDERS).put(id, o);
            JsonObject first = addContent(req, o, 1);
            for (String key : new String[]{"text", "images", "imageSize", "contentType"}) {
                o.add(key, first.get(key));
            }
            return Reply.ok(o);
        });
        Api.onUser("AdvisoryOrder_payOrderForTran", (req, me) -> {
            JsonObject o = order(req, me, true);
            if (o == null || status(o) != UNPAID) {
                return Reply.error(o == null ? "订单不存在" : "该订单无需支付");
            }
            double money = o.get("payMoney").getAsDouble();
            if (money <= 0) {
                held(o);
                return Reply.noData();
            }
            Money.Order tran = o.has("tranOrderId") ? Money.orders.get(o.get("tranOrderId").getAsLong()) : null;
            if (tran == null) {
                tran = Money.open(me, money, "咨询", () -> held(o));
                o.addProperty("tranOrderId", tran.id);
            }
            JsonObject t = new JsonObject();
            t.addProperty("tranOrderId", "" + tran.id);
            t.addProperty("totalMoney", tran.money);
            return Reply.ok(t);
        });
        Api.onUser("AdvisoryOrder_advisoryOrderListByAdvisoryUser", (req, me) -> Reply.page(list(req, me, true), req.integer("pageNo", 1)));
        Api.onUser("AdvisoryOrder_advisoryOrderListByProfessionPeopleUser", (req, me) -> Reply.page(list(req, me, false), req.integer("pageNo", 1)));
        Api.onUser("AdvisoryOrder_singleAdvisoryOrderByAdvisoryUser", (req, me) -> single(order(req, me, true)));
        Api.onUser("AdvisoryOrder_singleAdvisoryOrderByProfessionPeopleUser", (req, me) -> single(order(req, me, false)));
        Api.onUser("AdvisoryOrder_advisoryOrderContentListByAdvisoryUser", (req, me) -> contents(req, order(req, me, true)));
        Api.onUser("AdvisoryOrder_advisoryOrderContentListByProfessionPeopleUser", (req, me) -> contents(req, order(req, me, false)));
        Api.onUser("AdvisoryOrder_publishAdvisoryContent", (req, me) -> publish(req, order(req, me, true), 1));
        Api.onUser("AdvisoryOrder_publishReplyContent", (req, me) -> publish(req, order(req, me, false), 2));
        Api.onUser("AdvisoryOrder_agreeAdvisoryOrder", (req, me) -> step(order(req, me, false), WAITING, ANSWERING));
        Api.onUser("AdvisoryOrder_refuseAdvisoryOrder", (req, me) -> {
            JsonObject o = order(req, me, false);
            JsonObject reply = step(o, WAITING, REFUSED);
            if (reply.get("code").getAsInt() == 1) {
                release(o, Store.user(o.get("advisoryUserId").getAsLong()), "咨询退款", -50);
            }
            return reply;
        });
        Api.onUser("AdvisoryOrder_finishAdvisoryOrder", (req, me) -> {
            JsonObject o = order(req, me, true);
            JsonObject reply = step(o, ANSWERING, RESOLVED);
            if (reply.get("code").getAsInt() == 1) {
                release(o, Store.user(o.get("professionPeopleUserId").getAsLong()), "咨询收入", 1);
            }
            return reply;
        });
        Api.onUser("AdvisoryOrder_publishEvaluate", (req, me) -> {
            int type = req.integer("evaluateType", 0);
            if (type < 1 || type > 3) {
                return Reply.error("请先选择评论类型");
            }
            JsonObject o = order(req, me, true);
            JsonObject reply = step(o, RESOLVED, EVALUATED);
            if (reply.get("code").getAsInt() == 1) {
                o.addProperty("evaluateType", type);
                o.addProperty("evaluateText", req.str("evaluateText", ""));
                o.addProperty("evaluateTime", Store.now());
            }
            return reply;
        });
        Api.onUser("AdvisoryOrder_orderQuantityByAdvisoryUser", (req, me) -> quantity(list(req, me, true), "noPayQuantity", UNPAID));
        Api.onUser("AdvisoryOrder_orderQuantityProfessionPeopleUser", (req, me) -> quantity(list(req, me, false), "noConfrimQuantity", WAITING));
    }

    /** Paid (or free): the order waits for the expert and holds the fee until it ends. */
    private static void held(JsonObject o) {
        if (status(o) == UNPAID) {
            o.addProperty("orderStatus", WAITING);
        }
    }

    /** The held fee goes into to's wallet, with a wallet record. */
    private static void release(JsonObject o, User to, String useWay, int recordStatus) {
        double money = o.get("payMoney").getAsDouble();
        if (money > 0) {
            WalletApi.record(to, money, useWay, recordStatus);
        }
    }

    private static int status(JsonObject o) {
        return o.get("orderStatus").getAsInt();
    }

    /** The order of req's orderNumber if me is its asker (asAsker) or its expert (who does not see unpaid orders). */
    private static JsonObject order(Req req, User me, boolean asAsker) {
        for (JsonObject o : Store.table(ORDERS).values()) {
            if (o.get("orderNumber").getAsString().equals(req.str("orderNumber"))) {
                return asAsker ? (o.get("advisoryUserId").getAsLong() == me.id ? o : null)
                        : (o.get("professionPeopleUserId").getAsLong() == me.id && status(o) != UNPAID ? o : null);
            }
        }
        return null;
    }

    private static JsonObject step(JsonObject o, int from, int to) {
        if (o == null) {
            return Reply.error("订单不存在");
        }
        if (status(o) != from) {
            return Reply.error("订单状态已改变，请刷新");
        }
        o.addProperty("orderStatus", to);
        return Reply.ok();
    }

    /** The Consult the app reads: the order with both parties' names and avatars. */
    private static JsonObject consult(JsonObject o) {
        JsonObject c = o.deepCopy();
        User asker = Store.user(o.get("advisoryUserId").getAsLong());
        User expert = Store.user(o.get("professionPeopleUserId").getAsLong());
        c.addProperty("advisoryUserNick", asker.nick);
        c.addProperty("advisoryUserImage", asker.image);
        c.addProperty("professionPeopleUserNick", expert.nick);
        c.addProperty("professionPeopleUserImage", expert.image);
        return c;
    }

    private static JsonObject single(JsonObject o) {
        return o == null ? Reply.error("订单不存在") : Reply.ok(consult(o));
    }

    /** me's orders as asker or as expert (paid ones), newest first, of orderStatus when it is not 0. */
    private static List<JsonObject> list(Req req, User me, boolean asAsker) {
        int status = req.integer("orderStatus", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : Store.table(ORDERS).values()) {
            boolean mine = asAsker ? o.get("advisoryUserId").getAsLong() == me.id
                    : o.get("professionPeopleUserId").getAsLong() == me.id && status(o) != UNPAID;
            if (mine && (status == 0 || status(o) == status)) {
                rows.add(0, consult(o));
            }
        }
        return rows;
    }

    private static JsonObject quantity(List<JsonObject> orders, String openKey, int openStatus) {
        int open = 0;
        int finished = 0;
        for (JsonObject o : orders) {
            open += status(o) == openStatus ? 1 : 0;
            finished += status(o) == RESOLVED || status(o) == EVALUATED ? 1 : 0;
        }
        JsonObject q = new JsonObject();
        q.addProperty("allQuantity", orders.size());
        q.addProperty(openKey, open);
        q.addProperty("finishQuantity", finished);
        return Reply.ok(q);
    }

    /** The thread of o, oldest first. */
    private static JsonObject contents(Req req, JsonObject o) {
        if (o == null) {
            return Reply.error("订单不存在");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : Store.table(CONTENTS).values()) {
            if (c.get("orderNumber").equals(o.get("orderNumber"))) {
                rows.add(c);
            }
        }
        return Reply.page(rows, req.integer("pageNo", 1));
    }

    /** A message in o's thread by the asker (1) or the expert (2), while the expert is answering. */
    private static JsonObject publish(Req req, JsonObject o, int by) {
        if (o == null) {
            return Reply.error("订单不存在");
        }
        if (status(o) != ANSWERING) {
            return Reply.error("订单状态已改变，请刷新");
        }
        if (req.str("text", "").isEmpty() && req.str("images", "").isEmpty()) {
            return Reply.error("请输入内容或者选择图片");
        }
        addContent(req, o, by);
        return Reply.ok();
    }

    private static JsonObject addContent(Req req, JsonObject o, int by) {
        String images = req.str("images", "");
        int floor = 0;
        for (JsonObject c : Store.table(CONTENTS).values()) {
            floor += c.get("orderNumber").equals(o.get("orderNumber")) ? 1 : 0;
        }
        JsonObject c = new JsonObject();
        c.add("orderNumber", o.get("orderNumber"));
        c.add("advisoryUserId", o.get("advisoryUserId"));
        c.add("professionPeopleUserId", o.get("professionPeopleUserId"));
        c.addProperty("text", req.str("text", ""));
        c.addProperty("images", images);
        c.addProperty("imageSize", images.isEmpty() ? 0 : images.split(",").length);
        c.addProperty("contentType", 1);
        c.addProperty("floor", floor + 1);
        c.addProperty("isFirstContent", floor == 0 ? 1 : 0);
        c.addProperty("advisoryContentType", by);
        c.addProperty("createTime", Store.now());
        Store.table(CONTENTS).put(Store.nextId(), c);
        return c;
    }
}
