// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Login_* (accounts, sessions, SMS captchas) and Member_* (the member's own profile and settings). */
final class AccountApi {
    static final int INVITATION_TIMES = 10;

    private AccountApi() {
    }

    static void register() {
        Api.on("Login_registCaptcha", req -> {
            String phone = req.str("phone", "");
            if (!phone.matches("^1\\d{10}$")) {
                return Reply.error("手机号格式错误");
            }
            if (Store.userByPhone(phone) != null) {
                return Reply.error("该手机号已注册");
            }
            Store.sendCaptcha("register", phone);
            return Reply.ok();
        });
        Api.on("Login_findPassCaptcha", req -> {
            String phone = req.str("phone", "");
            if (Store.userByPhone(phone) == null) {
                return Reply.error("该手机号未注册");
            }
            Store.sendCaptcha("findPass", phone);
            return Reply.ok();
        });
        Api.onUser("Login_banderCaptcha", (req, me) -> {
            String phone = req.str("phone", "");
            if (!phone.matches("^1\\d{10}$")) {
                return Reply.error("手机号格式错误");
            }
            if (Store.userByPhone(phone) != null) {
                return Reply.error("该手机号已被绑定");
            }
            Store.sendCaptcha("bind", phone);
            return Reply.ok();
        });
        Api.on("Login_register", req -> {
            String phone = req.str("phone", "");
            String code = req.str("invitationCode", "");
            User inviter = null;
            for (User u : Store.users.values()) {
                inviter = code.equalsIgnoreCase(u.invitationCode) ? u : inviter;
            }
            if (Store.userByPhone(phone) != null) {
                return Reply.error("该手机号已注册");
            }
            if (!code.isEmpty() && inviter == null) {
                return Reply.error("邀请码不存在");
            }
            if (inviter != null && inviter.invitationUsedTimes >= INVITATION_TIMES) {
                return Reply.error("邀请码已用完");
            }
            if (!Store.useCaptcha("register", phone, req.str("captcha"))) {
                return Reply.error("验证码错误");
            }
            User user = new User(Store.nextId());
            user.phoneNum = phone;
            user.password = req.str("password");
            if (inviter != null) {
                inviter.invitationUsedTimes++;
                user.invitedBy = inviter.id;
            }
            Store.users.put(user.id, user);
            return Reply.ok();
        });
        Api.on("Login_login", req -> {
            User user = Store.userByPhone(req.str("phone", ""));
            if (user == null || user.password == null) {
                return Reply.error("该手机号未注册");
            }
            if (!user.password.equals(req.str("password"))) {
                return Reply.error("密码错误");
            }
            return loggedIn(user, req, user.phoneNum);
        });
        Api.on("Login_loginByUnion", req -> {
            String unionId = req.str("unionId", "");
            String union = req.str("unionType") + ":" + (unionId.isEmpty() ? req.str("openId") : unionId);
            User user = null;
            for (User u : Store.users.values()) {
                user = union.equals(u.union) ? u : user;
            }
            if (user == null) {
                user = new User(Store.nextId());
                user.union = union;
                user.nick = req.str("nick", "");
                user.image = req.str("image", "");
                user.sex = req.integer("sex", 0);
                Store.users.put(user.id, user);
            }
            return loggedIn(user, req, user.nick);
        });
        Api.onUser("Login_loginOut", (req, me) -> {
            me.sessionId = null;
            return Reply.ok();
        });
        Api.onUser("Login_bindingPhone", (req, me) -> {
            String phone = req.str("phone", "");
            if (Store.userByPhone(phone) != null) {
                return Reply.error("该手机号已被绑定");
            }
            if (!Store.useCaptcha("bind", phone, req.str("captcha"))) {
                return Reply.error("验证码错误");
            }
            me.phoneNum = phone;
            return Reply.ok();
        });
        Api.on("Login_findPassWord", req -> {
            String phone = req.str("phone", "");
            User user = Store.userByPhone(phone);
            if (user == null) {
                return Reply.error("该手机号未注册");
            }
            if (!Store.useCaptcha("findPass", phone, req.str("captcha"))) {
                return Reply.error("验证码错误");
            }
            user.password = req.str("password");
            return Reply.ok();
        });

        Api.onUser("Member_myInfo", (req, me) -> Reply.ok(me.info()));
        Api.onUser("Member_modifyInfo", (req, me) -> {
            me.nick = req.str("nick", me.nick);
            me.image = req.str("image", me.image);
            me.age = req.integer("age", me.age);
            me.sex = req.integer("sex", me.sex);
            me.provinceId = req.lng("provinceId", me.provinceId);
            me.cityId = req.lng("cityId", me.cityId);
            me.interestedProfessionTypeIds = req.str("interestedProfessionTypeIds", me.interestedProfessionTypeIds);
            return Reply.ok();
        });
        Api.onUser("Member_modifyPass", (req, me) -> {
            if (me.password == null || !me.password.equals(req.str("oldPass"))) {
                return Reply.error("原密码错误");
            }
            me.password = req.str("newPass");
            return Reply.ok();
        });
        // the app reports activity on every return to the main screen, logged in or not: a visitor's is not recorded
        Api.on("Member_activeRecord", req -> {
            if (req.me != null) {
                req.me.lastActive = Store.now();
            }
            return Reply.ok();
        });
        Api.onUser("Member_walletAndOther", (req, me) -> {
            JsonObject o = new JsonObject();
            o.addProperty("userId", me.id);
            o.addProperty("wallet", me.wallet);
            o.addProperty("frozenWallet", me.frozenWallet);
            o.addProperty("creditScore", me.creditScore);
            o.addProperty("attentionQuantity", me.followed.size());
            o.addProperty("canWithdrawCreditWallet", me.wallet);
            return Reply.ok(o);
        });
        Api.onUser("Member_userSettingInfo", (req, me) -> {
            JsonObject o = new JsonObject();
            o.addProperty("userId", me.id);
            o.addProperty("isReceivePushMsg", me.isReceivePushMsg);
            return Reply.ok(o);
        });
        Api.onUser("Member_modifyUserSetting", (req, me) -> {
            int value = req.integer("isReceivePushMsg", -1);
            if (value != 0 && value != 1) {
                return Reply.error("设置值错误");
            }
            me.isReceivePushMsg = value;
            return Reply.ok();
        });
        Api.onUser("Member_simpleRealNameVerifyStatus", (req, me) -> me.realName == null ? Reply.noData() : Reply.ok(me.realName));
        // decided at once: a name of 2-15 Chinese characters (a middle dot allowed) passes, any other is rejected
        Api.onUser("Member_simpleUpRealNameInfo", (req, me) -> {
            String name = req.str("realName", "").trim();
            if (name.isEmpty()) {
                return Reply.error("请填写真实姓名");
            }
            if (me.phoneNum.isEmpty()) {
                return Reply.error("请先绑定手机");
            }
            if (me.realName != null && me.realName.get("isChecked").getAsInt() != 2) {
                return Reply.error("已提交实名认证，不能更改");
            }
            boolean passed = name.length() >= 2 && name.length() <= 15 && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
            JsonObject o = new JsonObject();
            o.addProperty("userId", me.id);
            o.addProperty("realName", name);
            o.addProperty("mark", passed ? "" : "姓名须为2-15个汉字");
            o.addProperty("isChecked", passed ? 1 : 2);
            me.realName = o;
            return Reply.ok();
        });
        Api.onUser("Member_checkInfoIsFull", (req, me) ->
                me.nick.isEmpty() || me.image.isEmpty() ? Reply.code(7, "请完善个人资料", null) : Reply.ok());
    }

    private static JsonObject loggedIn(User user, Req req, String userName) {
        user.sessionId = UUID.randomUUID().toString().replace("-", "");
        user.channelId = req.str("channelId", "");
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("sessionId", user.sessionId);
        o.addProperty("userName", userName);
        return Reply.ok(o);
    }
}
