/*
 * Receives every packet type, because LoginReceiver registers it with a Packet.class filter. A
 * presence whose "applyMethod" property equals rosterApply is broadcast as "newFriend" with its
 * type name and sender. A roster push yields "entriesAdded" for each item with subscription both,
 * and "entriesDeleted" for each removed item. Only items that belong to no group are reported; all
 * other packets are ignored.
 */
package com.pelvano.expertfavor.listener;

import android.content.Intent;
import android.util.Log;

import com.pelvano.expertfavor.application.EPApplication;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.ApplyExt;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class PresenceListener implements PacketListener
{
	@Override
	public void processPacket(Packet packet)
	{
		// 判断包的类型，若是订阅包就解析并广播通知好友添加
		if (packet instanceof Presence)
		{
			presenceClass((Presence) packet);
		} else if (packet instanceof RosterPacket)
		{
			rosterPacketClass((RosterPacket) packet);
		}
		return;
	}

	// 订阅时主要是收申请订阅，接收订阅，这种类型包是：
	// presence = <type:"unavailable"/"availble">
	// presence = <property=方式:"rosterApply">
	// 包是来于消息发起方，接收方只是解析然后发广播去显示界面
	private void presenceClass(Presence presence)
	{
		String presenceTypeName = presence.getType().name();
		// Only the literal resource "/Smark-Android" is removed, so "7@host/Smark-Android" becomes
		// "7@host", while other resources stay attached.
		String presenceFrom = presence.getFrom().replace("/Smark-Android", "");
		String applyMethod = (String) presence.getProperty("applyMethod");
		
		Log.e("PresenceListener", "presenceTypeName == " + presenceTypeName
				+ ",presenceFrom == " + presenceFrom + ",applyMethod == "
				+ applyMethod);


		// The constant is compared first, so a presence without an applyMethod property gives null
		// here and simply sends no broadcast.
		if (ApplyExt.ApplyMethod.rosterApply.toString().equals(applyMethod))
		{
			Intent newFriendIntent = new Intent("newFriend");
			newFriendIntent.putExtra("presenceType", presenceTypeName);
			newFriendIntent.putExtra("presenceFrom", presenceFrom);
			EPApplication.rmApplication.sendBroadcast(newFriendIntent);
		}
		
	}

	// 好友条目变化，依据条目类型判断好友新增或删除，并向调用页面发广播
	private void rosterPacketClass(RosterPacket rosterPacket)
	{
		Collection<RosterPacket.Item> items = rosterPacket.getRosterItems();
		if (items.size() > 0)
		{
			Iterator<RosterPacket.Item> iter = items.iterator();
			while (iter.hasNext())
			{
				RosterPacket.Item item = iter.next();
				String userId = item.getUser();
				// The resource is cut at the first slash, turning "7@host/res" into "7@host".
				if (userId.contains("/"))
				{
					userId = userId.substring(0, userId.indexOf("/"));
				}
				// Items that belong to any roster group are skipped entirely.
				if (item.getGroupNames().size() == 0)
				{
					if (item.getItemType() == RosterPacket.ItemType.both)
					{
						Intent entriesAddedIntent = new Intent("entriesAdded");
						entriesAddedIntent.putExtra("fromJid", userId);
						EPApplication.rmApplication
								.sendBroadcast(entriesAddedIntent);

					} else if (item.getItemType() == RosterPacket.ItemType.remove)
					{

						Intent entriesDeletedIntent = new Intent(
								"entriesDeleted");
						entriesDeletedIntent.putExtra("fromJid", userId);
						EPApplication.rmApplication
								.sendBroadcast(entriesDeletedIntent);
					}
				}
			}
		}
	}
}
