/*
 * Runs on each outgoing packet that passes the private-chat filter. For a chat message, it builds
 * a ChatMsg from the message's named body parts. It appends that ChatMsg to the shared in-memory
 * conversation in EPApplication.AllMessageMapData, keyed by "friend" plus the recipient id. It
 * then rewrites that contact's stored history row with a preview and the current time, and
 * broadcasts "upMessage/friend=<id>". Group chat messages pass through without any of this.
 */
package com.pelvano.expertfavor.listener;

import android.content.Context;
import android.content.Intent;

import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.db.HistoryDb;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.model.ChatMsg;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.model.OneMessages;
import com.pelvano.expertfavor.utils.DateUtil;
import com.pelvano.utils.PreferenceUtil;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessageInterceptor implements PacketInterceptor
{
	private Context context;
	private MemberInfo memberInfo;
	private OneMessages mOneMessages;

	@Override
	public void interceptPacket(Packet packet)
	{
		context = EPApplication.rmApplication.getApplicationContext();
		if (packet instanceof Message)
		{
			Message nowMessage = (Message) packet;
			// 解析出类型（单聊或群聊）
			Message.Type type = nowMessage.getType();
			// memberInfo is the current user's own profile, looked up by the stored userId; its
			// image is attached to the outgoing ChatMsg.
			memberInfo = MineInfoDb
					.getInstance(context)
					.getInfo(
							PreferenceUtil
									.readLongValue(context, "userId"));
			if (type == Message.Type.chat)
			{
				privateChat(nowMessage);
			} else if (type == Message.Type.groupchat)
			{
			}
		}
	}

	private void privateChat(Message nowMessage)
	{
		// The recipient JID has its resource cut off, so "42@host/phone" becomes "42@host" before
		// the user name is taken from it.
		String friendJID = nowMessage.getTo();
		if (friendJID.contains("/"))
		{
			// 截去JID中的resource部分
			friendJID = friendJID.substring(0, friendJID.indexOf("/"));
		}
		String myTo = BaseActivity.getUserName(friendJID);

		String msgType = nowMessage.getBody("msgType");
		String resLink = nowMessage.getBody("resLink");
		String resTime = nowMessage.getBody("resTime");
		String stanza = nowMessage.getBody("stanza");
		String title = nowMessage.getBody("title");
		// msgType, resTime and the recipient name must be numeric strings: the valueOf calls throw
		// before anything is stored or broadcast.
		ChatMsg chatMsg = new ChatMsg(Long.MAX_VALUE, PreferenceUtil.readLongValue(context, "userId"),
				DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza,
				Integer.valueOf(msgType), title, resLink, Integer
						.valueOf(resTime), Long.valueOf(myTo), "friend",
				memberInfo.image);
		// The key format matches MessageListener, so for example both directions of a chat with
		// user 42 share the entry "friend42".
		mOneMessages = EPApplication.AllMessageMapData.get("friend"+myTo);
		if (mOneMessages == null)
		{
			mOneMessages = new OneMessages();
			EPApplication.AllMessageMapData.put("friend"+myTo,
					mOneMessages);
		}

		
		
		// Sent messages are appended without raising NewMessageCount, so they never count as
		// unread.
		mOneMessages.chatMsgs.add(chatMsg);

		String msg = "";
		// Type 1 previews its text and types 2 to 5 use placeholder labels; any other type leaves
		// the preview empty.
		if (msgType.equals("1"))
		{
			msg = stanza;
		} else if (msgType.equals("2"))
		{
			msg = "【图片】";
		} else if (msgType.equals("3"))
		{
			msg = "【语音】";
		} else if (msgType.equals("4"))
		{
			msg = "【视频】";
		} else if (msgType.equals("5"))
		{
			msg = "【位置】";
		}

		// The history row for this contact is fetched, its type, preview and date are overwritten,
		// and the row is written back.
		HistoryMsg historyMsg = HistoryDb.getInstance(context).getHistoryMsg(
				myTo, "friend");

		historyMsg.msgType = msgType;
		historyMsg.stanza = msg;
		historyMsg.date = DateUtil.now_yyyy_MM_dd_HH_mm_ss();

		HistoryDb.getInstance(context).updateMsg(historyMsg);

		EPApplication.rmApplication.sendBroadcast(new Intent("upMessage/friend="
				+ myTo));
	}
}
