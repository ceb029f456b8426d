/*
 * Shows two switchable lists, recent conversations and friends, and keeps both in step with
 * broadcasts and server data. The private handler mHandler is the refresh hub: what 0 reloads
 * conversations from HistoryDb and broadcasts the total unread count, and what 1 rebuilds the
 * friend map from UserMemberDb. Five receivers, registered in init and unregistered in
 * onDestroyView, trigger those refreshes or a server sync. A sync pages through the friend list,
 * then removes local chat data for non-friends, then pages through friend applications. Each
 * application becomes one message in a single synthetic conversation with id -100.
 */
package com.pelvano.expertfavor.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.ApplyActivity;
import com.pelvano.expertfavor.activity.PrivateChatActivity;
import com.pelvano.expertfavor.adapter.FriendListAdapter;
import com.pelvano.expertfavor.adapter.TalkingAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.ChatDateDb;
import com.pelvano.expertfavor.db.ChatDb;
import com.pelvano.expertfavor.db.HistoryDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.listener.NotiUtil;
import com.pelvano.expertfavor.model.ChatMsg;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.model.OneMessages;
import com.pelvano.expertfavor.model.RosterApplay;
import com.pelvano.expertfavor.response.FriendListResponse;
import com.pelvano.expertfavor.response.MemberInfoResponse;
import com.pelvano.expertfavor.response.RosterApplayListResponse;
import com.pelvano.expertfavor.utils.DateUtil;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceholderFragment extends BaseFragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Scratch values that createMsg overwrites on every call before building its ChatMsg.
	 */
	private String resTime;
	private String resLink;
	private String msgType;
	private String stanza;
	private String title;
	private ListView msgList;
	private ListView friendList;
	private ImageView msgNoData;
	private ImageView friendNoData;
	private TalkingAdapter adapter;
	private FriendListAdapter adapterFriend;
	/**
	 * Keyed by display name, which is the remark when it is non-empty and the nick otherwise, so
	 * two friends with the same display name collapse into one entry and the last one saved wins.
	 */
	private Map<String, MemberInfo> friendMap = new HashMap<>();
	private List<HistoryMsg> historyMsgs = new ArrayList<>();
	private NewMsgReceiver newMsgReceiver;
	private UpdateFriendListReceiver updateFriendListReceiver;
	private SwitchTypeReceiver switchTypeReceiver;
	/**
	 * 0 means the conversation list is showing and 1 means the friend list; the handler reads it
	 * to decide which empty-state image it may change.
	 */
	private int switchType = 0;
	private NewFriendReceiver newFriendReceiver;
	private AddReceiver addReceiver;
	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static PlaceholderFragment newInstance(int sectionNumber) {
		PlaceholderFragment fragment = new PlaceholderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public PlaceholderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_msg, container,
				false);
		// The views must be found before init, because init attaches adapters and listeners to
		// them.
		msgList = ViewHolder.get(rootView, R.id.msg_list);
		friendList = ViewHolder.get(rootView, R.id.friend_list);
		msgNoData = ViewHolder.get(rootView, R.id.msg_no_data);
		friendNoData = ViewHolder.get(rootView, R.id.friend_no_data);
		init();
		return rootView;
	}

	private void init() {
		adapter = new TalkingAdapter(mContext);
		msgList.setAdapter(adapter);
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HistoryMsg historyMsg = adapter.getItem(position);
				// A mainId of -100 marks the synthetic friend-application row made by createMsg,
				// which opens ApplyActivity instead of a chat.
				if (historyMsg.mainId != -100) {
					Intent intent = new Intent(mContext,
							PrivateChatActivity.class);
					intent.putExtra("friendId", "" + historyMsg.mainId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,ApplyActivity.class);
					startActivity(intent);
				}
			}
		});
		//注册新消息接收广播
		newMsgReceiver = new NewMsgReceiver();
		// Each receiver is registered on mContext here and has a matching unregister in
		// onDestroyView; adding a receiver needs both.
		mContext.registerReceiver(newMsgReceiver, new IntentFilter("newMsg"));
		updateFriendListReceiver= new UpdateFriendListReceiver();
		mContext.registerReceiver(updateFriendListReceiver, new IntentFilter("updateFriendList"));
		switchTypeReceiver= new SwitchTypeReceiver();
		mContext.registerReceiver(switchTypeReceiver, new IntentFilter("SWITCH_TYPE"));
		newFriendReceiver = new NewFriendReceiver();//注册好友接收广播
		mContext.registerReceiver(newFriendReceiver, new IntentFilter("newFriend"));
		addReceiver = new AddReceiver();
		mContext.registerReceiver(addReceiver, new IntentFilter("entriesAdded"));
		adapterFriend = new FriendListAdapter(mContext);
	   friendList.setAdapter(adapterFriend);
	   friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String nickName = adapterFriend.getItem(position);
			Intent intent = new Intent(mContext, PrivateChatActivity.class);
			// The clicked item is used as a friendMap key, so the adapter items must be the
			// display-name keys from the map given through setMap.
			intent.putExtra("friendId", "" + friendMap.get(nickName).userId);
			startActivity(intent);
		}
	});
		// The server sync runs in the background, while what 0 fills the conversation list from
		// the local database at once; the visible list matches the starting switchType of 0.
		initFriend();
		mHandler.sendEmptyMessage(0);
		msgList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// Reloads on each resume, so unread counts and the bottom badge broadcast reflect chats
		// read elsewhere.
		mHandler.sendEmptyMessage(0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 接收者在 onCreateView 中注册，随视图注销
		mContext.unregisterReceiver(switchTypeReceiver);
		mContext.unregisterReceiver(newMsgReceiver);
		mContext.unregisterReceiver(newFriendReceiver);
		mContext.unregisterReceiver(updateFriendListReceiver);
		mContext.unregisterReceiver(addReceiver);
	}
	
	/**新消息广播接收者*/
	private class NewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(0);
		}
	}
	
	private class UpdateFriendListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the session before syncing, because initFriend skips the server call while
			// userId is 0.
			userId =  PreferenceUtil.readLongValue(context, "userId");
			sessionId = PreferenceUtil.readStringValue(context, "sessionId");
			initFriend();
		}
	}
	 public class SwitchTypeReceiver extends BroadcastReceiver {
		public static final String SWITCH_TYPE= "SWITCH_TYPE";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both lists are hidden first, so a type other than 0 or 1 leaves neither list
			// visible.
			switchType = intent.getIntExtra(SWITCH_TYPE, 0);
			msgList.setVisibility(View.GONE);
			friendList.setVisibility(View.GONE);
			switch (switchType) {
			case 0:
				mHandler.sendEmptyMessage(0);
				msgList.setVisibility(View.VISIBLE);
				break;
			case 1:
				mHandler.sendEmptyMessage(1);
				friendList.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				historyMsgs.clear();
				adapter.setListData(historyMsgs);
				// The same list instance is cleared and refilled from HistoryDb on every refresh.
				historyMsgs.addAll(HistoryDb.getInstance(mContext).getHistoryMsgs());
				// Empty-state images are only touched while the conversation tab is active, so a
				// refresh behind the friend tab cannot show msgNoData.
				if (switchType == 0) {
					msgNoData.setVisibility(View.GONE);
					friendNoData.setVisibility(View.GONE);
					if(historyMsgs.size() == 0){
						msgNoData.setVisibility(View.VISIBLE);
					}
				}
				adapter.setListData(historyMsgs);
				adapter.notifyDataSetChanged();
			    // Sums the unread counts of all rows; for example, rows with 2, 0 and 3 unread
			    // send noReadNum 5 in the "updateBottom" broadcast.
			    int noReadNum = 0;
			    for(HistoryMsg historyMsg : historyMsgs){
			    	noReadNum+=historyMsg.noReadNum;
			    }
			    Intent intent = new Intent("updateBottom");
			    intent.putExtra("noReadNum", noReadNum);
			    mContext.sendBroadcast(intent);
				break;
			case 1:
				friendMap.clear();
				List<MemberInfo> list = UserMemberDb.getInstance(mContext).getFriendList();
				for (MemberInfo memberInfo : list) {
					friendMap.put(memberInfo.remark.equals("") ? memberInfo.nick
							: memberInfo.remark, memberInfo);
				}
				if (switchType == 1) {
					friendNoData.setVisibility(View.GONE);
					msgNoData.setVisibility(View.GONE);
					if(friendMap.size() == 0){
						friendNoData.setVisibility(View.VISIBLE);
					}
				}
				adapterFriend.setMap(friendMap);
				break;
			default:
				break;
			}
		}

	};
	
	private void initFriend() {
		// Each sync starts from page 1, and setAllRstatus is called before the fetched pages are
		// saved with rstatus 1.
		friendPageNo = 1;
		UserMemberDb.getInstance(mContext).setAllRstatus();
		if(userId!=0){
			getFriendList();
		}
	}
	
	private int friendPageNo = 1;
	private void getFriendList(){
		// Paging is recursive: each what 1 saves a page, advances friendPageNo and requests the
		// next page. A what -1 ends the loop and runs the cleanup.
		CollectionHelper.getInstance().getContactDao().friendList(friendPageNo, new CallBackHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					// Every stored conversation except the one named "系统消息" whose mainId is not a
					// friend loses its history row, its in-memory messages, its chat records and
					// its chat date records.
					List<HistoryMsg> historyMsgs = HistoryDb.getInstance(mContext).getHistoryMsgs();
					for(HistoryMsg historyMsg:historyMsgs){
						if(!historyMsg.name.equals( "系统消息")){
							if(!UserMemberDb.getInstance(mContext).isFriend(historyMsg.mainId)){
								//删除聊天记录
								HistoryDb.getInstance(mContext).deleteChatItem(historyMsg.mainId+"", historyMsg.recordType);
								//移除消息列表
								OneMessages mOneFriendMessages = EPApplication.AllMessageMapData.get("friend" + historyMsg.mainId);
								if (mOneFriendMessages != null  )
									mOneFriendMessages.chatMsgs.clear();//清空内存中的聊天消息
								//移除完消息列表后 我把所有聊天记录删除
								ChatDb.getInstance(mContext).deleteChatRecord(historyMsg.recordType, historyMsg.mainId+"");
								//移除显示在聊天界面中的聊天日期
								ChatDateDb.getInstance(mContext).deleteChatDateRecord(historyMsg.recordType, historyMsg.mainId+"");
							}
						}
					}
					// When cleanup is done, the friend list is redrawn from the database and
					// application paging restarts at page 1.
					mHandler.sendEmptyMessage(1);
					rosterPage = 1;
					rosterApplayList();//遍历发给自己的申请
					break;
				case 1:
					FriendListResponse response = (FriendListResponse) msg.obj;
					for (MemberInfo item : response.result) {
						item.rstatus = 1;//有关系并且是好友关系
						UserMemberDb.getInstance(mContext).saveMemberInfo(item);
					}
					friendPageNo++;
					getFriendList();
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	private int rosterPage = 1;
	private void rosterApplayList() {
		// The page number is copied so that the callback tests the page this request asked for,
		// not the field, which later requests change.
		final int page = rosterPage;
		CollectionHelper.getInstance().getContactDao().rosterApplayList(rosterPage, new CallBackHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					// The end of application paging refreshes the conversation list, so the
					// rebuilt -100 row appears.
					mHandler.sendEmptyMessage(0);
					break;
				case 1:
					RosterApplayListResponse response = (RosterApplayListResponse) msg.obj;
					// On the first page, the old -100 row and its in-memory messages are dropped
					// so the count is rebuilt from the server, one createMsg per application.
					if (page == 1) {//重新遍历：新朋友申请从头计数
						HistoryDb.getInstance(mContext).deleteChatItem("-100", "friend");
						EPApplication.AllMessageMapData.remove("friend"+"-100");
					}
					for (RosterApplay r:response.result) {
						createMsg(r.userId+"");
					}
					rosterPage++;
					rosterApplayList();
					break;
					
				default:
					break;
				}
			}
		});
	}
	
	private class AddReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String fromJid = intent.getStringExtra("fromJid");
			// Redraws the friend list from the local database at once; the server pages that
			// initFriend fetches arrive later and are saved with rstatus 1.
			initFriend(); // 新好友：从服务器重新拉取好友列表
			mHandler.sendEmptyMessage(1);
		}
	}
	
	private class NewFriendReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String presenceTypeName = intent.getStringExtra("presenceType");  
            String presenceFrom = intent.getStringExtra("presenceFrom"); 
			// Only "subscribe" acts, and both extras must be present, because equals is called on
			// them directly.
			if (presenceTypeName.equals("subscribe")) {
				if(presenceFrom.equals(""))return;
					SCToastUtil.showToast(context, "账号【"+BaseFragment.getUserName(presenceFrom)+"】的用户向您发送好友申请！");
					EPApplication.rmApplication.sendBroadcast(new Intent("applyInviteFilter"));
					EPApplication.appSound(context);
					// The sender's name is used twice: once to fetch and store its profile, and
					// once to add one entry to the application conversation.
					getOtherInfo(BaseFragment.getUserName(presenceFrom));
					createMsg(BaseFragment.getUserName(presenceFrom));
			} else if (presenceTypeName.equals("subscribed")) {
				
			} else if (presenceTypeName.equals("unsubscribe")) {
			} else if (presenceTypeName.equals("unsubscribed")) {
			}
		}
	}
	
	private void getOtherInfo(String friendId) {
		CollectionHelper.getInstance().getContactDao().getOtherInfo(friendId, new CallBackHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					MemberInfoResponse response = (MemberInfoResponse) msg.obj;
					memberInfo = response.result;
					// rstatus 2 marks a member who has asked to be a friend, unlike the rstatus 1
					// that getFriendList gives to confirmed friends.
					memberInfo.rstatus = 2;
					UserMemberDb.getInstance(mContext).saveMemberInfo(memberInfo); // 单个用户关系变为未确认状态
					break;
				default:
					break;
				}
			}
		});
	}
	
	private MemberInfo memberInfo;
	/**
	 * 创建消息记录
	 */
	private void createMsg(String friendId) {
		resLink = "";
		resTime = "0";
		// msgType and resTime are kept as strings and parsed with Integer.valueOf, so they must
		// stay numeric.
		msgType = "-100";
		stanza = "您收到新的朋友申请";
		ChatMsg chatMsg = new ChatMsg(Long.MAX_VALUE, -100, DateUtil.now_yyyy_MM_dd_HH_mm_ss(), stanza, Integer.valueOf(msgType), title, resLink, Integer.valueOf(resTime), -100, "friend", "");
		// All applications share one OneMessages under the key "friend-100", which is created on
		// first use.
		OneMessages mOneMessages = EPApplication.AllMessageMapData.get("friend"+"-100");
		if (mOneMessages == null) {
			mOneMessages = new OneMessages();
			EPApplication.AllMessageMapData.put("friend"+"-100", mOneMessages);
		}
		mOneMessages.chatMsgs.add(chatMsg);
		mOneMessages.NewMessageCount++;
		String friendName = "新朋友申请";
		String lastMsg = stanza;
		HistoryMsg historyMsg = HistoryDb.getInstance(mContext).getHistoryMsg("-100", "friend");
		// A new row takes NewMessageCount as its unread count, and an existing row gains one. For
		// example, after a page-1 reset the first application gives a new row with count 1, and
		// the second raises it to 2.
		if (historyMsg== null) {
			historyMsg = new HistoryMsg(-100, friendName, "", DateUtil.now_yyyy_MM_dd_HH_mm_ss(), lastMsg, msgType, mOneMessages.NewMessageCount, 0, "friend");
		} else {
			historyMsg.noReadNum++;
		}
		HistoryDb.getInstance(mContext).saveTalking(historyMsg);
		mHandler.sendEmptyMessage(0);
		// In the background the user gets a notification; in the foreground only a sound plays.
		if (isBackground(mContext)) {
			NotiUtil.notiFriend(mContext, R.drawable.ic_launcher, friendId, friendName + ":" + "发来一条新消息！");
		} else {
			EPApplication.appSound(mContext);
		}
	}
	
	/**
	 * Finds this app's process by package name and returns true only when its importance is
	 * IMPORTANCE_BACKGROUND; any other importance, or no matching process, gives false.
	 */
	private boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
}
