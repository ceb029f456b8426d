/*
 * Runs a one-to-one chat screen over XMPP: it shows stored history, pulls missed messages from the
 * server and sends text, voice, image, video and location messages. onCreate reads friendId, loads
 * or creates the conversation's history row, then fetches server pages one after another. It uses
 * systemHistoryMsgList when friendId is "10" and getOfflineMsg otherwise. Each page is saved to
 * ChatDb, and the final -1 callback reloads mOneMessages from ChatDb, records time markers and
 * posts what 0 to mHandler. A broadcast named after the friend refreshes the list from
 * mOneMessages, and scrolling to the top prepends older ChatDb pages. Voice and video recording
 * share timer and resTime, so only one of them should run at a time.
 */
package com.pelvano.expertfavor.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.adapter.MyFramePagerAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.ExpressionAdapter;
import com.pelvano.expertfavor.adapter.FunctionAdapter;
import com.pelvano.expertfavor.adapter.PrivateChatAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.ChatDateDb;
import com.pelvano.expertfavor.db.ChatDb;
import com.pelvano.expertfavor.db.HistoryDb;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.emojj.EmojiEditText;
import com.pelvano.expertfavor.emojj.EmojiHandler;
import com.pelvano.expertfavor.listener.MessageInterceptor;
import com.pelvano.expertfavor.listener.MessageListener;
import com.pelvano.expertfavor.listener.PresenceListener;
import com.pelvano.expertfavor.model.ChatMsg;
import com.pelvano.expertfavor.model.Function;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.model.OneMessages;
import com.pelvano.expertfavor.model.PrivateMsg;
import com.pelvano.expertfavor.response.OfflineMsgResponse;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.expertfavor.utils.DateUtil;
import com.pelvano.expertfavor.utils.UpLoadImage;
import com.pelvano.expertfavor.windows.CopyOrDeletePW;
import com.pelvano.expertfavor.xmpp.XmppConnection;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.permission.PermissionsManager;
import com.pelvano.permission.PermissionsResultAction;
import com.pelvano.utils.ImagePath;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.utils.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一对一聊天
 */
@ContentView(R.layout.ac_private_chat)
public class PrivateChatActivity extends BasicActivity {
	/**
	 * Toggles the function grid; the text watcher hides it while the input holds text and shows
	 * send instead.
	 */
	@ViewInject(R.id.chat_more)
	ImageView more;
	@ViewInject(R.id.chat_expression)
	ImageView chatExpression;
	@ViewInject(R.id.chat_expression_view)
	LinearLayout chatExpressionView;
	/**
	 * Shown while an older page from ChatDb is being merged in; mHandler case 1 hides it again.
	 */
	@ViewInject(R.id.pro_bar_layout)
	LinearLayout barLayout;

	@ViewInject(R.id.chat_edit)
	EmojiEditText chatET;

	@ViewInject(R.id.chat_send)
	TextView send;

	@ViewInject(R.id.chat_msg_list)
	ListView chatList;

	private PrivateChatAdapter adapter;

	@ViewInject(R.id.chat_function_grid)
	GridView functionGV;

	private FunctionAdapter functionAdapter;


	@ViewInject(R.id.bottom_layout)
	LinearLayout bottomLayout;

	@ViewInject(R.id.layout_edit)
	RelativeLayout layoutEdit;

	@ViewInject(R.id.click_tv)
	TextView click_tv;

	private MemberInfo memberInfo;

	private HistoryMsg historyMsg;

	// An empty holder until the first history load replaces it.
	private OneMessages mOneMessages = new OneMessages();

	/**
	 * Registered at the end of initListener and unregistered by back or onDestroy, whichever runs
	 * first; nulling it there stops the other path from unregistering it twice.
	 */
	private UpMessageReceiver mUpMessageReceiver;

	private List<Function> gvItems = new ArrayList<>();
	/**
	 * indexs and names are parallel arrays, one grid cell per pair, and the cell position picks
	 * the switch case in initListener: 0 gallery, 1 photo, 2 video, 3 location.
	 */
	private Integer[] indexs = { R.drawable.function_image_selector,
			R.drawable.function_photo_selector,
			R.drawable.function_video_selector,
			R.drawable.function_location_selector };
	private String[] names = { "图片", "拍照", "视频", "位置" };

	private InputMethodManager imm;

	/**
	 * The value "10" marks the system-message conversation: input is hidden and the system DAO is
	 * used instead of the contact DAO.
	 */
	private String friendId = "";

	private String friendJid = "";

	private boolean needRelogin = false;

	/**
	 * Number of older ChatDb pages already prepended by scrolling to the top; mHandler case 1 uses
	 * it to place the list after a prepend.
	 */
	private int dbPageNo = 0;

	/**
	 * Kept apart from request codes 1 (camera) and 2 (gallery) so onActivityResult can tell the
	 * location result from the others.
	 */
	private int LOCATION_REQUEST_CODE = 101;

	/**
	 * Set to false once a ChatDb page comes back empty, after which scrolling to the top loads
	 * nothing more.
	 */
	private boolean hasMore = true;

	/**
	 * Runs on the main thread; what 0 shows the list after the server fetch and what 1 shows it
	 * after older messages were prepended.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				chatList.setSelection(mOneMessages.chatMsgs.size());
				adapter.setListData(mOneMessages.chatMsgs);

				// An empty conversation shows a hint view; tapping it only closes the keyboard and
				// panels.
				if (mOneMessages.chatMsgs.size() == 0) {
					click_tv.setVisibility(View.VISIBLE);
					click_tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							close();
						}
					});
				} else {
					click_tv.setVisibility(View.GONE);
				}

				// The system conversation is shown from its first row instead of its end.
				if (friendId.equals("10")) {
					chatList.setSelection(0);
				}
				break;
			case 1:
				// NORMAL mode stops the list from jumping to the bottom when rows are added at the
				// top.
				chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				adapter.setListData(mOneMessages.chatMsgs);
				adapter.notifyDataSetChanged();
				// Assumes 20 messages per ChatDb page; with 40 messages after the first older page
				// (dbPageNo 1) this selects row 40 - 20 = 20.
				chatList.setSelection(mOneMessages.chatMsgs.size() - dbPageNo
						* 20);
				barLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Server page number for the history fetch, starting at 1 and raised after each successful
	 * page; the pageNo == 2 checks fire once, when the second page arrives.
	 */
	private int pageNo = 1;
	/**
	 * Collects every message fetched from the server during this visit; the final callback walks
	 * it to place time markers.
	 */
	private List<PrivateMsg> privateMsgs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, so no view field may be used before this call.
		ViewUtils.inject(this);

