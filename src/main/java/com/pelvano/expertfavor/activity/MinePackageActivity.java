/*
 * Shows the wallet balance and a paged list of transaction records, and makes withdrawal depend on
 * real-name verification. onCreate sends three independent requests: the balance, the first page
 * of records, and the verification status, whose realName is saved to preferences. Record pages
 * are appended to one list. A header pull resets to page 1 and clears the list, and a footer pull
 * requests the next page unless an earlier reply set noData. changeCash opens the withdrawal
 * screen only when authInfo.isChecked is 1; otherwise it offers a dialog that leads to
 * RealNameAuthActivity.
 */
package com.pelvano.expertfavor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.DealDetailAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.RealNameAuthInfo;
import com.pelvano.expertfavor.model.UserMoney;
import com.pelvano.expertfavor.model.WalletAndPop;
import com.pelvano.expertfavor.response.RealNameVerifyStatusResponse;
import com.pelvano.expertfavor.response.UserMoneyListResponse;
import com.pelvano.expertfavor.response.WalletAndPopResponse;
import com.pelvano.expertfavor.views.CustomDialog;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_mine_package)
public class MinePackageActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(R.id.lv_deal_list)
    ListView dealListView;
    @ViewInject(R.id.tv_balance)
    TextView userMoney;

    @ViewInject(R.id.pullView)
    PullToRefreshView pullToRefreshLayout;
    private WalletAndPop walletAndPop;
    private DealDetailAdapter dealDetailAdapter;
    /**
     * Rows from every page loaded so far; the adapter is handed this same list.
     */
    private List<UserMoney> data = new ArrayList<>();
    /**
     * Page most recently requested, starting at 1.
     */
    private int pageNo = 1;
    /**
     * Set when the server answers -1 (no records for the page); footer pulls then send no request
     * until a header refresh clears it.
     */
    private boolean noData = false;
    /**
     * Null until the status reply arrives; changeCash treats null as not verified.
     */
    private RealNameAuthInfo authInfo;

    private CustomDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("MinePackageActivity");
        setTitleText("我的钱包");
        dealDetailAdapter = new DealDetailAdapter(this);
        dealListView.setAdapter(dealDetailAdapter);
        pullToRefreshLayout.setOnFooterRefreshListener(this);
        pullToRefreshLayout.setOnHeaderRefreshListener(this);
        getWallet();
        getOrderList();
        getAuthInfo();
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

    private void getWallet() {
        CollectionHelper.getInstance().getMemberDao().walletAndOther(new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        WalletAndPopResponse response = (WalletAndPopResponse) msg.obj;
                        walletAndPop = response.result;
                        // The wallet value is shown as-is through string concatenation.
                        userMoney.setText("" + walletAndPop.wallet);
                        break;
                }
            }
        });
    }

    private void getAuthInfo() {
        // The progress indicator covers only this request and is closed first in its handler.
        showProgress();
        CollectionHelper.getInstance().getMemberDao().simpleRealNameVerifyStatus(new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                closeProgress();
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        RealNameVerifyStatusResponse response = (RealNameVerifyStatusResponse) msg.obj;
                        authInfo = response.result;
                        // The real name is stored in preferences under the key "realName".
                        PreferenceUtil.saveStringValue(context, "realName", authInfo.realName);
                        break;
                }
            }
        });
    }

    private void getOrderList() {
        CollectionHelper.getInstance().getTranDao().tranRecords(200, pageNo, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // pageNo is read when the reply arrives: 1 stops the header indicator, and any
                // other page stops the footer indicator.
                if (pageNo == 1)
                    pullToRefreshLayout.onHeaderRefreshComplete();
                else
                    pullToRefreshLayout.onFooterRefreshComplete();
                switch (msg.what) {
                    case -1:
                        noData = true;
                        // Steps back to the last page that had records; for example, an empty page
                        // 3 sets pageNo back to 2.
                        pageNo--;
                        break;
                    case 1:
                        UserMoneyListResponse response = (UserMoneyListResponse) msg.obj;
                        // Rows are appended, and a header refresh clears the list first, so pages
                        // are not repeated.
                        data.addAll(response.result);
                        dealDetailAdapter.setListData(data);
                        dealDetailAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }

    @OnClick(R.id.layout_change_cash)
    void changeCash(View view) {
        // Only isChecked equal to 1 counts as verified; any other value, or a status that has not
        // arrived, shows the dialog.
        if (authInfo != null && authInfo.isChecked == 1) {
            startActivity(new Intent(context, ChangeWithdrawWayActivity.class));
        } else {
            // The dialog builder is made once and reused on later clicks.
            if (builder == null) {
                builder = new CustomDialog.Builder(this);
                builder.setMessage("您需要先实名认证才能提现，确定要去实名认证吗");
                builder.setTitle("提示");
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(context, RealNameAuthActivity.class));
                            }
                        });

                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
            builder.create().show();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (noData) {
            // With noData set, the pull only stops the footer indicator.
            pullToRefreshLayout.onFooterRefreshComplete();
        } else {
            pageNo++;
            getOrderList();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets the paging before the request so that its handler stops the header indicator and
        // appends to an empty list.
        pageNo = 1;
        data.clear();
        noData = false;
        // The adapter gets the emptied list right away, before the new page arrives.
        dealDetailAdapter.setListData(data);
        getOrderList();
    }
}
