// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tran_* (wallet records, withdraw accounts, withdrawals) and Pay_* (paying a Money order by wallet, Alipay or
 * WeChat, and the providers' payment notices). A record is the UserMoney object the app reads; its statusType
 * follows the app's tranStatusMap: 0 待支付, 1 交易成功, 2 处理中, -1 交易失败, -50 已退款.
 */
public final class WalletApi {
    static final double MIN_WITHDRAW = 10;
    private static final String MONEY = "^[0-9]+([.][0-9]{1,2})?$";

    private WalletApi() {
    }

    /**
     * For the other modules (under Store.LOCK): adds a transaction record for user and moves the wallet by
     * signedAmount (income &gt; 0, spending &lt; 0) when the record is settled (status 1 交易成功 or -50 已退款);
     * other statuses only record. The payer's record of a Money order is written by Pay_*, not by its module.
     */
    public static void record(User user, double signedAmount, String useWay, int status) {
        add(user, signedAmount, useWay, status, "");
        if (status == 1 || status == -50) {
            user.wallet += signedAmount;
        }
    }

    private static JsonObject add(User user, double signedAmount, String useWay, int status, String tranOrderId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.nextId());
        o.addProperty("userId", user.id);
        o.addProperty("tranOrderId", tranOrderId);
        o.addProperty("tranMoney", Math.abs(signedAmount));
        o.addProperty("useWay", useWay);
        o.addProperty("useType", signedAmount > 0 ? 1 : 2);
        o.addProperty("createTime", Store.now());
        o.addProperty("statusType", status);
        Store.table("tranRecords").put(o.get("id").getAsLong(), o);
        return o;
    }

    /** The payer's record of a Money order (one per order), made 待支付 when missing. */
    private static JsonObject payRecord(Money.Order order) {
        for (JsonObject o : Store.table("tranRecords").values()) {
            if (o.get("tranOrderId").getAsString().equals(String.valueOf(order.id))) {
                return o;
            }
        }
        return add(order.payer, -order.money, order.useWay, 0, String.valueOf(order.id));
    }

    /** The caller's unpaid order named by tranOrderId, or null. */
    private static Money.Order unpaid(Req req, User me) {
        String id = req.str("tranOrderId", "");
        Money.Order order = id.matches("\\d+") ? Money.orders.get(Long.parseLong(id)) : null;
        return order != null && order.payer == me && !order.paid ? order : null;
    }

    /** A provider's notice: the order is paid outside the wallet. */
    private static JsonObject settle(Money.Order order) {
        if (order == null) {
            return Reply.error("订单不存在");
        }
        if (!order.paid) {
            payRecord(order).addProperty("statusType", 1);
            Money.paid(order);
        }
        return Reply.ok();
    }

    private static boolean realNamePassed(User me) {
        return me.realName != null && me.realName.get("isChecked").getAsInt() == 1;
    }

    private static JsonObject systemBank(long id) {
        for (JsonElement e : Store.seedList("banks")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject account(User me, long id) {
        JsonObject o = Store.table("bankAccounts").get(id);
        return o != null && o.get("userId").getAsLong() == me.id ? o : null;
    }

    static void register() {
        Api.on("Tran_bankInfoList", req -> Reply.list(Store.seedList("banks").asList()));
        Api.onUser("Tran_myBankCards", (req, me) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : Store.table("bankAccounts").values()) {
                if (o.get("userId").getAsLong() == me.id) {
                    mine.add(o);
                }
            }
            return Reply.list(mine);
        });
        Api.onUser("Tran_bindBankCard", (req, me) -> {
            JsonObject bank = systemBank(req.lng("bankId", 0));
            String accountNo = req.str("accountNo", "").trim();
            String location = req.str("openAccountLocation", "").trim();
            if (!realNamePassed(me)) {
                return Reply.error("请先通过实名认证");
            }
            if (bank == null) {
                return Reply.error("请选择开户银行");
            }
            boolean card = bank.get("bankType").getAsInt() == 1;
            if (card ? !accountNo.matches("^(\\d{16}|\\d{19})$") || location.isEmpty() : accountNo.isEmpty()) {
                return Reply.error(card ? "请填写正确的卡号和开户网点" : "请输入支付宝账号");
            }
            for (JsonObject o : Store.table("bankAccounts").values()) {
                if (o.get("userId").getAsLong() == me.id && o.get("accountNo").getAsString().equals(accountNo)) {
                    return Reply.error("该账号已添加");
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.nextId());
            o.addProperty("userId", me.id);
            o.addProperty("bankName", bank.get("bankName").getAsString());
            o.addProperty("bankLogo", bank.get("bankLogo").getAsString());
            o.addProperty("bankType", bank.get("bankType").getAsInt());
            o.addProperty("accountNo", accountNo);
            o.addProperty("accountPerson", me.realName.get("realName").getAsString());
            o.addProperty("openAccountLocation", location);
            Store.table("bankAccounts").put(o.get("id").getAsLong(), o);
            return Reply.ok();
        });
        Api.onUser("Tran_removeBankCard", (req, me) -> {
            JsonObject o = account(me, req.lng("bankAccountId", 0));
            if (o == null) {
                return Reply.error("账号不存在");
            }
            Store.table("bankAccounts").remove(o.get("id").getAsLong());
            return Reply.ok();
        });
        // a withdrawal waits for the bank transfer: its money leaves the wallet into frozenWallet, record 处理中
        Api.onUser("Tran_changeCash", (req, me) -> {
            String money = req.str("money", "");
            JsonObject o = account(me, req.lng("bankAccountId", 0));
            if (!realNamePassed(me)) {
                return Reply.error("请先通过实名认证");
            }
            if (o == null) {
                return Reply.error("请选择提现账号");
            }
            if (!money.matches(MONEY) || Double.parseDouble(money) < MIN_WITHDRAW) {
                return Reply.error("提现金额不能小于10元，精确到小数点后2位");
            }
            double amount = Double.parseDouble(money);
            if (amount > me.wallet) {
                return Reply.code(9, "您可提现的金额不足", null);
            }
            me.wallet -= amount;
            me.frozenWallet += amount;
            record(me, -amount, "提现到" + o.get("bankName").getAsString(), 2);
            return Reply.ok();
        });
        Api.onUser("Tran_tranRecords", (req, me) -> {
            // tranType is not a filter here (the wallet screen sends 200 meaning its page size)
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject o : Store.table("tranRecords").values()) {
                if (o.get("userId").getAsLong() == me.id) {
                    mine.add(0, o);
                }
            }
            return Reply.page(mine, req.integer("pageNo", 1));
        });

        Api.onUser("Pay_walletPayTran", (req, me) -> {
            Money.Order order = unpaid(req, me);
            if (order == null) {
                return Reply.error("订单不存在或已支付");
            }
            if (me.wallet < order.money) {
                return Reply.code(9, "余额不足，无法支付", null);
            }
            me.wallet -= order.money;
            payRecord(order).addProperty("statusType", 1);
            Money.paid(order);
            return Reply.ok();
        });
        // Alipay: the signed order string for PayTask.pay; the Alipay stand-in posts its notice to notify_url
        Api.onUser("Pay_alipayFastPayTran", (req, me) -> {
            Money.Order order = unpaid(req, me);
            if (order == null) {
                return Reply.error("订单不存在或已支付");
            }
            payRecord(order);
            String info = "out_trade_no=\"" + order.id + "\"&subject=\"" + order.useWay + "\"&total_fee=\""
                    + String.format("%.2f", order.money) + "\"&notify_url=\"" + StubServer.BASE + "api/Pay_alipayNotify\"";
            JsonObject o = new JsonObject();
            // The sign is the hex of the order string's Java hashCode, though sign_type says RSA;
            // Alipay's own sign is an RSA signature over that string.
            o.addProperty("payInfo", info + "&sign=\"" + Integer.toHexString(info.hashCode()) + "\"&sign_type=\"RSA\"");
            return Reply.ok(o);
        });
        Api.on("Pay_alipayNotify", req -> {
            Money.Order order = Money.orders.get(req.lng("out_trade_no", 0));
            boolean paid = "TRADE_SUCCESS".equals(req.str("trade_status")) && order != null
                    && String.format("%.2f", order.money).equals(req.str("total_fee"));
            return paid ? settle(order) : Reply.error("通知无效");
        });
        // WeChat: the app-pay request fields (prepayid "wx<order>"); as WeChat's unified order would keep it, the
        // notify_url goes with the request (in package) for the WeChat stand-in to post its notice to
        Api.onUser("Pay_wxpayAppPayTran", (req, me) -> {
            Money.Order order = unpaid(req, me);
            if (order == null) {
                return Reply.error("订单不存在或已支付");
            }
            payRecord(order);
            JsonObject o = new JsonObject();
            o.addProperty("appid", "YOUR_WX_APP_ID");
            o.addProperty("partnerid", "stub");
            o.addProperty("prepayid", "wx" + order.id);
            o.addProperty("noncestr", Long.toHexString(Store.nextId()));
            o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.addProperty("package", "Sign=WXPay&notify_url=" + StubServer.BASE + "api/Pay_wxpayNotify");
            // The sign is the hex of this JSON text's Java hashCode, not the signature WeChat
            // computes over the sorted request fields.
            o.addProperty("sign", Integer.toHexString(o.toString().hashCode()));
            return Reply.ok(o);
        });
        Api.on("Pay_wxpayNotify", req -> {
            String prepay = req.str("prepay_id", "");
            Money.Order order = prepay.matches("wx\\d+") ? Money.orders.get(Long.parseLong(prepay.substring(2))) : null;
            return "SUCCESS".equals(req.str("result_code")) ? settle(order) : Reply.error("通知无效");
        });
    }
}
