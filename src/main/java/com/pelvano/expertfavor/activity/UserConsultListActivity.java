/*
 * Shows the user's consult orders page by page with pull-to-refresh, along with counts of all,
 * unpaid and finished orders. onCreate loads page 1 and the counts. A header pull clears the list
 * and starts again at page 1, while a footer pull moves to the next page. Every page that arrives
 * is appended to the one data list that backs the adapter. Tapping an order with status 2 opens a
 * dialog offering to continue payment: confirming fetches a transaction order and opens
 * PayActivity, and a failed fetch opens the detail instead. Any other status opens
 * ConsultListActivity directly.
 */
package com.pelvano.expertfavor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.UserConsultAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.Consult;
import com.pelvano.expertfavor.model.TranOrder;
import com.pelvano.expertfavor.model.UserOrderQuantity;
import com.pelvano.expertfavor.response.ConsultListResponse;
import com.pelvano.expertfavor.response.TranOrderResponse;
import com.pelvano.expertfavor.response.UserOrderQuantityResponse;
import com.pelvano.expertfavor.views.CustomDialog;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_user_consult_list)
public class UserConsultListActivity extends BasicActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	@ViewInject(R.id.tv_quantity_all)
	TextView quantityAll;
	@ViewInject(R.id.tv_quantity_not_pay)
	TextView quantityNotPay;
	@ViewInject(R.id.tv_quantity_finish)
	TextView quantityFinish;
	@ViewInject(R.id.lv_consult)
	ListView consultListView;
	@ViewInject(R.id.pullRefresh)
	PullToRefreshView pullToRefreshLayout;
	private UserConsultAdapter userConsultAdapter;
	/**
	 * Page for the next request: starts at 1, rises on a footer pull, resets on a header pull and
	 * drops back after an empty page.
	 */
	private int pageNo=1;
	private UserOrderQuantity userOrderQuantity;
	private TranOrder tranOrder;
	private CustomDialog.Builder builder;
	/**
	 * The same list instance is given to the adapter, so appending and notifying updates the view.
	 */
	private List<Consult> data = new ArrayList<Consult>();
    private boolean noData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("UserConsultListActivity"); 
		setTitleText("用户咨询列表");
		pullToRefreshLayout.setOnFooterRefreshListener(this);
        pullToRefreshLayout.setOnHeaderRefreshListener(this);
		userConsultAdapter = new UserConsultAdapter(this);
		userConsultAdapter.setListData(data);
		consultListView.setAdapter(userConsultAdapter);
		getConsultList();
		getQuantity();
		
		consultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// position maps straight into data, which holds only while the list has no header
				// views.
				final Consult consult = data.get(position);
				if(consult.orderStatus == 2){
					// built per click so the pay button refers to the tapped order
					builder = new CustomDialog.Builder(UserConsultListActivity.this);
					builder.setMessage("您需要继续支付咨询费吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getOrder(consult.orderNumber);
						}
					});
					builder.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else{
					seeDetail(consult.orderNumber);
				}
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
	
	private void getQuantity(){
		CollectionHelper.getInstance().getAdvisoryOrderDao().orderQuantityByAdvisoryUser(new CallBackHandler(this){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					UserOrderQuantityResponse response = (UserOrderQuantityResponse)msg.obj;
					userOrderQuantity = response.result;
					// The count is turned into a String, because TextView.setText(int) would treat
					// a bare int as a resource id.
					quantityAll.setText(""+userOrderQuantity.allQuantity);
					quantityNotPay.setText(""+userOrderQuantity.noPayQuantity);
					quantityFinish.setText(""+userOrderQuantity.finishQuantity);
					break;
				}
			}
		});
		
	}
	
	private void getConsultList(){
		CollectionHelper.getInstance().getAdvisoryOrderDao().advisoryOrderListByAdvisoryUserId(0,pageNo, new CallBackHandler(this){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only one pull runs at a time, and after an empty page 1 (pageNo 0) a footer pull
				// asks for page 1 again, so the page number cannot tell which one it was.
				pullToRefreshLayout.onHeaderRefreshComplete();
				pullToRefreshLayout.onFooterRefreshComplete();
				switch(msg.what){
				case 1:
					ConsultListResponse response = (ConsultListResponse)msg.obj;
					// Appended, not replaced; a header pull has already emptied data before page 1
					// arrives.
					data.addAll(response.result);
					userConsultAdapter.setListData(data);
					userConsultAdapter.notifyDataSetChanged();
					break;
				// An empty page rolls the page number back, so the next footer pull asks for the
				// same page again.
				case -1:
					// An empty page rolls back the page number, so the next pull asks for it again.
					pageNo--;
					break;
				}
			}
		});
	}
	
	private void pay(){
		closeProgress();
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("tranOrder", tranOrder);
		startActivityForResult(intent, 10001);
	}
	
	private void getOrder(final String orderNumber){
		// Closed either by pay on success or by the -1 branch.
		showProgress();
		CollectionHelper.getInstance().getAdvisoryOrderDao().payOrderForTran(orderNumber, new CallBackHandler(this){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// When no transaction order can be made, the order detail opens instead of
				// payment.
				case -1:
					seeDetail(orderNumber);
					closeProgress();
					break;
				case 1:
					TranOrderResponse response = (TranOrderResponse) msg.obj;
					tranOrder = response.result;
					pay();
					break;
				}
			}
		});
	}
	
	private void seeDetail(String orderNumber){
		// Both the tap path and the failed-payment path open the detail with type 1.
		Intent intent = new Intent(this, ConsultListActivity.class);
		intent.putExtra("orderNumber", orderNumber);
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	
	@Override
    public void onFooterRefresh(PullToRefreshView view) {
        // When noData is set, the footer pull is only closed and no request is sent.
        if (noData) {
            pullToRefreshLayout.onFooterRefreshComplete();
        } else{
            pageNo++;
            getConsultList();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        this.pageNo = 1;
        // Cleared and redrawn before the request, so the list empties at once and page 1 refills
        // it.
        data.clear();
        userConsultAdapter.notifyDataSetChanged();
        getConsultList();
    }

}
