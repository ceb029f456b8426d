/*
 * Handles incoming packets of two kinds. For a chat message, it takes the sender's numeric id from
 * the JID and looks that sender up in the local friend database. Unknown senders, or friends with
 * rstatus 2, are handed to the UI as a "newFriendAndMsg" broadcast. For other friends, createMsg
 * stores the message in the shared conversation map and the history table, broadcasts it, and
 * plays a sound unless the app is in the background. An Authentication packet with an error is
 * re-broadcast as "ReLogin" with the same "code" extra that LoginReceiver switches on.
 */
package com.pelvano.expertfavor.listener;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;

import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.db.HistoryDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.model.ChatMsg;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.model.OneMessages;
import com.pelvano.expertfavor.utils.DateUtil;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class MessageListener implements PacketListener
{
	private Context context;
	private MemberInfo memberInfo;
	private OneMessages mOneMessages;

	// 收到的包，内含多类消息，需要解析
	private Message nowMessage;
	/**
	 * Parts of the current chat message, written by privateChat and read, then partly blanked, by
	 * createMsg; each chat packet overwrites them.
	 */
	private String friendId;
	private String msgType;
	private String resLink;
	private String resTime;
	private String stanza;
	private String title;

	@Override
	public void processPacket(Packet packet)
	{
		context = EPApplication.rmApplication.getApplicationContext();
		if (packet instanceof Message)
		{

			nowMessage = (Message) packet;
			// 解析出类型（单聊或群聊）
			Message.Type type = nowMessage.getType();
			if (type == Message.Type.chat)
			{
				privateChat(nowMessage);
			} else if (type == Message.Type.groupchat)
			{
			}
		} else if (packet instanceof Authentication)
		{
			Authentication auth = (Authentication) packet;

			XMPPError error = auth.getError();
			// Only failed authentications are forwarded; the error code, for example 409, travels
			// as the "code" extra.
			if (error != null)
			{
				Intent reLoginIntent = new Intent("ReLogin");
				reLoginIntent.putExtra("code", error.getCode());
				context.sendBroadcast(reLoginIntent);
			}
		}
	}

	/**
	 * Finds this app's process by package name and reports true only when its importance is
	 * exactly IMPORTANCE_BACKGROUND; any other importance, or no matching process, yields false.
	 */
	private boolean isBackground(final Context context)
	{
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses)
		{
			if (appProcess.processName.equals(context.getPackageName()))
			{
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
				{
					return true;
				} else
				{
					return false;
				}
			}
		}
		return false;
	}

	private void privateChat(Message nowMessage)
	{
		String friendJID = nowMessage.getFrom();
		// A message without a sender is dropped before any field is overwritten.
		if (friendJID == null)
		{
			return;
		}
		if (friendJID.contains("/"))
		{
			// 截去JID中的resource部分
			friendJID = friendJID.substring(0, friendJID.indexOf("/"));
		}
		friendId = BaseActivity.getUserName(friendJID);
		msgType = nowMessage.getBody("msgType");
		resLink = nowMessage.getBody("resLink");
		resTime = nowMessage.getBody("resTime");
		stanza = nowMessage.getBody("stanza");
		title = nowMessage.getBody("title");

		long friendUserId;
		// A sender whose user name is not a number, such as "admin", is dropped without any
		// broadcast.
		try
		{
			friendUserId = Long.parseLong(friendId);
		} catch (NumberFormatException e)
		{
			return;
		}

		memberInfo = UserMemberDb.getInstance(context).getInfo(
				friendUserId);

		// 发送方不在本地好友库中（或状态为2）时广播交由界面处理，否则直接创建消息
		if (memberInfo == null)
		{
			Intent newFriendAndMsgIntent = new Intent("newFriendAndMsg");
			newFriendAndMsgIntent.putExtra("friendId", friendId);
			newFriendAndMsgIntent.putExtra("msgType", msgType);
			newFriendAndMsgIntent.putExtra("resLink", resLink);
			newFriendAndMsgIntent.putExtra("resTime", resTime);
			newFriendAndMsgIntent.putExtra("stanza", stanza);
			newFriendAndMsgIntent.putExtra("title", title);
			EPApplication.rmApplication.sendBroadcast(newFriendAndMsgIntent);
		} else if (memberInfo.rstatus == 2)
		{
			Intent newFriendAndMsgIntent = new Intent("newFriendAndMsg");
			newFriendAndMsgIntent.putExtra("friendId", friendId);
			newFriendAndMsgIntent.putExtra("msgType", msgType);
			newFriendAndMsgIntent.putExtra("resLink", resLink);
			newFriendAndMsgIntent.putExtra("resTime", resTime);
			newFriendAndMsgIntent.putExtra("stanza", stanza);
			newFriendAndMsgIntent.putExtra("title", title);
			EPApplication.rmApplication.sendBroadcast(newFriendAndMsgIntent);
		} else
		{
			createMsg();
		}

	}

	private void createMsg()
	{
		// Blanks the parts a type does not use: types 1 and 100 clear the link and set the
		// duration to "0", type 2 clears text and duration, and types 3 and 4 clear only the text.
		if (msgType == null)
		{
			return;
		}
		if (msgType.equals("1"))
		{
			resLink = "";
			resTime = "0";
		} else if (msgType.equals("2"))
		{
			stanza = "";
			resTime = "0";
		} else if (msgType.equals("3"))
		{
			stanza = "";
		} else if (msgType.equals("4"))
		{
			stanza = "";
		} else if (msgType.equals("100"))
		{
			resLink = "";
			resTime = "0";
		}

		int msgTypeValue;
		int resTimeValue;
		// If either value is not numeric, nothing is stored; for example, type 5 with no resTime
		// part fails here because parseInt(null) throws NumberFormatException.
		try
		{
			msgTypeValue = Integer.parseInt(msgType);
			resTimeValue = Integer.parseInt(resTime);
		} catch (NumberFormatException e)
		{
			return;
		}

		// The sender's id fills both the sender and the conversation-partner arguments, because
		// this is an incoming message.
		ChatMsg chatMsg = new ChatMsg(Long.MAX_VALUE, Long.valueOf(friendId),
				DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza,
				msgTypeValue, title, resLink, resTimeValue,
				Long.valueOf(friendId), "friend",
				memberInfo.image);
		mOneMessages = EPApplication.AllMessageMapData.get("friend"+friendId);
		if (mOneMessages == null)
		{
			mOneMessages = new OneMessages();
			EPApplication.AllMessageMapData.put("friend"+friendId,
					mOneMessages);
		}
		mOneMessages.chatMsgs.add(chatMsg);
		// The running unread count is copied into the HistoryMsg below, so the third message in a
		// row gives the saved row a count of 3.
		mOneMessages.NewMessageCount++;

		String msg = "";
		String name = "";
		// The friend's remark is shown when set; an empty remark falls back to the nickname.
		if (memberInfo.remark.equals(""))
		{
			name = memberInfo.nick;
		} else
		{
			name = memberInfo.remark;
		}
		// Unlike outgoing messages, types 100 and 21 also preview their text here.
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
		} else if (msgType.equals("100"))
		{
			msg = stanza;
		} else if (msgType.equals("21"))
		{
			msg = stanza;
		}
		HistoryMsg historyMsg = new HistoryMsg(memberInfo.userId, name,
				memberInfo.image, DateUtil.now_yyyy_MM_dd_HH_mm_ss(), msg,
				msgType, mOneMessages.NewMessageCount, 1, "friend");
		HistoryDb.getInstance(context).saveTalking(historyMsg);
		
		Intent newMsgIntent = new Intent("newMsg");
		newMsgIntent.putExtra("historyMsg", historyMsg);
		EPApplication.rmApplication.sendBroadcast(newMsgIntent);
		
		EPApplication.rmApplication.sendBroadcast(new Intent(
				"upMessage/friend=" + friendId));
		// The notification sound plays only when isBackground returns false.
		if (!isBackground(context))
		{
			EPApplication.appSound(context);
		}

	}
}
