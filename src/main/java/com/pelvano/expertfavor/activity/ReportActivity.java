/*
 * Lets the user report another user. It loads the report types from the server into a
 * single-choice list and preselects the first one, then submits the chosen type's id, the reported
 * user's id and the typed text. The report field holds the current choice; both the list load and
 * row taps set it, and it must be set before a submit is sent.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.ReportAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.Report;
import com.pelvano.expertfavor.response.ReportResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.views.MyListView;

@ContentView(R.layout.ac_report)
public class ReportActivity extends BasicActivity
{
	/**
	 * Id of the user being reported, taken from the "comUserId" extra; it is 0 when the extra is
	 * absent.
	 */
	private long comUserId;

	@ViewInject(R.id.report_list)
	MyListView reportList;

	@ViewInject(R.id.report_content)
	EditText reportContent;

	private ReportAdapter adapter;
	/**
	 * The chosen report type, kept in step with the adapter's selected index.
	 */
	private Report report;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("ReportActivity");
		setTitleText("举报");
		comUserId=getIntent().getLongExtra("comUserId",0);
		adapter = new ReportAdapter(this);
		reportList.setAdapter(adapter);

		// A tap updates both the chosen type and the adapter's highlight so that they match.
		reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				report = adapter.getItem(position);
				adapter.setSelectIndex(position);
			}
		});

		comType();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the types when the "isLogin" preference is 1. Each reload selects the first
		// entry again, so a type picked before leaving the screen is replaced on return.
		if(PreferenceUtil.readIntValue(context, "isLogin")==1){
			comType();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * On success, the first returned type becomes the choice and is highlighted, and the list is
	 * shown. Other replies change nothing.
	 */
	private void comType() {
		CollectionHelper.getInstance().getManagerDao().comType(new CallBackHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what)
				{
					case 1:
						ReportResponse response = (ReportResponse) msg.obj;
						// The choice is set before the data reaches the adapter, so the
						// highlighted row and report agree.
						report=response.result.get(0);
						adapter.setSelectIndex(0);
						adapter.setListData(response.result);
						break;
					default:
						break;
				}
			}
		});
	}

	@OnClick(R.id.report_submit)
	void submit(View v)
	{
		// Empty text only raises a toast; nothing is sent.
		if(reportContent.getText().toString().length() == 0)
		{
			SCToastUtil.showToast(context, "请填写举报内容");
		}else if (report != null) {
			// report stays null until comType succeeds, so a submit before the list loads does
			// nothing.
			CollectionHelper.getInstance().getManagerDao().comsub(report.id,comUserId,reportContent.getText().toString(),
					new CallBackHandler(this) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what)
					{
						// Success closes the screen. Any other reply keeps it open with the typed
						// text intact.
						case 1:
							SCToastUtil.showToast(context, "您的举报已提交，正在等待审核");
							finish();
							break;
						default:
							break;
					}
				}
			});

		}

	}
}
