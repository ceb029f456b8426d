package com.pelvano.expertfavor.xmpp;

import android.content.Context;

import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.utils.SCToastUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * XMPP 连接（单例）：连接、登录、发送聊天消息与好友申请
 */
public class XmppConnection {
    private static final int SERVER_PORT = 5222;
    /**
     * 登录资源名，PresenceListener 会去掉它
     */
    private static final String RESOURCE = "Smark-Android";

    private static XmppConnection xmppConnection = new XmppConnection();

    /**
     * 未建立时为 null；关闭连接后重新置为 null，下次 getConnection 时重建
     */
    public XMPPConnection connection;

    public static XmppConnection getInstance() {
        return xmppConnection;
    }

    /**
     * 取得连接，没有时新建并连接；连接失败也返回新建的对象，由 login 再次连接
     */
    public XMPPConnection getConnection() {
        if (connection == null) {
            ConnectionConfiguration config = new ConnectionConfiguration(PGlobalConfig.SERVER_HOST, SERVER_PORT, PGlobalConfig.SERVER_HOST);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            // 好友申请由用户同意或拒绝，不自动接受
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
            connection = new XMPPConnection(config);
            try {
                connection.connect();
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    /**
     * 登录，密码为接口登录返回的 sessionId
     */
    public boolean login(String userId, String sessionId, Context context) {
        try {
            if (!getConnection().isConnected()) {
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                connection.login(userId, sessionId, RESOURCE);
            }
            return true;
        } catch (XMPPException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void closeConnection() {
        if (connection != null) {
            if (connection.isConnected()) {
                connection.disconnect();
            }
            connection = null;
        }
    }

    /**
     * 发送聊天消息，各部分放在不同语言的 body 中；content 为文字/位置的 stanza，或图片/语音/视频的 resLink
     */
    public void sendMsgByType(Context context, String toJid, String content, String msgType, String resTime,
                              Message.Type type, String title) {
        boolean isRes = "2".equals(msgType) || "3".equals(msgType) || "4".equals(msgType);
        Message message = new Message(toJid, type);
        message.addBody("msgType", msgType);
        message.addBody("stanza", isRes ? "" : content);
        message.addBody("resLink", isRes ? content : "");
        message.addBody("resTime", resTime);
        message.addBody("title", title);
        send(context, message);
    }

    /**
     * 好友申请（apply）或对申请的答复（agree/refuse），otherUserId 为对方用户id
     */
    public void rosterApply(Context context, String otherUserId, String askMark, ApplyExt.ApplyStatus status) {
        ApplyExt applyExt = applyExt(ApplyExt.ApplyMethod.rosterApply, status);
        applyExt.putParam("otherUserId", otherUserId);
        applyExt.putParam("askMark", askMark);
        if (send(context, applyExt) && status == ApplyExt.ApplyStatus.apply) {
            // 通知对方：带 applyMethod=rosterApply 的订阅请求
            Presence presence = new Presence(Presence.Type.subscribe);
            presence.setTo(otherUserId + "@" + PGlobalConfig.SERVER_HOST);
            presence.setProperty("applyMethod", ApplyExt.ApplyMethod.rosterApply.toString());
            send(context, presence);
        }
    }

    public void groupApply(Context context, String groupId, String askMark, String otherUserId, ApplyExt.ApplyStatus status) {
        ApplyExt applyExt = applyExt(ApplyExt.ApplyMethod.groupApply, status);
        applyExt.putParam("groupId", groupId);
        applyExt.putParam("askMark", askMark);
        applyExt.putParam("otherUserId", otherUserId);
        send(context, applyExt);
    }

    private ApplyExt applyExt(ApplyExt.ApplyMethod method, ApplyExt.ApplyStatus status) {
        ApplyExt applyExt = new ApplyExt();
        applyExt.setType(IQ.Type.SET);
        applyExt.setTo(PGlobalConfig.SERVER_HOST);
        applyExt.setApplyMethod(method);
        applyExt.setApplyStatus(status);
        return applyExt;
    }

    /**
     * 未登录时不发送，提示网络异常
     */
    private boolean send(Context context, Packet packet) {
        if (connection == null || !connection.isAuthenticated()) {
            SCToastUtil.showToast(context, "网络连接异常，请检查您的网络状况！");
            return false;
        }
        connection.sendPacket(packet);
        return true;
    }
}
