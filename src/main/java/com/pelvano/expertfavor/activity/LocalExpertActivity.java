/*
 * Lists experts in the user's saved city page by page, with three drop-down filters for sort
 * order, trade and sex. Pull-down resets to page 1 and clears the list. Pull-up asks for the next
 * page until the server answers with code -1. Choosing a filter stores its value in a field and
 * runs the same reset as a pull-down, so every request carries the current sex, trade and sort
 * fields. A counter bumped on each reset lets getExpertList drop replies to requests sent before
 * it, and tapping a row opens that expert's detail screen.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.DropMenuAdapter;
import com.pelvano.expertfavor.adapter.DropTradeAdapter;
import com.pelvano.expertfavor.adapter.ExpertListAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.response.ProfessionInfoListResponse;
import com.pelvano.expertfavor.windows.DropDownPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地同城专家
 */
@ContentView(R.layout.activity_local_expert)
public class LocalExpertActivity extends BasicActivity implements
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, DropDownPW.OnMenuSelectListener {

    @ViewInject(R.id.tv_sort)
    TextView sortTextView;
    @ViewInject(R.id.tv_filter)
    TextView sexTextView;
    @ViewInject(R.id.tv_trade)
    TextView trade;
    @ViewInject(R.id.lv_experts)
    ListView listView;
    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshLayout;

    private ExpertListAdapter expertListAdapter;
    private DropMenuAdapter sortTypeAdapter;
    private DropMenuAdapter sexAdapter;
    private DropTradeAdapter tradeAdapter;
    /**
     * All pages loaded so far, appended in order. Row clicks index into this list, so its order
     * must match what the adapter shows.
     */
    private List<ProfessionInfo> data = new ArrayList<>();
    private List<DropMenuAdapter.DropMenu> sortTypes;
    private List<DropMenuAdapter.DropMenu> sexs;
    /**
     * Page number sent with the next request, starting at 1. noData below is set when a page comes
     * back with -1, and it blocks pull-ups until a reset clears it.
     */
    private int pageNo = 1;
    private boolean noData = false;
    /** Bumped when the list is reset, so a reply to a request sent before then is dropped. */
    private int listRequest = 0;

    /**
     * null means no filter for that field, and these values go to professionPeopleList as they
     * stand. sex is 1 for men and 0 for women, from the menu built in onCreate.
     */
    private Integer sex = null;
    private Integer sortType = null;
    private long cityId = 0;
    private Long professionTypeId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("LocalExpertActivity");
        setTitleText("同城专家");

        cityId = PreferenceUtil.readLongValue(this, "cityId");//获取用户当前城市

        expertListAdapter = new ExpertListAdapter(context);
        listView.setAdapter(expertListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes data directly, so the list given to the adapter and data
                // must stay in step.
                ProfessionInfo professionInfo = data.get(position);
                Intent intent = new Intent(context, ExpertDetailActivity.class);
                intent.putExtra("professionId", professionInfo.userId);
                startActivity(intent);
            }
        });

        pullToRefreshLayout.setOnFooterRefreshListener(this);//实现上拉结果监听
        pullToRefreshLayout.setOnHeaderRefreshListener(this);//实现下拉结果监听

        sortTypeAdapter = new DropMenuAdapter(this);
        sortTypes = new ArrayList<>();
        // The last argument is the sort code sent to the server: 4 = credit high to low, 3 =
        // credit low to high, 2 = fee high to low, 1 = fee low to high (as in ExpertListActivity).
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_score_high_to_low, "信誉度由高到低", 4));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_hot, "信誉度由低到高", 3));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_high_to_low, "服务费由高到低", 2));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_low_to_high, "服务费由低到高", 1));
        sortTypeAdapter.setListData(sortTypes);


        sexAdapter = new DropMenuAdapter(this);
        sexs = new ArrayList<>();
        // Choosing 全部 sets sex back to null, which is how the sex filter is cleared.
        sexs.add(new DropMenuAdapter.DropMenu(R.drawable.icon_all, "全部", null));
        sexs.add(new DropMenuAdapter.DropMenu(R.drawable.icon_sex_man, "男士", 1));
        sexs.add(new DropMenuAdapter.DropMenu(R.drawable.icon_sex_female, "女士", 0));
        sexAdapter.setListData(sexs);

        tradeAdapter = new DropTradeAdapter(this);
        // The trade menu is filled from EPApplication.professionTypeList as it stands when this
        // screen is created.
        tradeAdapter.setListData(EPApplication.professionTypeList);

        getExpertList();

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//umeng统计使用
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
    }

    /**
     * 菜单选择
     *
     * @param view 选择框
     */
    @OnClick({R.id.menu_credit_core, R.id.menu_trade, R.id.menu_filter})
    void menuClick(View view) {
        switch (view.getId()) {
            case R.id.menu_credit_core:
                sortTextView.setSelected(true);
                // Each tap builds a new DropDownPW for the tapped menu view. That view's id comes
                // back in onMenuSelectListener and onDismiss to tell the three menus apart, and
                // the label stays selected until onDismiss clears it.
                new DropDownPW(this, view, sortTypeAdapter, this);
                break;
            case R.id.menu_trade:
                trade.setSelected(true);
                new DropDownPW(this, view, tradeAdapter, this);
                break;
            case R.id.menu_filter:
                sexTextView.setSelected(true);
                new DropDownPW(this, view, sexAdapter, this);
                break;

        }
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Once the server has answered -1, a pull-up only closes the footer spinner and sends
        // nothing. For example, if page 3 returns -1, pageNo goes back to 2 with noData true, and
        // only a pull-down or filter change asks again.
        if (noData) {
            pullToRefreshLayout.onFooterRefreshComplete();
        } else {
            pageNo++;
            getExpertList();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageNo = 1;
        // The counter is bumped before the list is cleared, so a reply still in flight for the old
        // list is ignored rather than appended to the emptied one.
        listRequest++;
        data.clear();
        noData = false;
        expertListAdapter.notifyDataSetChanged();
        getExpertList();
    }

    /**
     * 获取专家列表数据
     */
    private void getExpertList() {
        // Captures the counter at send time, and the reply compares it with the current value.
        final int request = listRequest;
        CollectionHelper.getInstance().getProfessionDao()
                .professionPeopleList(pageNo, cityId, sex, professionTypeId,
                        null, null, null, null, sortType, new CallBackHandler(this) {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The spinner to close is chosen from pageNo at reply time: page 1
                                // closes the header, and any later page closes the footer. This
                                // runs before the stale check, so even a dropped reply stops the
                                // spinner.
                                if (pageNo == 1) {
                                    pullToRefreshLayout.onHeaderRefreshComplete();
                                } else {
                                    pullToRefreshLayout.onFooterRefreshComplete();
                                }
                                // A reply sent before the list was reset belongs to the old filters.
                                if (request != listRequest) {
                                    return;
                                }
                                switch (msg.what) {
                                    case 1:
                                        ProfessionInfoListResponse queryResponse = (ProfessionInfoListResponse) msg.obj;
                                        // Pages are appended to data, and the whole accumulated
                                        // list is handed to the adapter each time.
                                        data.addAll(queryResponse.result);
                                        expertListAdapter.setListData(data);
                                        break;
                                    case -1:
                                        // -1 means the requested page had nothing. pageNo steps
                                        // back so it names the last page asked for with data; a
                                        // first page of -1 leaves it at 0, until a reset sets it
                                        // to 1.
                                        noData = true;
                                        pageNo--;
                                        break;
                                }
                            }
                        });
    }

    /**
     * 筛选后标签进行刷新
     */
    @Override
    public void onMenuSelectListener(View view, int position) {

        switch (view.getId()) {
            case R.id.menu_credit_core:
                DropMenuAdapter.DropMenu dropMenu = sortTypeAdapter.getItem(position);
                // The sort value is the server code stored on the chosen menu item: 4, 3, 2 or 1.
                sortType = dropMenu.getValue();
                break;
            case R.id.menu_trade:
                tradeAdapter.setSelectedIndex(position);
                // The chosen trade's id becomes the filter, and its name replaces the trade label
                // text.
                ProfessionType professionType = tradeAdapter.getItem(position);
                professionTypeId = professionType.professionTypeId;
                trade.setText(professionType.professionTypeName);
                break;

            case R.id.menu_filter:
                sexAdapter.setSelectedIndex(position);
                DropMenuAdapter.DropMenu sexMenu = sexAdapter.getItem(position);
                sex = sexMenu.getValue();

                break;
        }

        // Any choice, even the one already active, resets the list and reloads from page 1 with
        // the new filters.
        onHeaderRefresh(pullToRefreshLayout);
    }

    /**
     * 筛选框取消select状态
     *
     * @param view 选择框
     */
    @Override
    public void onDismiss(View view) {
        // Clears the selected look that menuClick set on the label of the menu whose drop-down
        // just closed.
        switch (view.getId()) {
            case R.id.menu_credit_core:
                sortTextView.setSelected(false);
                break;
            case R.id.menu_trade:
                trade.setSelected(false);
                break;
            case R.id.menu_filter:
                sexTextView.setSelected(false);
                break;
        }
    }
}
