/*
 * Shows the user's answers in a paged list with a count for each status at the top. The filter
 * buttons set status and reload from page 1 through onHeaderRefresh. Pulling the footer asks for
 * the next page until the server answers -1. Pages are added to the shared data list, which the
 * adapter and the item click handler both read.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.MineAnswerAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.AnswerQuantity;
import com.pelvano.expertfavor.model.MineAnswer;
import com.pelvano.expertfavor.response.AnswerQuantityResponse;
import com.pelvano.expertfavor.response.MineAnswerListResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_mine_answer)
public class MineAnswerActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	@ViewInject(R.id.lv_answers)
	ListView answerListView;
	@ViewInject(R.id.btn_all)
	LinearLayout btnAll;
	@ViewInject(R.id.btn_answering)
	LinearLayout btnAnswering;
	@ViewInject(R.id.btn_used)
	LinearLayout btnUsed;
	@ViewInject(R.id.btn_expire)
	LinearLayout btnExpire;

	@ViewInject(R.id.tv_quantity_all)
	TextView quantityAll;
	@ViewInject(R.id.tv_quantity_answering)
	TextView quantityAnswering;
	@ViewInject(R.id.tv_quantity_used)
	TextView quantityUsed;
	@ViewInject(R.id.tv_quantity_expire)
	TextView quantityExpire;

	@ViewInject(R.id.pullRefresh)
	PullToRefreshView pullToRefreshView;

	private MineAnswerAdapter answerAdapter;
	private AnswerQuantity answerQuantity;
	/**
	 * pageNo starts at 1; noData stops footer loads until a header refresh resets it; status null
	 * means all answers, and the buttons use 1, 2 and 3.
	 */
	private int pageNo = 1;
	private boolean noData = false;
	private Integer status = null;
	private List<MineAnswer> data = new ArrayList<MineAnswer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("MineAnswerActivity"); 
		setTitleText("我的解答");
		answerAdapter = new MineAnswerAdapter(this);
		answerListView.setAdapter(answerAdapter);
		// The counts are fetched only once here; changing the filter reloads the list but not the
		// counts.
		getQuantity();
		getAnswerList();
		// All is marked selected at start to match the initial null status.
		btnAll.setSelected(true);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context, RequirementDetailActivity.class);
				// position indexes data directly because the adapter is given the same list.
				intent.putExtra("questionId", data.get(position).professionQuestionId);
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

	@OnClick({R.id.btn_all,R.id.btn_answering,R.id.btn_expire,R.id.btn_used})
	void select(View view){
		// Every button is cleared first, so exactly one stays selected after a known id.
		btnAll.setSelected(false);
		btnAnswering.setSelected(false);
		btnUsed.setSelected(false);
		btnExpire.setSelected(false);
		switch (view.getId()) {
		case R.id.btn_all:
			btnAll.setSelected(true);
			status = null;
			break;
		case R.id.btn_answering:
			btnAnswering.setSelected(true);
			status = 2;
			break;
		case R.id.btn_expire:
			btnExpire.setSelected(true);
			status = 3;
			break;
		case R.id.btn_used:
			btnUsed.setSelected(true);
			status = 1;
			break;

		default:
			break;
		}
		// Reuses the header refresh to reset paging and clear the old rows under the new status.
		onHeaderRefresh(pullToRefreshView);
	}

	private void getQuantity() {
		CollectionHelper.getInstance().getProfessionDao()
				.myAnswerQuantity(new CallBackHandler(this) {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
							case 1:
								AnswerQuantityResponse response = (AnswerQuantityResponse) msg.obj;
								answerQuantity = response.result;
								// The used view gets usedAnswerQuantity and the expire view gets
								// noUseAnswerQuantity.
								quantityAll.setText(answerQuantity.allQuantity + "");
								quantityUsed.setText(answerQuantity.usedAnswerQuantity + "");
								quantityAnswering.setText(answerQuantity.answeringQuantity + "");
								quantityExpire.setText(answerQuantity.noUseAnswerQuantity + "");
								break;

							default:
								break;
						}
					}
				});
	}

	private void getAnswerList() {
		showProgress();
		CollectionHelper.getInstance().getProfessionDao()
				.myAnswerList(pageNo, status, new CallBackHandler(this) {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						closeProgress();
						// pageNo shows which indicator to stop: the header for page 1, the footer
						// for later pages.
						if (pageNo == 1) {
							pullToRefreshView.onHeaderRefreshComplete();
						} else {
							pullToRefreshView.onFooterRefreshComplete();
						}
						switch (msg.what) {
							case 1:
								MineAnswerListResponse response = (MineAnswerListResponse) msg.obj;
								// Each page is appended, so earlier pages stay visible.
								data.addAll(response.result);
								answerAdapter.setListData(data);
								break;
							// If the server has no more rows, the page number is stepped back: a
							// request for page 3 leaves pageNo at 2, and later footer pulls only
							// stop the indicator.
							case -1:
								noData = true;
								pageNo--;
								break;
							default:
								break;
						}
					}
				});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (noData) {
			pullToRefreshView.onFooterRefreshComplete();
		} else {
			pageNo++;
			getAnswerList();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Paging and the end flag are reset and the list is emptied before the first page is
		// fetched again.
		pageNo = 1;
		data.clear();
		answerAdapter.setListData(data);
		noData = false;
		getAnswerList();
	}
}
