/*
 * Shows one consultation order and its message thread, for the asking user (type 1, the default)
 * or the answering expert (any other type). Loading goes in two steps: the order is fetched first,
 * which builds the adapter and sets both action buttons from orderStatus, and then the current
 * page of messages is fetched and appended to data. Button clicks map the status to server actions
 * or to reply and comment screens. Successful results move orderStatus locally and redraw the
 * buttons.
 */
package com.pelvano.expertfavor.activity;

import android.app.Activity;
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
import com.pelvano.expertfavor.adapter.ConsultAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.Consult;
import com.pelvano.expertfavor.model.ConsultContent;
import com.pelvano.expertfavor.response.ConsultContentListResponse;
import com.pelvano.expertfavor.response.ConsultResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_consult_list)
public class ConsultListActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(R.id.lv_consult_content)
    ListView consultListView;
    @ViewInject(R.id.btn_comment_back)
    TextView btnRight;
    @ViewInject(R.id.btn_resolved)
    TextView btnLeft;
    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshView;
    /**
     * Null until the first order fetch succeeds; both click handlers return early while it is
     * null.
     */
    private Consult consult;
    private ConsultAdapter consultAdapter;
    /**
     * Taken from the launching intent and used for the order and list requests, while the action
     * calls use consult.orderNumber once the order has loaded.
     */
    private String orderNumber = "";
    /**
     * Accumulates every page fetched since the last reset; each page response appends to it rather
     * than replacing it.
     */
    private List<ConsultContent> data = new ArrayList<ConsultContent>();
    /**
     * A 1-based page number; in the list callbacks, 1 ends the header refresh and any higher value
     * ends the footer refresh.
     */
    private int pageNo = 1;
    private int type = 1;
    /**
     * When true, a footer pull ends at once without a request; the reset paths and the empty-page
     * handling set it back to false.
     */
    private boolean noData = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("ConsultListActivity");
        setTitleText("咨询");
        orderNumber = getIntent().getStringExtra("orderNumber");
        type = getIntent().getIntExtra("type",1);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        // type picks which server endpoints serve the whole screen; the same test repeats in every
        // method that fetches.
        if(type ==1){
            getConsultByUser();
        }else {
            getConsultByExpert();
        }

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
     * Must run only after consult is set, since it reads consult.orderStatus. On the user side,
     * status 6 shows finish and reply, 8 shows only comment, 10 shows only the ended label, and
     * any other status hides both. On the expert side, status 4 shows agree and refuse, and any
     * other status shows only the reply label.
     */
    public void initView(){
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.VISIBLE);
        if(type==1){
            switch (consult.orderStatus){
                case 6:
                    btnLeft.setText("已帮我解决");
                    btnRight.setText("咨询回复");
                    break;
                case 8:
                    // Both buttons are shown again above, so a later status can bring back a
                    // button hidden here.
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setText("评论");
                    break;
                case 10:
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setText("咨询结束");
                    break;
                default:
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setVisibility(View.GONE);
                    break;
            }
        }else{
            switch (consult.orderStatus){
                case 4:
                    btnLeft.setText("同意");
                    btnRight.setText("拒绝");
                    break;
                case 6:
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setText("咨询回复");
                    break;
                default:
                    btnLeft.setVisibility(View.GONE);
                    btnRight.setText("咨询回复");
                    break;
            }
        }
    }
    @OnClick(R.id.btn_resolved)
    void clickBtnLeft(View view){
        // The left button acts only on user status 6 (finish) or expert status 4 (agree); for any
        // other status the click does nothing.
        if(consult == null){
            return;
        }
        if(type ==1){
            if(consult.orderStatus ==6){
                finishAdvisoryOrder();
            }
        }else {
            if(consult.orderStatus ==4){
                agree();
            }
        }
    }
    @OnClick(R.id.btn_comment_back)
    void clickBtnRight(View v){
        if(consult == null){
            return;
        }
        // The two status checks are separate ifs, but no status can match both, so at most one
        // action runs per click.
        if(type == 1){
            if(consult.orderStatus ==6){
                input(2);
            }
            if(consult.orderStatus ==8){
                Intent intent = new Intent(this,PublishCommentActivity.class);
                intent.putExtra("orderNum",consult.orderNumber);
                // Request code 104 is matched in onActivityResult, which marks the order ended
                // (status 10) after a comment is posted.
                startActivityForResult(intent, 104);
            }
        }else {
            if(consult.orderStatus ==4){
                refuse();
            }
            if(consult.orderStatus ==6){
                input(3);
            }
        }
    }
    /**
     * Mode 2 is used from the user side and mode 3 from the expert side. Request code 10002 makes
     * a successful reply reload the thread from page 1.
     */
    private void input(int mode) {
        Intent intent = new Intent(this, SetInfoImageActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("orderNumber", consult.orderNumber);
        intent.putExtra("hint", "请输入回复内容");
        startActivityForResult(intent, 10002);
    }
    private void agree(){
        // The progress indicator is closed in the callback before the result is checked, so it
        // also closes when the request fails.
        showProgress();
        CollectionHelper.getInstance().getAdvisoryOrderDao().agreeAdvisoryOrder(consult.orderNumber,new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what) {
                    case 1:
                        // Agreeing moves the order to status 6 locally, so the expert sees the
                        // reply button without fetching the order again.
                        consult.orderStatus = 6;
                        initView();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    private void refuse(){
        showProgress();
        CollectionHelper.getInstance().getAdvisoryOrderDao().refuseAdvisoryOrder(consult.orderNumber,new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what) {
                    case 1:
                        // Status 21 has no case of its own in initView, so the expert side falls
                        // to the default: only the reply label shows, and clickBtnRight does
                        // nothing for this status.
                        consult.orderStatus = 21;
                        initView();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    private void finishAdvisoryOrder(){
        showProgress();
        CollectionHelper.getInstance().getAdvisoryOrderDao().finishAdvisoryOrder(consult.orderNumber,new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what) {
                    case 1:
                        // Finishing moves a user order from 6 to 8, which replaces both buttons
                        // with the single comment action.
                        consult.orderStatus = 8;
                        initView();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    private void getListByUser(){
        CollectionHelper.getInstance().getAdvisoryOrderDao().advisoryOrderContentListByAdvisoryUser(orderNumber, pageNo, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Whether this was a header or a footer load is read from pageNo, so pageNo must
                // not change between the request and this reply.
                if (pageNo == 1) {
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                }
                switch (msg.what) {
                    case 1:
                        ConsultContentListResponse response = (ConsultContentListResponse) msg.obj;
                        data.addAll(response.result);
                        consultAdapter.setListData(data);
                        // The adapter is set again on every page, which rebinds the list to the
                        // full accumulated data.
                        consultListView.setAdapter(consultAdapter);
                        break;
                    case -1:
                        // An empty page (-1) undoes the increment from onFooterRefresh, so the
                        // next pull asks for the same page. For example, pageNo 3 returns -1 and
                        // drops back to 2, and the next pull asks for 3 again.
                        pageNo--;
                        noData = false;
                        break;
                }
            }
        });
    }
    private void getConsultByUser(){
        CollectionHelper.getInstance().getAdvisoryOrderDao().singleAdvisoryOrderByAdvisoryUser(orderNumber, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ConsultResponse response = (ConsultResponse) msg.obj;
                        consult = response.result;
                        // The adapter is built from the fetched order, so consultAdapter stays
                        // null until this first reply arrives; a header refresh does nothing
                        // until then.
                        consultAdapter= new ConsultAdapter(context,consult);
                        // The message list is requested only after the order arrives, because the
                        // adapter it fills is created from the order; initView then sets the
                        // buttons for the fetched status.
                        getListByUser();
                        initView();
                        break;
                    default:
                        orderFailed();
                        break;
                }
            }
        });
    }
    /**
     * A failed order fetch ends the pull that asked for it, and a footer pull's page is asked for
     * again next time.
     */
    private void orderFailed(){
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        if (pageNo > 1)
            pageNo--;
        noData = false;
    }
    private void getListByExpert(){
        // Like the user path, this callback stops the refresh indicators and rolls back pageNo
        // when the page is empty.
        CollectionHelper.getInstance().getAdvisoryOrderDao().advisoryOrderContentListByProfessionPeopleUser(orderNumber, pageNo, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (pageNo == 1) {
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                }
                switch (msg.what) {
                    case 1:
                        ConsultContentListResponse response = (ConsultContentListResponse) msg.obj;
                        data.addAll(response.result);
                        consultAdapter.setListData(data);
                        consultListView.setAdapter(consultAdapter);
                        break;
                    case -1:
                        pageNo--;
                        noData = false;
                        break;
                }
            }
        });
    }
    private void getConsultByExpert(){
        CollectionHelper.getInstance().getAdvisoryOrderDao().singleAdvisoryOrderByProfessionPeopleUser(orderNumber, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ConsultResponse response = (ConsultResponse) msg.obj;
                        consult = response.result;
                        consultAdapter = new ConsultAdapter(ConsultListActivity.this,consult);
                        getListByExpert();
                        initView();
                        break;
                    default:
                        orderFailed();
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
            // A footer pull does more than fetch the next page: it fetches the order again, which
            // recreates the adapter and then requests page pageNo. With page 1 shown, pageNo
            // becomes 2 and the page-2 messages are appended to data.
            pageNo++;
            if(type==1){
                getConsultByUser();
            }else {
                getConsultByExpert();
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Until the order has loaded there is no list to refresh.
        if (consultAdapter == null) {
            pullToRefreshView.onHeaderRefreshComplete();
            return;
        }
        // Resetting pageNo, noData and data before fetching again makes page 1 replace the old
        // list instead of being appended to it. setListData on the emptied list clears the view
        // while the request is in flight.
        pageNo = 1;
        noData = false;
        data.clear();
        consultAdapter.setListData(data);
        if(type==1){
            getConsultByUser();
        }else {
            getConsultByExpert();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the child screen returned RESULT_OK, so cancelling a reply or
        // comment leaves this screen unchanged.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 10002:
                    // This is the same reset as a header pull. consult and the adapter are set
                    // together before any reply screen can be opened, so consultAdapter is not
                    // null here.
                    pageNo = 1;
                    noData = false;
                    this.data.clear();
                    consultAdapter.setListData(this.data);
                    if(type==1){
                        getConsultByUser();
                    }else {
                        getConsultByExpert();
                    }
                    break;
                case 104:
                    // The comment screen succeeded, so the order is marked ended locally and
                    // initView shows only the ended label.
                    consult.orderStatus = 10;
                    initView();
                    break;
            }
        }
    }
}