		friendId = getIntent().getStringExtra("friendId");
		// The XMPP address derived here is the recipient of every message this screen sends.
		friendJid = getJID(friendId);

		historyMsg = HistoryDb.getInstance(context).getHistoryMsg(friendId, "friend");

		// Needed only when no history row exists yet; Long.valueOf throws NumberFormatException if
		// friendId is not numeric.
		MemberInfo friendInfo = UserMemberDb.getInstance(context).getInfo(Long.valueOf(friendId));

		memberInfo = MineInfoDb.getInstance(context).getInfo(userId);

		if (historyMsg == null) {// 如果历史消息为空，则初始化一条
			// The title uses the friend's remark and falls back to the nickname when the remark is
			// empty; the row starts with zero unread messages.
			historyMsg = new HistoryMsg(Long.valueOf(friendId),
					friendInfo.remark.equals("") ? friendInfo.nick
							: friendInfo.remark, friendInfo.image,
					DateUtil.now_yyyy_MM_dd_HH_mm_ss(), "", "0", 0, 1, "friend");
			HistoryDb.getInstance(context).saveTalking(historyMsg);
		}

		setTitleText(historyMsg.name);

		// 是否需要重新登陆
		needRelogin = getIntent().getBooleanExtra("needRelogin", false);

		// 判断当前会话是否为系统消息
		if (friendId.equals("10")) {
			// The system conversation is read-only, so the input bar is hidden and only the system
			// history is fetched.
			bottomLayout.setVisibility(View.GONE);
			showProgress();
			systemHistoryMsgList();
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			// 判断xmpp连接是否正常，如果不正常，重新登录	
			if (XmppConnection.getInstance().getConnection() != null) {
				// 判断是否需要重连	
				if (needRelogin) {
					// When a relogin is requested on a live connection, the interceptor and both
					// packet listeners are added before login so the new session is handled from
					// its first packet.
					XmppConnection
							.getInstance()
							.getConnection()
							.addPacketInterceptor(new MessageInterceptor(),
									new PacketTypeFilter(Packet.class));
					// 添加一个消息监听
					XmppConnection
							.getInstance()
							.getConnection()
							.addPacketListener(new MessageListener(),
									new PacketTypeFilter(Packet.class));
					// 添加一个好友状态监听
					XmppConnection
							.getInstance()
							.getConnection()
							.addPacketListener(new PresenceListener(),
									new PacketTypeFilter(Packet.class));
					// 重新登录
					XmppConnection.getInstance().login(userId + "", sessionId,
							context);
				}
			} else {
				// With no connection, it closes the old one, warns the user, adds the same
				// interceptor and listeners, and logs in again with the stored session id.
				XmppConnection.getInstance().closeConnection();
				SCToastUtil.showToast(context, "网络连接异常，请检查您的网络状况！");
				// 添加消息拦截器
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketInterceptor(new MessageInterceptor(),
								new PacketTypeFilter(Packet.class));
				// 添加一个消息监听
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketListener(new MessageListener(),
								new PacketTypeFilter(Packet.class));
				// 添加一个好友状态监听
				XmppConnection
						.getInstance()
						.getConnection()
						.addPacketListener(new PresenceListener(),
								new PacketTypeFilter(Packet.class));

				XmppConnection.getInstance().login(userId + "", sessionId,
						context);
			}
		

			// The progress view stays until the second page arrives or the server reports no more
			// pages.
			showProgress();
			getOfflineMsg();

		}

		// 清除未读消息数
		HistoryDb.getInstance(context).clearNoReadNum(friendId, "friend");

		// Builds one Function item per icon and label pair for the grid.
		for (int i = 0; i < indexs.length; i++) {
			Function item = new Function();
			item.setIndex(indexs[i]);
			item.setName(names[i]);
			gvItems.add(item);
		}

		functionAdapter = new FunctionAdapter(this);
		functionAdapter.setListData(gvItems);
		functionGV.setAdapter(functionAdapter);
		adapter = new PrivateChatAdapter(PrivateChatActivity.this);
		chatList.setAdapter(adapter);
		
		//初始化事件
		initListener();
		
		// Hold to record: a press starts the recorder and the animation, and lifting or cancelling
		// stops the recorder and may send the clip.
		btnSpeak.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				boolean action = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSpeak.setPressed(true);
					audioBtn.setVisibility(View.VISIBLE);
					audioBtn.setImageResource(R.drawable.voice_record_anim);
					animationDrawable = (AnimationDrawable) audioBtn
							.getDrawable();
					animationDrawable.start();
					// start does nothing if a recorder is already running, so repeated DOWN events
					// do not open a second one.
					start();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					audioBtn.setVisibility(View.GONE);
					stop();
					action = false;
					break;

