/*
 * Shows pending friend applications and lets the user act on them. getRosterApplayList fetches
 * pages one after another from rosterPage, caches each applicant's profile and appends the items
 * to rosterApplays. It hands the list to the swipe adapter only when a page returns -1.
 * friendAction sends the decision over XMPP, drops the item and updates the "-100"/"friend"
 * history entry that serves as a badge. Two broadcast receivers, registered in onCreate and
 * unregistered in onDestroy, restart the load from page 1.
 */
package com.pelvano.expertfavor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.SwipeApplyAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.HistoryDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.model.RosterApplay;
import com.pelvano.expertfavor.response.MemberInfoResponse;
import com.pelvano.expertfavor.response.RosterApplayListResponse;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ApplyExt;

@ContentView(R.layout.ac_apply)
public class ApplyActivity extends BasicActivity {
	
	@ViewInject(R.id.apply_friend_list)
	MyListView friendList;

	@ViewInject(R.id.friend_apply_layout)
	LinearLayout friendApplyLayout;

	private SwipeApplyAdapter adapter;

	/**
	 * The next page to request. It advances after each successful page, and both receivers reset
	 * it to 1.
	 */
	private int rosterPage = 1;

	private List<RosterApplay> rosterApplays = new ArrayList<RosterApplay>();

	private boolean isLogin = false;
	
	private ApplyInviteReceiver applyInviteReceiver;
	
	private DeleteAIReceiver deleteAIReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("ApplyActivity");
		ViewUtils.inject(this);
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		setTitleText("申请列表");
		adapter = new SwipeApplyAdapter(this);
		friendList.setAdapter(adapter);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> viewGroup, View view, int position, long id) {
			}
		});
		getRosterApplayList();
		
		applyInviteReceiver = new ApplyInviteReceiver();
        // The broadcast actions "applyInviteFilter" and "deleteAIFilter" each trigger a full
        // reload of the list.
        registerReceiver(applyInviteReceiver, new IntentFilter("applyInviteFilter"));
        
        deleteAIReceiver = new DeleteAIReceiver();
        registerReceiver(deleteAIReceiver, new IntentFilter("deleteAIFilter"));

	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(rosterApplays.size() == 0)
		    HistoryDb.getInstance(context).deleteChatItem(String.valueOf(Long.MAX_VALUE), "friend");
		MobclickAgent.onPageEnd("ApplyActivity");
		// Both receivers are registered unconditionally in onCreate, so both are unregistered
		// here.
		unregisterReceiver(applyInviteReceiver);
		unregisterReceiver(deleteAIReceiver);
	}

	private void getRosterApplayList() {
		CollectionHelper.getInstance().getContactDao().rosterApplayList(rosterPage, new CallBackHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					RosterApplayListResponse response = (RosterApplayListResponse) msg.obj;
					for (RosterApplay rosterApplay : response.result) {
						// Each item starts with state 0 and triggers its own profile fetch, whose
						// result goes into UserMemberDb separately from this list.
						rosterApplay.state = 0;
						ApplyActivity.getOtherUser(rosterApplay.userId);
					}
					rosterApplays.addAll(response.result);
					rosterPage++;
					// Requests the next page from inside the callback, and the chain stops only
					// when a page answers -1. If pages 1 and 2 return data and page 3 returns -1,
					// three requests are made and the adapter is filled once at the end.
					getRosterApplayList();
					break;
				// This is the only place the adapter is filled, so nothing appears while pages are
				// loading. If the first page already returns -1, the list is empty and the layout
				// is not made visible.
				case -1:
					if (rosterApplays.size() > 0) {
						friendApplyLayout.setVisibility(View.VISIBLE);
					}
					adapter.setData(rosterApplays);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}
	
	/**
	 * Static, so it uses the shared BaseActivity context rather than this activity instance;
	 * results other than code 1 are not stored.
	 */
	public static void getOtherUser(long otherId){
		CollectionHelper.getInstance().getContactDao().getOtherInfo(otherId+"", new CallBackHandler(context){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					MemberInfoResponse response = (MemberInfoResponse)msg.obj;
					UserMemberDb.getInstance(BaseActivity.context).saveMemberInfo(response.result);
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is routed through back(null) and the key is consumed; any other key returns
			// false.
			back(null);
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * The item is sent over XMPP and given its new state before it is removed. remove matches by
	 * equals, so item is expected to be one of the listed objects.
	 */
	public void friendAction(RosterApplay item, int state, ApplyExt.ApplyStatus status) {
		XmppConnection.getInstance().rosterApply(context, item.userId + "", "", status);
		item.state = state;
		rosterApplays.remove(item);
		adapter.setData(rosterApplays);
		adapter.notifyDataSetChanged();
		// The "-100"/"friend" history entry acts as the apply-list badge. It is deleted with its
		// in-memory count when empty, otherwise its unread count is set to the number of pending items.
		if(rosterApplays.size() == 0) {
		    HistoryDb.getInstance(context).deleteChatItem("-100", "friend");
		    EPApplication.AllMessageMapData.remove("friend"+"-100");
		} else {
			// The entry exists while applications are pending: the messages tab rebuilds it from page 1.
			HistoryMsg historyMsg = HistoryDb.getInstance(context).getHistoryMsg("-100", "friend");
			// For example, with three pending items, acting on one leaves two, so the badge
			// entry's unread count becomes 2.
			historyMsg.noReadNum = rosterApplays.size();
			HistoryDb.getInstance(context).saveTalking(historyMsg);
		}
		// Sent after every action, so screens listening for "updateFriendList" can refresh.
		sendBroadcast(new Intent("updateFriendList"));
	}
	
	private class ApplyInviteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Reloads from page 1 into an emptied list, so loaded entries are not appended again.
        	rosterPage = 1;
        	rosterApplays.clear();
    		getRosterApplayList();
    		// After starting the reload, resets the stored counter keyed by the user JID plus
    		// "subscribe" to 0.
    		PreferenceUtil.saveIntValue(ApplyActivity.context, ApplyActivity.userJid+"subscribe", 0);
        }
    }
	
	private class DeleteAIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Performs the same reload and counter reset as ApplyInviteReceiver, for the
        	// "deleteAIFilter" broadcast.
        	rosterPage = 1;
        	rosterApplays.clear();
    		getRosterApplayList();
    		PreferenceUtil.saveIntValue(ApplyActivity.context, ApplyActivity.userJid+"subscribe", 0);
        }
    }

}
