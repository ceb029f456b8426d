/*
 * Takes a broadcast carrying a serializable list of PrivateChat summaries and writes one history
 * row per entry. Each row gets the friend's display name, a preview of the last message, that
 * message's date and the unread count. Entries whose user is not in the local friend database are
 * skipped.
 */
package com.pelvano.expertfavor.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvano.expertfavor.db.HistoryDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.model.PrivateChat;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatReceiver extends BroadcastReceiver
{
	/**
	 * Replaced by the list from each broadcast, so nothing carries over between calls.
	 */
	private List<PrivateChat> privateChats = new ArrayList<PrivateChat>();
	@Override
	public void onReceive(Context context, Intent intent)
	{
		privateChats = (List<PrivateChat>) intent.getSerializableExtra("privateChats");
		for(PrivateChat item : privateChats )
		{
			// item.userId must be a numeric string for Long.valueOf to parse.
			MemberInfo memberInfo = UserMemberDb.getInstance(context).getInfo(Long.valueOf((item.userId)));
			if(memberInfo == null)
			{
				continue;
			}
			String name = "";
			if (memberInfo.remark.equals(""))
			{
				name = memberInfo.nick;
			} else
			{
				name = memberInfo.remark;
			}
			String msg = "";
			// Uses the same preview rules as incoming messages: types 1, 100 and 21 show the text,
			// types 2 to 5 show a label, and other types stay empty.
			if (item.msgType.equals("1"))
			{
				msg = item.stanza;
			} else if (item.msgType.equals("2"))
			{
				msg = "【图片】";
			} else if (item.msgType.equals("3"))
			{
				msg = "【语音】";
			} else if (item.msgType.equals("4"))
			{
				msg = "【视频】";
			} else if (item.msgType.equals("5"))
			{
				msg = "【位置】";
			} else if (item.msgType.equals("100"))
			{
				msg = item.stanza;
			} else if (item.msgType.equals("21"))
			{
				msg = item.stanza;
			}
			// Unlike a live message, the row takes its date and unread count from the summary
			// instead of the current time and an in-memory counter.
			HistoryMsg historyMsg = new HistoryMsg(item.userId, name,
					memberInfo.image, item.creationDate, msg,
					item.msgType, item.noReadNum, 1, "friend");
			HistoryDb.getInstance(context).saveTalking(historyMsg);
		}
	}

}