				default:
					// Any other action does not call stop(); a cancelled touch ends the press as ACTION_UP does.
					action = false;
				}
				return action;
			}
		});
		expressionView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// back may already have unregistered the receiver; the null check covers that case.
		if (mUpMessageReceiver != null) {
			unregisterReceiver(mUpMessageReceiver);
			mUpMessageReceiver = null;
		}
	}

	@Override
	public void back(View v) {
		super.back(v);
		if (historyMsg != null) {
			mOneMessages.NewMessageCount = 0;
			HistoryDb.getInstance(context).clearNoReadNum(historyMsg.mainId + "",	historyMsg.recordType);
			mOneMessages.chatMsgs.clear();
		}
		if (mUpMessageReceiver != null) {
			unregisterReceiver(mUpMessageReceiver);
			mUpMessageReceiver = null;
		}

		stopPlayer();
		finish();
	}

	/**
	 * Hides the keyboard and both the function and emoji panels; the empty-list hint and every
	 * scroll-state change call it.
	 */
	public void close() {
		closeImplicit(chatET);
		more.setSelected(false);
		functionGV.setVisibility(View.GONE);
		chatExpression.setSelected(false);
		chatExpressionView.setVisibility(View.GONE);
	}

	/**
	 * 检测相机
	 */
	private void checkCamera() {
		// The camera writes the photo to EXTRA_OUTPUT, so the path is kept in imagePath and read
		// back in onActivityResult for request code 1. The name is the current time in
		// milliseconds plus ".png", under DCIM/Camera on external storage.
		PermissionsManager.getInstance()
				.requestPermissionsIfNecessaryForResult(
						PrivateChatActivity.this,
						new String[] { Manifest.permission.CAMERA },
						new PermissionsResultAction() {
							@Override
							public void onGranted() {
								Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File file = new File(Environment
										.getExternalStorageDirectory()
										+ "/DCIM/Camera/",
										System.currentTimeMillis() + ".png");
								imagePath = file.getPath();
								Uri imageUri = Uri.fromFile(file);
								openCameraIntent.putExtra(
										MediaStore.EXTRA_OUTPUT, imageUri);
								startActivityForResult(openCameraIntent, 1);
							}

							@Override
							public void onDenied(String permission) {
								// The denial text is the message_denied string formatted with the
								// name of the refused permission.
								String message = String.format(Locale
										.getDefault(), getString(R.string.message_denied),
										permission);
								Toast.makeText(PrivateChatActivity.this,
										message, Toast.LENGTH_SHORT)
										.show();
							}
						});
	}

	/**
	 * 检测相机录像
	 */
	private void checkCameraVideo() {
		// After camera permission is granted it closes the function grid and opens the in-screen
		// recording surface instead of an external app.
		PermissionsManager.getInstance()
				.requestPermissionsIfNecessaryForResult(
						PrivateChatActivity.this,
						new String[] { Manifest.permission.CAMERA },
						new PermissionsResultAction() {
							@Override
							public void onGranted() {
								more.setSelected(false);
								functionGV.setVisibility(View.GONE);
								createSurface();
							}

							@Override
							public void onDenied(String permission) {
								String message = String.format(Locale
										.getDefault(), getString(R.string.message_denied),
										permission);
								Toast.makeText(PrivateChatActivity.this,
										message, Toast.LENGTH_SHORT)
										.show();
							}
						});
	}

	private void initListener() {
		functionGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						// 打开图片库
						case 0:
							// Request code 2; onActivityResult turns the returned content Uri into
							// a file path with ImagePath.
							Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
							break;
						// 打开摄像机
						case 1:
							checkCamera();
							break;
						// 打开视频录制
						case 2:
							checkCameraVideo();
							break;
						case 3:
							// Opens the map screen with mode 1; its result comes back under
							// LOCATION_REQUEST_CODE with latitude, longitude and address extras.
							Intent mapIntent = new Intent(  PrivateChatActivity.this,BaiduMapActivity.class);
							mapIntent.putExtra("mode", 1);
							startActivityForResult(mapIntent, LOCATION_REQUEST_CODE);
							break;
						}
					}
				});

		chatET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field shows the more button and a non-empty one shows send, so only one
				// of the two is visible at a time.
				if (s.toString().equals("")) {
					send.setVisibility(View.GONE);
					more.setVisibility(View.VISIBLE);
				} else {
					send.setVisibility(View.VISIBLE);
					more.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		chatList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Opens the copy-or-delete popup for the pressed row; returning true keeps a
				// normal click from firing as well.
				new CopyOrDeletePW(PrivateChatActivity.this, v, adapter,
						position);
				return true;
			}
		});

		
		//滑动listview时获取第一个选项的下标
		chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Index of the first visible row, updated by onScroll and read when scrolling stops.
			private int firstItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				close();
				// Loads older messages only when the top row is the first one visible, scrolling
				// has stopped and earlier loads still found messages.
				if (firstItem == 0 && scrollState == SCROLL_STATE_IDLE
						&& hasMore) {
					dbPageNo++;

					// dbPageNo is raised first, so the first request asks ChatDb for page 1, the
					// page just before the initial load.
					OneMessages olderMsgs = ChatDb.getInstance(context).getMoreChatMsg(
							historyMsg.recordType, historyMsg.mainId + "",
							dbPageNo);

					if (olderMsgs.chatMsgs.size() > 0) {
						barLayout.setVisibility(View.VISIBLE);
						// Inserting at index 0 keeps older messages above newer ones in the shared
						// list the adapter shows.
						mOneMessages.chatMsgs.addAll(0, olderMsgs.chatMsgs);

						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					} else {
						hasMore = false;
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
			}
		});

		// 注册消息更新广播
		mUpMessageReceiver = new UpMessageReceiver();
		// The action carries the friend id, so only updates for this conversation reach this
		// receiver.
		IntentFilter messageIntentFilter = new IntentFilter("upMessage/friend="
				+ friendId);
		registerReceiver(mUpMessageReceiver, messageIntentFilter);
	}

	/**
	 * 获取离线消息
	 */
	private void getOfflineMsg() {
		// Fetches server history one page at a time: each success saves the page and calls this
		// method again with the next pageNo, and the -1 callback ends the chain. Example: pages 1
		// and 2 succeed, so the list is shown after page 2, and then the -1 for page 3 reloads
		// ChatDb and places the time markers.
		CollectionHelper.getInstance().getContactDao()// 执行
				.historyMsgList(Long.valueOf(friendId), pageNo,
						new CallBackHandler(context) {
							@SuppressWarnings("unchecked")
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									OfflineMsgResponse response = (OfflineMsgResponse) msg.obj;
									for (PrivateMsg item : response.result) {
										ChatMsg chatMsg;
										// Messages sent by the current user carry the user's own
										// avatar, and all others carry the friend's avatar.
										if (item.fromId == userId) {
											chatMsg = new ChatMsg(item.id,
													item.fromId,
													item.creationDate,
													item.stanza, item.msgType,
													item.title, item.resLink,
													item.resTime,
													Long.valueOf(friendId),
													"friend",
													memberInfo.image);
										} else {
											MemberInfo userInfo = UserMemberDb
													.getInstance(context)
													.getInfo(
															Long.valueOf(friendId));
											chatMsg = new ChatMsg(item.id,
													item.fromId,
													item.creationDate,
													item.stanza, item.msgType,
													item.title, item.resLink,
													item.resTime,
													Long.valueOf(friendId),
													"friend", userInfo.image);
										}
										// Every fetched message goes to ChatDb under this friend,
										// and the list is always rebuilt from ChatDb rather than
										// from the response.
										ChatDb.getInstance(context).saveChatMsg(chatMsg, friendId,
												"friend");
									}

									privateMsgs.addAll(response.result);

									// Shows the list early, after the second page, so a long fetch
									// does not leave the screen blank.
									if (pageNo == 2) {
										closeProgress();
										mOneMessages = ChatDb.getInstance(context).getChatMsg(
												"friend", friendId);
										Message msg1 = new Message();
										msg1.what = 0;
										mHandler.sendMessage(msg1);
									}
									pageNo++;

									getOfflineMsg();
									break;
								// The -1 branch ends the chain: it reloads the full conversation
								// from ChatDb, clears the in-memory unread count and tells the
								// server the last stored message was read.
								case -1:
									closeProgress();
									mOneMessages = ChatDb.getInstance(context).getChatMsg("friend",
											friendId);
									mOneMessages.NewMessageCount = 0;

									int msgCount = mOneMessages.chatMsgs.size();

									if (msgCount > 0) {
										// The historyId of the last message in ChatDb marks how
										// far the server may treat the conversation as read.
										readOver(""
												+ mOneMessages.chatMsgs
														.get(msgCount - 1).historyId);
									}

									// Time markers: the baseline is the last saved marker or, when
									// there is none, the last fetched message, which is saved as
									// the first marker. Going from the last index to the first, a
									// message 10 minutes or more after the baseline becomes a new
									// marker and the new baseline. Example: with baseline 12:00
									// and messages at 12:05, 12:12 and 12:15, only 12:12 is saved.
									int fetchedCount = privateMsgs.size();
									if (fetchedCount > 0) {
										// 最近聊天的时间
										String lastTime = ChatDateDb.getInstance(context)
												.getLastChatDate("friend", friendId);

										long lastTimeLong;
										if (lastTime.equals("")) {
											lastTimeLong = getDateToTime(privateMsgs
													.get(fetchedCount - 1).creationDate);
											ChatDateDb.getInstance(context).saveChatDate("friend",
													friendId, privateMsgs
															.get(fetchedCount - 1).id
															+ "", privateMsgs
															.get(fetchedCount - 1).creationDate);
										} else {
											lastTimeLong = getDateToTime(lastTime);
										}

										for (int i = fetchedCount - 1; i >= 0; i--) {
											long talkingTimeLong = getDateToTime(privateMsgs
													.get(i).creationDate);
											// 10 * 60 * 1000 = 600000 ms, ten minutes.
											if (talkingTimeLong - lastTimeLong >= 10 * 60 * 1000) {
												ChatDateDb.getInstance(context).saveChatDate(
														"friend", friendId, privateMsgs
																.get(i).id + "",
														privateMsgs.get(i).creationDate);
												lastTimeLong = talkingTimeLong;
											}
										}
									}

									Message msg1 = new Message();
									msg1.what = 0;
									mHandler.sendMessage(msg1);
									break;
								default:
									break;
								}
							}
						});
	}

	/**
	 * 获取系统消息消息
	 */
	private void systemHistoryMsgList() {
		// Follows the same paging, saving and marker steps as getOfflineMsg, but every message is
		// stored with sender 10 and an empty avatar, and the server is cleared through the system
		// DAO.
		CollectionHelper.getInstance().getSystemMsgDao()// 执行
				.historyMsgList(pageNo, new CallBackHandler(context) {
							@SuppressWarnings("unchecked")
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									OfflineMsgResponse response = (OfflineMsgResponse) msg.obj;
									for (PrivateMsg item : response.result) {
										ChatMsg chatMsg = new ChatMsg(	item.id,
												10L,	item.creationDate, item.stanza,
												item.msgType, item.title, item.resLink,
												item.resTime, Long.valueOf(friendId),
												"friend","");
										ChatDb.getInstance(context).saveChatMsg(chatMsg, friendId,
												"friend");
										// The fetched item is also marked as sent by 10 before it
										// joins privateMsgs for marker placement.
										item.fromId = 10L;
										privateMsgs.add(item);
									}

									if (pageNo == 2) {
										closeProgress();
										mOneMessages = ChatDb.getInstance(context).getChatMsg(
												"friend", friendId);
										Message msg1 = new Message();
										msg1.what = 0;
										mHandler.sendMessage(msg1);
									}
									pageNo++;

									systemHistoryMsgList();
									break;
								case -1:
									closeProgress();
									mOneMessages = ChatDb.getInstance(context).getChatMsg("friend",
											friendId);
									mOneMessages.NewMessageCount = 0;

									int msgCount = mOneMessages.chatMsgs.size();

									if (msgCount > 0) {
										readOverFromSystem(""
												+ mOneMessages.chatMsgs
														.get(msgCount - 1).historyId);
									}

									int fetchedCount = privateMsgs.size();
									if (fetchedCount > 0) {
										// 最近聊天的时间
										String lastTime = ChatDateDb.getInstance(context)
												.getLastChatDate("friend", friendId);
										// 如果最后一次聊天时间为空，则以拉取到的最后一条消息的时间为起点并保存
										long lastTimeLong;
										if (lastTime.equals("")) {
											lastTimeLong = getDateToTime(privateMsgs
													.get(fetchedCount - 1).creationDate);
											ChatDateDb.getInstance(context).saveChatDate("friend",
													friendId,	privateMsgs.get(fetchedCount - 1).id+ "",
													privateMsgs.get(fetchedCount - 1).creationDate);
										} else {
											lastTimeLong = getDateToTime(lastTime);
										}

										for (int i = fetchedCount - 1; i >= 0; i--) {
											long talkingTimeLong = getDateToTime(privateMsgs.get(i).creationDate);
											if (talkingTimeLong - lastTimeLong >= 10 * 60 * 1000) {// 每跳10分钟显示一个时间戳
												ChatDateDb.getInstance(context).saveChatDate("friend",friendId,
														privateMsgs.get(i).id + "",privateMsgs.get(i).creationDate);
												lastTimeLong = talkingTimeLong;
											}
										}
									}
									Message msg1 = new Message();
									msg1.what = 0;
									mHandler.sendMessage(msg1);
									break;
								default:
									break;
								}
							}
						});
	}

	/**
	 * 将日期的字符串转化为时间戳
	 * 
	 * @param dateStr
	 * @return
	 */
	private long getDateToTime(String dateStr) {
		// Parses "yyyy-MM-dd HH:mm:ss" in the device time zone. A string that does not parse
		// leaves date null, so the return line throws NullPointerException.
		Date date = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 一对一消息，离线消息拉取结束，清除服务器端消息
	 */
	private void readOver(String messageId) {
		// Tells the server the conversation is read up to messageId; both outcomes of the callback
		// are ignored.
		CollectionHelper.getInstance().getContactDao() // 执行
				.readOverHistoryMsg(friendId, messageId, new CallBackHandler(	this) {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									break;
								case -1:

									break;
								default:
									break;
								}
							}
						});
	}

	/**
	 * 系统消息，离线消息拉取结束，清除服务器端消息
	 */
	private void readOverFromSystem(String messageId) {
		// Clears the system messages on the server up to messageId; the result is not acted on.
		CollectionHelper.getInstance().getSystemMsgDao()// 执行
				.clearHistoryMsg(messageId, new CallBackHandler(this) {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:

									break;
								case -1:

									break;
								default:
									break;
								}
							}
						});
	}

	@OnClick(R.id.chat_more)
	void moreFun(View v) {
		closeImplicit(chatET);
		chatExpression.setSelected(false);
		chatExpressionView.setVisibility(View.GONE);
		if (v.isSelected()) {
			v.setSelected(false);
			functionGV.setVisibility(View.GONE);
		} else {
			v.setSelected(true);
			functionGV.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.chat_edit)
	void chatEdit(View v) {
		// ALWAYS_SCROLL keeps the newest message in view while the keyboard opens and new rows
		// arrive.
		chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		more.setSelected(false);
		functionGV.setVisibility(View.GONE);
		chatExpression.setSelected(false);
		chatExpressionView.setVisibility(View.GONE);
	}

	@ViewInject(R.id.btn_speak)
	TextView btnSpeak;
	@ViewInject(R.id.audio_btn)
	ImageView audioBtn;
	private AnimationDrawable animationDrawable;
	private MediaRecorder mediaRecorder;
	private Timer timer;
	private String audioPath;
	private MediaPlayer mediaPlayer;
	/**
	 * Longest voice clip in seconds; the voice tick handler stops recording at this tick.
	 */
	public static final int MAX_DURATION = 60;

	/**
	 * Records AMR-NB from the microphone into a new file from getAudioFile. A timer starts at once
	 * and fires every 1000 ms, so handler receives ticks 0, 1, 2 and so on. If prepare or start
	 * throws, the catch block runs.
	 */
	public void start() {
		try {
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				audioPath = getAudioFile().getAbsolutePath();
				mediaRecorder.setOutputFile(audioPath);

				mediaRecorder.prepare();
				mediaRecorder.start();
				timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					int i = 0;

					public void run() {
						Message msg = new Message();
						// The tick number equals whole seconds since recording began, and the
						// handler copies it into resTime.
						msg.what = i++;
						handler.sendMessage(msg);
					}
				};
				timer.scheduleAtFixedRate(timerTask, 0, 1000);
			}
		} catch (Exception e) {
			Log.d("Exception", e.toString());
			// A recorder that failed to start is released and dropped: lifting the finger then stops nothing, and the next press builds a new one.
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * Duration in seconds, shared by voice and video: the tick handlers set it, and the upload
	 * callbacks send it and reset it to 0.
	 */
	private int resTime = 0;

	/**
	 * Acts only while a recorder exists, so a second call after stopping does nothing. Releasing
	 * within about a second leaves resTime at 0 and shows a toast with no upload. Holding for 2.3
	 * s delivers ticks 0, 1 and 2, so the clip is sent with duration 2.
	 */
	public void stop() {
		if (mediaRecorder != null) {
			timer.cancel();
			btnSpeak.setPressed(false);
			animationDrawable.stop();
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;

			audioBtn.setVisibility(View.GONE);
			audioBtn.setImageResource(R.drawable.voice_anim_1);
			animationDrawable.stop();

			if (resTime < 1) {
				SCToastUtil.showToast(context, "语音录制不能少于1秒");
				resTime = 0;
			} else {
				sendSound(audioPath);
			}
		}
	}

	/**
	 * 发送语音
	 * 
	 * @param path
	 */
	private void sendSound(String path) {
		// Uploads the clip as resource type 1 and, on success, sends the returned address as
		// message type "3" with resTime as the duration; resTime is reset whatever the outcome.
		File file = new File(path);
		CollectionHelper.getInstance().getYmUploadDao().upload(file, 1, new CallBackHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
					XmppConnection.getInstance().sendMsgByType(context,
							friendJid, response.result, "3",
							resTime + "", org.jivesoftware.smack.packet.Message.Type.chat, "");
					break;
				case -1:

					break;
				default:
					break;
				}
				resTime = 0;
			}
		});

	}

	/**
	 * The tick numbered MAX_DURATION arrives about 60 s after start and stops the recording, which
	 * then goes through the normal send path in stop.
	 */
	private Handler handler = new Handler() {// 录音计时
		@Override
		public void handleMessage(Message msg) {
			resTime = msg.what;
			if (msg.what == MAX_DURATION || msg.what > MAX_DURATION) {
				SCToastUtil.showToast(context, "最长时间为"+MAX_DURATION+"秒");
				stop();
			}
		}
	};

	@OnClick(R.id.audio_btn)
	void speechBtn(View v) {
		closeImplicit(chatET);
		more.setSelected(false);
		functionGV.setVisibility(View.GONE);
		if (v.isSelected()) {
			layoutEdit.setVisibility(View.VISIBLE);
			btnSpeak.setVisibility(View.GONE);
			v.setSelected(false);
			chatET.setText("");
			chatET.requestFocus();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(chatET, InputMethodManager.SHOW_FORCED);
		} else {
			layoutEdit.setVisibility(View.GONE);
			btnSpeak.setVisibility(View.VISIBLE);
			v.setSelected(true);
		}
		chatExpression.setSelected(false);
		chatExpressionView.setVisibility(View.GONE);
	}

	/**
	 * 播放语音
	 * 
	 * @param msg
	 */
	public void soundPlayer(String msg, final View v) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(msg);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayer();
					adapter.onVoicePlayEnd(v);
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * 停止语音播放
	 */
	public void stopPlayer() {
		// Stops only a player that is still playing, but always releases it, and the null reset
		// makes repeated calls harmless.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@ViewInject(R.id.expression_type_1)
	ImageView expressionType_1;
	@ViewInject(R.id.expression_viewpager)
	ViewPager expressionViewPager;
	@ViewInject(R.id.page_circle_layout)
	LinearLayout pageCircleLayout;

	/**
	 * One inflated grid page per group of emojis, handed to the pager in order.
	 */
	private List<View> expressionPages = new ArrayList<>();// 表情选项卡

	@SuppressWarnings("unchecked")
	private void expressionView() {
		expressionType_1.setSelected(true);
		int length = EmojiHandler.sCustomizeEmojisMap.size();
		int num = 18;// Gridview的单页控件数量
		final int times = length / num + 1;// Gridview的页数
		for (int i = 0; i < times; i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.expression_grid_view, null);
			GridView expression_grid = ViewHolder.get(view, R.id.expression_grid);

			final ExpressionAdapter adapter = new ExpressionAdapter(
					PrivateChatActivity.this);

			List<Integer> imageList = new ArrayList<>();
			if (i < times - 1) {
				for (int j = i * num + 1; j <= (i + 1) * num; j++) {
					if (j < (i + 1) * num) {// 需要根据表情的总数及每页的显示数量进行设置
						imageList.add(EmojiHandler.sCustomizeEmojisMap.get(j));
					} else {
						imageList.add(R.drawable.emoji_delete);// 每页的最后一位
					}
				}
			} else if (i == times - 1) {// 最后一页的表情数量未必和设定的显示数量相同，单独设置
				for (int j = i * num + 1; j <= length; j++) {
					if (j < length) {// 需要根据表情的总数及每页的显示数量进行设置
				  		imageList.add(EmojiHandler.sCustomizeEmojisMap.get(j));
					} else {
						imageList.add(R.drawable.emoji_delete);
					}
				}
			}

			adapter.setListData(imageList);
			expression_grid.setAdapter(adapter);
			expression_grid.setTag(i);
			expression_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int value = adapter.getItem(position);
					if (value == R.drawable.emoji_delete) {
						// The delete cell sends a synthetic delete key press to the field,
						// removing text as the keyboard's delete key would.
						chatET.onKeyDown(KeyEvent.KEYCODE_DEL,
								new KeyEvent(R.id.chat_edit, KeyEvent.ACTION_DOWN));
					} else {
						// Appends an "{f:N}" token built from the emoji's resource to the end of
						// the text, whatever the cursor position, then moves the cursor to the
						// end.
						String newText = chatET.getText().toString()
								+ String.format("{f:%d}", EmojiHandler
										.getCusEmojisResource(value));
						chatET.setText(newText);
						chatET.setSelection(newText.length());
					}
				}
			});
			expressionPages.add(view);
			// Each page gets a dot with 10 px margins, which onPageSelected relies on when it
			// indexes dots by page.
			ImageView iv = new ImageView(context);
			iv.setBackgroundResource(R.drawable.expression_circle_unpressed);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			iv.setLayoutParams(params);
			pageCircleLayout.addView(iv);
		}
		expressionViewPager.setAdapter(new MyFramePagerAdapter(expressionPages));
		// Marks the first dot before any page change, which requires at least one page; the loop
		// always builds one or more.
		pageCircleLayout.getChildAt(0).setBackgroundResource(
				R.drawable.expression_circle_pressed);// 初次进入时候选中第一个
		expressionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position indexes both the pages and the indicator dots. This relies on one dot per
				// page, as the loop above creates.
				if (pageCircleLayout.getChildCount() > 0) {
					for (int i = 0; i < pageCircleLayout.getChildCount(); i++) {
						pageCircleLayout.getChildAt(i).setBackgroundResource(
								R.drawable.expression_circle_unpressed);
					}
					pageCircleLayout.getChildAt(position).setBackgroundResource(
							R.drawable.expression_circle_pressed);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@OnClick(R.id.chat_expression)
	void expression(View v) {
		closeImplicit(chatET);
		more.setSelected(false);
		functionGV.setVisibility(View.GONE);
		if (v.isSelected()) {
			v.setSelected(false);
			chatExpressionView.setVisibility(View.GONE);
			chatET.requestFocus();
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(chatET, InputMethodManager.SHOW_FORCED);
		} else {
			v.setSelected(true);
			chatExpressionView.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.chat_send)
	void sendMsg(View v) {
		if (chatET.getText().toString().length() == 0) {
			SCToastUtil.showToast(context, "请输入聊天内容！");
		} else if (chatET.getText().toString().length() > 500) {
			SCToastUtil.showToast(context, "聊天信息不能多于500字，请重新发送！");
		} else {
			XmppConnection.getInstance().sendMsgByType(context, friendJid,
					chatET.getText().toString(), "1", "0",
					org.jivesoftware.smack.packet.Message.Type.chat, "");
			chatET.setText("");
		}
	}

	/**
	 * Set by checkCamera before the camera opens and read for request code 1.
	 */
	private String imagePath;

	/**
	 * Only rebinds the adapter to the current in-memory list and scrolls to the end; it does not
	 * read ChatDb. It also resets the unread count, because this screen is open.
	 */
	private class UpMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (historyMsg != null) {
				mOneMessages.NewMessageCount = 0;
				HistoryDb.getInstance(context).clearNoReadNum(historyMsg.mainId + "",			historyMsg.recordType);
			}
			chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			adapter.setListData(mOneMessages.chatMsgs);
			adapter.notifyDataSetChanged();
			click_tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Handed from onActivityResult to mUpdateResults, which uploads whatever file it holds at that
	 * moment.
	 */
	private File file = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接收位置数据
		if (requestCode == LOCATION_REQUEST_CODE && resultCode == RESULT_OK) {
			double latitude = data.getDoubleExtra("latitude", 0);
			double longitude = data.getDoubleExtra("longitude", 0);
			String locationAddress = data.getStringExtra("address");
			// A null or empty address is refused with a toast, and nothing is sent.
			if (locationAddress == null || locationAddress.equals("")) {
				Toast.makeText(this, "无法获取到您的位置信息！", Toast.LENGTH_SHORT)
						.show();
			} else {
				sendLocationMsg(latitude, longitude, locationAddress);
			}
		} else if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				file = new File(imagePath);
			} else if (requestCode == 2) {// 相册获取照片
				Uri uri = data.getData();
				// 然后通过一个函数获取到这个图片对对应的路径：
				String url = ImagePath.getPath(context, uri);
				file = new File(url);
			}

			more.setSelected(false);
			functionGV.setVisibility(View.GONE);
			// The new thread only posts mUpdateResults to cwjHandler, which was created on the
			// main thread, so the upload call itself starts on the main thread.
			new Thread(new Runnable() {
				public void run() {
					cwjHandler.post(mUpdateResults);
				}
			}).start();
		}
	}

	/**
	 * 发送地址消息
	 * 
	 * @param lat
	 * @param lon
	 * @param address
	 */
	private void sendLocationMsg(double lat, double lon, String address) {
		// The location message is a JSON object with latitude, longitude and locationAddress, sent
		// as message type "5".
		JSONObject json = new JSONObject();
		try {
			json.put("latitude", lat);
			json.put("longitude", lon);
			json.put("locationAddress", address);
		} catch (JSONException e) {
			Toast.makeText(this, "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		XmppConnection.getInstance().sendMsgByType(context, friendJid,
				json.toString(), "5", "0", org.jivesoftware.smack.packet.Message.Type.chat, "");
	}

	private Handler cwjHandler = new Handler();

	// 上传图片并发送
	private Runnable mUpdateResults = new Runnable() {
		public void run() {
			UpLoadImage.upload(PrivateChatActivity.this, file, file.getName(),
					new UpLoadImage.Back() {
						@Override
						public void back(String path) {
							XmppConnection.getInstance().sendMsgByType(context,
									friendJid, path, "2", "0",
									org.jivesoftware.smack.packet.Message.Type.chat, "");
						}
					});
		}
	};

	/**
	 * Kept apart from mediaRecorder so the video recorder's life does not touch the voice
	 * recorder's.
	 */
	private MediaRecorder mMediaRecorder;
	@ViewInject(R.id.video_create)
	ImageView videoCreate;
	@ViewInject(R.id.surface_create_layout)
	LinearLayout surfaceLayout;

	@ViewInject(R.id.surface_show)
	SurfaceView surfaceView;
	private SurfaceHolder mHolder;

	private Camera camera;
	private String videoPath;
	private List<Camera.Size> resolutionList;

	/**
	 * The recorder is built in surfaceCreated, once the surface exists, and everything is released
	 * in surfaceDestroyed through shutdown.
	 */
	private void createSurface() {
		hideToolBar();
		surfaceLayout.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.VISIBLE);
		videoCreate.setSelected(false);
		mHolder = surfaceView.getHolder();
		// 设置Surface生命周期回调
		mHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				shutdown();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					initRecorder(mHolder.getSurface());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {

			}
		});
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到界面
	}

	@OnClick(R.id.video_cancle)
	void videoCancle(View v) {
		shutdown();
	}

	@OnClick(R.id.video_create)
	void videoCreate(View v) {
		// The selected state toggles between recording and stopped. Stopping ends the tick timer and
		// releases the recorder, so the next press sets up a new one.
		if (!videoCreate.isSelected()) {
			videoCreate.setSelected(true);
			try {
				// After a stop the recorder is null, so a new one is prepared on the surface that
				// already exists, and the camera is reused if still open.
				if (mMediaRecorder == null)
					initRecorder(mHolder.getSurface());
				mMediaRecorder.start();
				timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					int i = 0;

					public void run() {
						Message msg = new Message();
						msg.what = i++;
						videoHandler.sendMessage(msg);

					}
				};
				// Ticks start at 0 and arrive every second, feeding videoHandler, which ends the
				// recording at 10.
				timer.scheduleAtFixedRate(timerTask, 0, 1000);
			} catch (Exception e) {

			}
		} else {
			videoCreate.setSelected(false);
			timer.cancel();
			// Stopping keeps the recorded file at videoPath; the send button uploads it later.
			mMediaRecorder.stop();

			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

	}

	/**
	 * Tick 10 arrives about 10 s after recording starts and sends the clip at once through
	 * videoSend.
	 */
	private Handler videoHandler = new Handler() {// 录像计时
		@Override
		public void handleMessage(Message msg) {
			resTime = msg.what;
			if (msg.what == 10 || msg.what > 10) {
				SCToastUtil.showToast(context, "最长时间为10秒");
				videoSend(null);
			}
		}
	};

	@OnClick(R.id.video_send)
	void videoSend(View v) {
		if (timer != null) {
			timer.cancel();
		}
		shutdown();
		sendVideo(videoPath);
	}

	/**
	 * Sorts sizes in ascending order by height, then by width; subtraction cannot overflow for
	 * pixel dimensions.
	 */
	public static class ResolutionComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.height != rhs.height)
				return lhs.height - rhs.height;
			else
				return lhs.width - rhs.width;
		}
	}

	/**
	 * Defaults used when the camera reports no preview sizes.
	 */
	int videoWidth = 480;
	int videoHeight = 800;

	// 初始化摄像头和录像器
	private void initRecorder(Surface surface) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			camera.setPreviewDisplay(mHolder);
			camera.setDisplayOrientation(90);
			if (resolutionList == null) {
				// 获取摄像头支持的PreviewSize列表
				resolutionList = camera.getParameters()
						.getSupportedPreviewSizes();
				if (resolutionList != null && resolutionList.size() > 0) {
					// 从小到大排列
					Collections.sort(resolutionList, new ResolutionComparator());
					Camera.Size previewSize = null;
					boolean hasSize = false;
					for (int i = 0; i < resolutionList.size(); i++) {
						Camera.Size size = resolutionList.get(i);
						if (size != null && (size.width == 640 && size.height == 480)) {
							previewSize = size;
							hasSize = true;
							break;
						}
					}
					if (hasSize) {
						videoWidth = previewSize.width;
						videoHeight = previewSize.height;
					} else {
						int mediumResolution = resolutionList.size() / 2;
						if (mediumResolution >= resolutionList.size())
							mediumResolution = resolutionList.size() - 1;
						previewSize = resolutionList.get(mediumResolution);
						videoWidth = previewSize.width;
						videoHeight = previewSize.height;
					}
				}
			}

			// The supported focus modes are only logged; no focus mode is set.
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			for (String focusMode : focusModes) {

				Log.d(focusMode, focusMode);
			}
			camera.startPreview();
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera focusedCamera) {
					if (success) {
						Log.d("onAutoFocus", "success");
						focusedCamera.setOneShotPreviewCallback(null);
					}
				}
			});
			// The camera must be unlocked before MediaRecorder.setCamera can take it over for
			// recording.
			camera.unlock();
		}

		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();
		// A recorder error only resets the recorder, which puts it back in its initial state; no
		// user feedback follows.
		mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				try {
					if (mr != null)
						mr.reset();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// MediaRecorder needs this order: camera and sources, then output format, then
			// encoders, size and output file, then prepare. Setting them in another order throws
			// IllegalStateException.
			mMediaRecorder.setCamera(camera);
			mMediaRecorder.setPreviewDisplay(surface);
			mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
			// 设置视频和音频采集方式
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// 设置视频输出格式
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置音频的编码格式
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 设置视频的编码格式
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// 设置视频的编码比特率
			mMediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
			mMediaRecorder.setVideoSize(videoWidth, videoHeight);
			// Matches the 90 degree preview rotation, so players show the clip upright.
			mMediaRecorder.setOrientationHint(90);
			// Every call creates a new output file, and videoPath always points at the latest one.
			videoPath = getSurfaceFile().getAbsolutePath();
			mMediaRecorder.setOutputFile(videoPath);
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {

		}
	}

	/**
	 * The tick timer is stopped, so nothing is sent on its own. The recorder is released before the
	 * camera because it holds the unlocked camera. Both are nulled so initRecorder opens them fresh
	 * next time.
	 */
	private void shutdown() {
		surfaceLayout.setVisibility(View.GONE);
		surfaceView.setVisibility(View.GONE);
		showToolBar();
		if (timer != null) {
			timer.cancel();
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * 发送视频
	 * 
	 * @param path
	 */
	private void sendVideo(String path) {
		// A missing or zero-length file shows a prompt to record first. Otherwise the file is
		// uploaded as resource type 2 and sent as message type "4" with resTime seconds as the
		// duration, and resTime is then reset.
		File file = new File(path);
		if(file.length()==0){
			SCToastUtil.showToast(context, "请先录制视频");
		}else{
		showProgress();
		CollectionHelper.getInstance().getYmUploadDao().upload(file, 2, new CallBackHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				closeProgress();
				switch (msg.what) {
				case 1:
					ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
					XmppConnection.getInstance().sendMsgByType(
							context,
							friendJid,
							response.result,
							"4", resTime + "", org.jivesoftware.smack.packet.Message.Type.chat,
							"");
					break;
				case -1:
					break;
				default:
					break;
				}
				resTime = 0;
			}
		});
		}
	}

}
