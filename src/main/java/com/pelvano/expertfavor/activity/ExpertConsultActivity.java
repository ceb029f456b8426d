/*
 * Lists consultation orders for the signed-in professional, shows a summary of counts above the
 * list, and opens an order's detail when a row is tapped. onCreate wires the pull-to-refresh
 * callbacks and the adapter, then starts two independent requests: one for the counts and one for
 * the first page of orders. The fields pageNo, data and noData are shared by the refresh callbacks
 * and the list reply handler. A footer pull asks for the next page, and a header pull resets to
 * page 1 and empties the list.
 */
package com.pelvano.expertfavor.activity;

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
import com.pelvano.expertfavor.adapter.ExpertConsultAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.Consult;
import com.pelvano.expertfavor.model.ProfessionPeopleQuantity;
import com.pelvano.expertfavor.response.ConsultListResponse;
import com.pelvano.expertfavor.response.ProfessionPeopleQuantityResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家咨询列表
 */
@ContentView(R.layout.activity_expert_consult)
public class ExpertConsultActivity extends BasicActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * The three count views below are filled only by getQuantity's success branch.
     */
    @ViewInject(R.id.tv_quantity_all)
    TextView quantityAll;
    @ViewInject(R.id.tv_quantity_no_take)
    TextView quantityNoTake;
    @ViewInject(R.id.tv_quantity_finish)
    TextView quantityFinish;

    @ViewInject(R.id.lv_consult)
    ListView consultListView;

    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshLayout;

    private ExpertConsultAdapter expertConsultAdapter;
    /**
     * This page number is sent with each list request. It starts at 1, is raised by
     * onFooterRefresh and is reset by onHeaderRefresh. The reply handler reads it again to decide
     * which refresh indicator to close.
     */
    private int pageNo = 1;
    /**
     * The adapter is handed this list at creation and keeps it; each load appends to it.
     */
    private List<Consult> data = new ArrayList<Consult>();
    /**
     * While this is true, a footer pull only closes the indicator and sends no request.
     */
    private boolean noData = false;

    /**
     * This holds the last counts reply; it is read only right after being set.
     */
    private ProfessionPeopleQuantity professionPeopleQuantity ;//数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("ExpertConsultActivity");
        setTitleText("专家咨询列表");

        pullToRefreshLayout.setOnFooterRefreshListener(this);
        pullToRefreshLayout.setOnHeaderRefreshListener(this);

        expertConsultAdapter = new ExpertConsultAdapter(this);
        // The adapter is given the list before it is attached, so the first layout pass already
        // has a list, even an empty one.
        expertConsultAdapter.setListData(data);
        consultListView.setAdapter(expertConsultAdapter);

        // These two requests are independent, so their replies can arrive in either order.
        getConsultList();
        getQuantity();
        consultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes data directly, which relies on the adapter being backed by
                // this same list, as set above.
                Consult consult = data.get(position);
                seeDetail(consult.orderNumber);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计时长代码
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计时长代码
        MobclickAgent.onPause(this);
    }
    //获取不同类型的数量
    private void getQuantity() {
        CollectionHelper.getInstance().getAdvisoryOrderDao().orderQuantityProfessionPeopleUser(new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ProfessionPeopleQuantityResponse response = (ProfessionPeopleQuantityResponse) msg.obj;
                        professionPeopleQuantity = response.result;
                        // Concatenating with "" turns each count into text. If a count is an int,
                        // passing it bare to setText would be taken as a string resource id.
                        quantityAll.setText("" + professionPeopleQuantity.allQuantity);
                        quantityNoTake.setText("" + professionPeopleQuantity.noConfrimQuantity);
                        quantityFinish.setText("" + professionPeopleQuantity.finishQuantity);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void seeDetail(String orderNumber) {
        Intent intent = new Intent(this, ConsultListActivity.class);
        intent.putExtra("orderNumber", orderNumber);
        // The detail screen receives the order number and type 2 as extras.
        intent.putExtra("type",2);
        startActivity(intent);
    }
    //获取列表
    private void getConsultList() {
        // The page sent is whatever pageNo holds when this call is made.
        CollectionHelper.getInstance().getAdvisoryOrderDao().advisoryOrderListByProfessionPeopleUserId(0, pageNo, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Page 1 ends the header refresh and any later page ends the footer refresh.
                if (pageNo == 1) {
                    pullToRefreshLayout.onHeaderRefreshComplete();
                } else {
                    pullToRefreshLayout.onFooterRefreshComplete();
                }
                // A failed reply still closes the indicator, because that step runs before this
                // switch; in that case the list is left unchanged.
                switch (msg.what) {
                    case 1:
                        ConsultListResponse response = (ConsultListResponse) msg.obj;
                        // Each page is appended, so the list grows page by page; only
                        // onHeaderRefresh empties it.
                        data.addAll(response.result);
                        // This sets the same list again, so the adapter's reference does not
                        // change and notifyDataSetChanged redraws the appended rows.
                        expertConsultAdapter.setListData(data);
                        expertConsultAdapter.notifyDataSetChanged();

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
            pullToRefreshLayout.onFooterRefreshComplete();
        } else {
            // For example, after page 1 has loaded, a pull raises pageNo to 2. Page 2's rows are
            // appended after page 1's rows, and its reply closes the footer because pageNo is not
            // 1.
            pageNo++;
            getConsultList();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageNo = 1;
        // The list is cleared and redrawn before the request, so old rows vanish at once. The
        // reply for page 1 then closes the header indicator.
        data.clear();
        expertConsultAdapter.notifyDataSetChanged();
        getConsultList();
    }


}
