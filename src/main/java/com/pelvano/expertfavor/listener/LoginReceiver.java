/*
 * Handles a broadcast that carries an integer "code" extra. For 406, when the connection field
 * reads null and getConnection() returns a connection, it attaches the chat interceptor, the chat
 * listener and a listener for every packet type, then logs in with the stored userId and
 * sessionId. For 409, it clears the session, broadcasts "logout", deletes the stored member info,
 * opens the login screen with a toast and closes the connection. Any other code does nothing,
 * including a missing extra, which reads as 0.
 */
package com.pelvano.expertfavor.listener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.LoginActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.SCToastUtil;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;

public class LoginReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		int code = intent.getIntExtra("code", 0);
		switch (code)
		{
		case 406:
			if (XmppConnection.getInstance().connection == null
					&& XmppConnection.getInstance().getConnection() != null)
			{
				// The listeners are attached before login() so that packets arriving during and
				// right after authentication already reach them.
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketInterceptor(new MessageInterceptor(),
								new PrivateChatFilter());
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketListener(new MessageListener(),
								new PrivateChatFilter());
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketListener(new PresenceListener(),
								new PacketTypeFilter(Packet.class)
						);
				// userId is stored as a long, so appending "" turns it into the string user name
				// that login expects; for example 1024 becomes "1024".
				XmppConnection.getInstance()
						.login(PreferenceUtil.readLongValue(context, "userId")
								+ "",
								PreferenceUtil.readStringValue(context,
										"sessionId"), context);
				

			}
			break;
		case 409:
			// The session is blanked before anything else, so screens reacting to "logout" already
			// see no session.
			PreferenceUtil.saveStringValue(context, "sessionId", "");
			EPApplication.rmApplication.sendBroadcast(new Intent("logout"));

			MineInfoDb.getInstance(context).deleteMemberInfo(
					PreferenceUtil.readLongValue(context, "userId"));

			context.startActivity(new Intent(context, LoginActivity.class));
			SCToastUtil.showToast(context, "您的账号在另外一台设备上登录");
			// The cast on the next statement requires the receiver to have been registered with an
			// Activity as its context.
			XmppConnection.getInstance().closeConnection();
			((Activity) context).overridePendingTransition(
					R.anim.flip_horizontal_in, R.anim.flip_horizontal_out);
			break;
		}
	}
}
