/*
 * Shows the experts the user follows, a page at a time, with pull-to-refresh. A header pull resets
 * to page 1 and clears the list. A footer pull asks for the next page unless the last reply said
 * there was no more data. Each reply is added to the shared data list behind the adapter. A tap
 * opens ExpertDetailActivity for that expert's userId, and cancleAttention removes an expert once
 * the server confirms.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.AttentionAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.response.ProfessionInfoListResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注专家
 *
 */
@ContentView(R.layout.activity_attention)
public class AttentionActivity extends BasicActivity implements
PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * 下拉刷新
	 */
	@ViewInject(R.id.pullView)
	PullToRefreshView pullToRefreshLayout;
	
	/**
	 * 专家列表
	 */
	@ViewInject(R.id.lv_attention)
	ListView attentionListView;
	
	/**
	 * 专家列表数据集合
	 */
	private List<ProfessionInfo> data = new ArrayList<>();
	
	private AttentionAdapter attentionAdapter;
	
	/**
	 * 页号
	 */
	private int pageNo = 1;
	
	/**
	 * 表示是否没有更多数据了
	 */
	private boolean noData = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("AttentionActivity");
		ViewUtils.inject(this);
		setTitleText("关注专家");
		
		attentionAdapter = new AttentionAdapter(this);
		pullToRefreshLayout.setOnFooterRefreshListener(this);
		pullToRefreshLayout.setOnHeaderRefreshListener(this);
		attentionAdapter.setData(data);
		attentionListView.setAdapter(attentionAdapter);
		// The first page loads as soon as the screen is built.
		getExpertList();
		attentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, ExpertDetailActivity.class);
				intent.putExtra("professionId", attentionAdapter.getItem(position).userId);
				startActivity(intent);
			}
		});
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
	
	/**
	 * 获取专家列表数据
	 */
	private void getExpertList(){
		CollectionHelper
		.getInstance()
		.getProfessionDao()
		.attentionProfessionPeopleList(pageNo, new CallBackHandler(this) {
			
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Stops whichever indicator started this request, judged by pageNo, for success
				// and failure alike.
				if (pageNo == 1) {
					pullToRefreshLayout.onHeaderRefreshComplete();
				} else {
					pullToRefreshLayout.onFooterRefreshComplete();
				}
				switch (msg.what) {
				case 1:
					ProfessionInfoListResponse response = (ProfessionInfoListResponse) msg.obj;
					// Pages are appended, so the list only starts over through onHeaderRefresh.
					data.addAll(response.result);
					attentionAdapter.setData(data);
					attentionAdapter.notifyDataSetChanged();
					break;
				case -1:
					// Undoes the increment made by onFooterRefresh, e.g. a failed page 3 puts
					// pageNo back to 2. noData then blocks footer requests until the next header
					// pull.
					pageNo--;
					noData = true;
					break;
				}
			}
		});
	}
	
	/**
	 * 取消关注
	 * @param professionInfo
	 */
	public void cancleAttention(final ProfessionInfo professionInfo){
		CollectionHelper
		.getInstance()
		.getProfessionDao()
		.cancelAttentionProfessionPeople(professionInfo.userId, new CallBackHandler(this){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Removes the same object that was passed in, and only after the server
					// reports success.
					data.remove(professionInfo);
					attentionAdapter.setData(data);
					attentionAdapter.notifyDataSetChanged();
					break;
				}
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The list is cleared before the request, so page 1 replaces the old rows instead of
		// adding to them.
		pageNo = 1;
		data.clear();
		noData = false;
		attentionAdapter.setData(data);
		getExpertList();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//当没有数据了，就不要再进行请求获取数据了
		if(noData){
			// No request is made; the footer indicator is just stopped.
			pullToRefreshLayout.onFooterRefreshComplete();
		}else{
			pageNo++;
			getExpertList();
		}
	}
}
