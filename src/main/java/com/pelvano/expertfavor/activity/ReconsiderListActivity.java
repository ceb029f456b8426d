/*
 * Shows a paged, pull-to-refresh list of questions in the reconsideration area, filtered by
 * question status, profession type, bounty type and sort order. Every filter change goes through
 * onHeaderRefresh, which sets the page back to 1, empties the shared data list, bumps listRequest
 * and requests again. This applies to status tabs, drop-down menu picks and the classify callback.
 * Pulling the footer asks for the next page, and its rows are appended to the same list.
 * getNewestRequirement captures listRequest so that replies to requests made before the last reset
 * are ignored. Tapping a row opens ReconsiderDetailActivity with that question's id.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.DropMenuAdapter;
import com.pelvano.expertfavor.adapter.DropTradeAdapter;
import com.pelvano.expertfavor.adapter.ReconsiderRequirementAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.QuestionListResponse;
import com.pelvano.expertfavor.windows.ClassifyPW;
import com.pelvano.expertfavor.windows.DropDownPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.views.MyListView;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_reconsider_list)
public class ReconsiderListActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, DropDownPW.OnMenuSelectListener, ClassifyPW.OnClassifyChangedListener {

    /**
     * Page last requested, 1-based; footer pulls raise it, header refresh resets it, and a -1
     * reply steps it back so it names the last page that loaded.
     */
    private int pageNo = 1;
    /**
     * Set when a load replies -1; while set, footer pulls only close the spinner and send nothing,
     * until a header refresh clears it.
     */
    private boolean noData = false;
    /**
     * Bumped at every header refresh, which clears the list; a reply to an earlier request is
     * dropped.
     */
    private int listRequest = 0;
    /**
     * Stays null in this class and is sent as the city argument of every list request.
     */
    private Long cityId = null; //城市id
    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshLayout;
    private ReconsiderRequirementAdapter newestRequirementAdapter;
    @ViewInject(R.id.lv_requirement_list)
    MyListView requirementListView;
    /**
     * Holds every row loaded since the last header refresh, page after page; the adapter is always
     * handed this same list.
     */
    private List<Question> data;

    /**
     * Starts from the saved "professionTypeId" preference and is replaced by the trade menu or the
     * classify callback.
     */
    private Long professionTypeId;
    @ViewInject(R.id.tv_sort)
    TextView sortTextView;
    @ViewInject(R.id.tv_trade)
    TextView trade;
    @ViewInject(R.id.tv_filter)
    TextView hasBountyMoneyTextView;

    @ViewInject(R.id.btn_reconsidering)
    TextView btnReconsidering;
    @ViewInject(R.id.btn_finished)
    TextView btnFinished;
    /**
     * Stays null until the filter menu is used; after that it holds the picked menu value.
     */
    private Integer hasBountyMoney;//1 代表有悬赏，0 代表免费
    private List<DropMenuAdapter.DropMenu> moneyTypes;
    private DropMenuAdapter moneyAdapter;
    private DropTradeAdapter tradeAdapter;
    private DropMenuAdapter sortTypeAdapter;
    private List<DropMenuAdapter.DropMenu> sortTypes;
    /**
     * Set to 13 in onCreate and afterwards to the value of the picked sort entry, one of 11, 13,
     * 14, 15 or 16.
     */
    private Integer sortType;
    private Integer questionStatus = 32;//问题状态 32：待解决， 41:已解决

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("ReconsiderListActivity");
        setTitleText("复议区");
        // The trade label shows the name of the first profession type whose id matches the saved
        // one; if none matches, the label keeps its layout text.
        professionTypeId= PreferenceUtil.readLongValue(this, "professionTypeId");
        for(ProfessionType p:EPApplication.professionTypeList){
            if(p.professionTypeId==professionTypeId){
                trade.setText(p.professionTypeName);
                break;
            }
        }
        pullToRefreshLayout.setOnHeaderRefreshListener(this);
        pullToRefreshLayout.setOnFooterRefreshListener(this);

        newestRequirementAdapter = new ReconsiderRequirementAdapter(this);
        // Created before the first request so the reply handler can append to it.
        data=new ArrayList<>();
        requirementListView.setAdapter(newestRequirementAdapter);


        tradeAdapter = new DropTradeAdapter(this);
        // The trade drop-down lists the same app-wide profession types used for the label lookup
        // above.
        tradeAdapter.setListData(EPApplication.professionTypeList);

        sortTypeAdapter = new DropMenuAdapter(this);
        sortTypes = new ArrayList<>();
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_11, "悬赏金额由高到低", 11));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_13, "发布时间由近到远", 13));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_14, "发布时间由远到近", 14));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_15, "到期时间由长到短", 15));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_16, "到期时间由短到长", 16));

        // 13 is the value of the second sort entry, so the first load uses that order.
        sortType = 13;
        sortTypeAdapter.setListData(sortTypes);


        moneyAdapter = new DropMenuAdapter(this);
        moneyTypes = new ArrayList<>();
        moneyTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_11, "悬赏金额的需求", 1));
        moneyTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_11, "免费解答的需求", 0));
        moneyAdapter.setListData(moneyTypes);
        // The clicked position indexes the adapter's rows, and that row's professionQuestionId is
        // passed on as the "questionId" extra.
        requirementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ReconsiderDetailActivity.class);
                intent.putExtra("questionId",newestRequirementAdapter.getItem(position).professionQuestionId);
                startActivity(intent);
            }
        });
        // Marks the first tab as chosen, matching the default status 32 used by the first load.
        btnReconsidering.setSelected(true);
        getNewestRequirement();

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
     * Highlights the clicked label and opens a drop-down anchored to the clicked view. This
     * activity is the listener, so onMenuSelectListener and onDismiss tell the menus apart by the
     * anchor's id.
     */
    @OnClick({R.id.menu_credit_core, R.id.menu_trade, R.id.menu_filter})
    void menuClick(View v) {
        switch (v.getId()) {
            case R.id.menu_credit_core:
                sortTextView.setSelected(true);
                new DropDownPW(this, v, sortTypeAdapter, this);
                break;
            case R.id.menu_trade:
                trade.setSelected(true);
                new DropDownPW(this, v, tradeAdapter, this);
                break;
            case R.id.menu_filter:
                hasBountyMoneyTextView.setSelected(true);
                new DropDownPW(this, v, moneyAdapter, this);
                break;
            default:
                break;
        }
    }

    /**
     * Flips the tab highlight, sets status 32 or 41 and reloads from page 1. Clicking the tab that
     * is already chosen still reloads.
     */
    @OnClick({R.id.btn_reconsidering, R.id.btn_finished})
    void selectType(View v) {
        switch (v.getId()) {
            case R.id.btn_reconsidering:
                btnReconsidering.setSelected(true);
                btnFinished.setSelected(false);
                questionStatus=32;
                break;
            case R.id.btn_finished:
                btnReconsidering.setSelected(false);
                btnFinished.setSelected(true);
                questionStatus=41;
                break;
            default:
                break;
        }
        onHeaderRefresh(pullToRefreshLayout);
    }


    /**
     * Sends the current page and all filter fields. The reply arrives in the handler, which
     * appends rows or marks the end of the data.
     */
    private void getNewestRequirement() {
        // Snapshot of the generation at send time, compared when the reply comes back.
        final int request = listRequest;
        CollectionHelper.getInstance().getProfessionDao().reconsiderationQuestionList(pageNo,questionStatus, cityId,
                hasBountyMoney,professionTypeId,sortType,new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Example: page 2 is in flight with generation 0 when a menu pick bumps
                        // listRequest to 1. The late page-2 reply is dropped, so its rows never
                        // land in the freshly cleared list, and the newer request ends the spinner
                        // instead.
                        if (request != listRequest)
                            return;
                        // Page 1 means the first load or a header refresh, so the header spinner
                        // is closed; any later page came from a footer pull.
                        if (pageNo == 1)
                            pullToRefreshLayout.onHeaderRefreshComplete();
                        else
                            pullToRefreshLayout.onFooterRefreshComplete();
                        switch (msg.what) {
                            // -1 means no rows for this page. Example: a footer pull raises pageNo
                            // to 3, the reply is -1, pageNo goes back to 2 and further footer
                            // pulls send nothing.
                            case -1:
                                noData = true;
                                pageNo--;
                                break;
                            case 1:
                                // The page's rows are appended after those already shown, and the
                                // whole list is handed to the adapter again.
                                QuestionListResponse response = (QuestionListResponse) msg.obj;
                                data.addAll(response.result);
                                newestRequirementAdapter.setListData(data);

                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (noData)
            pullToRefreshLayout.onFooterRefreshComplete();
        else {
            // The page number is raised before the request, so the request asks for the next page.
            pageNo++;
            getNewestRequirement();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageNo = 1;
        // The list is cleared and the generation bumped before the new request. This way old rows
        // vanish at once and replies to earlier requests are discarded.
        data.clear();
        noData = false;
        listRequest++;
        // Gives the adapter the emptied list so the screen shows no rows while the reload is
        // pending.
        newestRequirementAdapter.setListData(data);
        getNewestRequirement();
    }

    /**
     * The view passed in is the menu's anchor, so its id picks the filter to update. Each pick
     * marks its index as selected in that adapter and reloads from page 1, even when the same
     * entry is picked again.
     */
    @Override
    public void onMenuSelectListener(View view, int position) {
        switch (view.getId()) {
            case R.id.menu_credit_core:
                DropMenuAdapter.DropMenu dropMenu = sortTypeAdapter.getItem(position);
                sortTypeAdapter.setSelectedIndex(position);
                sortType=dropMenu.getValue();
                break;
            case R.id.menu_trade:
                ProfessionType professionType = tradeAdapter.getItem(position);
                tradeAdapter.setSelectedIndex(position);
                // Unlike the other menus, the trade pick also replaces the label text with the
                // chosen type's name.
                trade.setText(professionType.professionTypeName);
                professionTypeId=professionType.professionTypeId;
                break;
            case R.id.menu_filter:

                moneyAdapter.setSelectedIndex(position);
                DropMenuAdapter.DropMenu moneyMenu = moneyAdapter.getItem(position);
                hasBountyMoney=moneyMenu.getValue();
                break;
            default:
                break;
        }
        onHeaderRefresh(pullToRefreshLayout);
    }

    /**
     * Clears the highlight that menuClick set on the matching label when its drop-down closes.
     */
    @Override
    public void onDismiss(View v) {
        switch (v.getId()) {
            case R.id.menu_credit_core:
                sortTextView.setSelected(false);
                break;
            case R.id.menu_trade:
                trade.setSelected(false);
                break;
            case R.id.menu_filter:
                hasBountyMoneyTextView.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the profession type from the classify window and reloads. The chosen name goes to the
     * title's right text, and the trade label is not changed.
     */
    @Override
    public void onClassifySelect(Long id, String categoryName) {
        this.professionTypeId = id;
        onHeaderRefresh(pullToRefreshLayout);
        setRightText(categoryName);
    }
}
