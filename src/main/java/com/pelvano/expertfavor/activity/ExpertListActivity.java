/*
 * Shows a paged list of experts for one profession type, which can be filtered by city, sex and
 * sort order. onCreate reads the saved city and the intent extras, builds both drop-down menus and
 * loads page 1. A new filter, a city pick or a pull on the header all end in onHeaderRefresh,
 * which clears the list and reloads from page 1. A pull on the footer asks for the next page. Each
 * page goes through getExpertList, whose callback appends rows only if the list has not been reset
 * since the request was sent.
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
import com.pelvano.expertfavor.adapter.ExpertListAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.CityDb;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.response.ProfessionInfoListResponse;
import com.pelvano.expertfavor.windows.DropDownPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家列表
 */
@ContentView(R.layout.activity_expert_list)
public class ExpertListActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
        DropDownPW.OnMenuSelectListener {

    /**
     * Header label for the current city; it is highlighted while the city picker is open.
     */
    @ViewInject(R.id.tv_city)
    TextView city;

    @ViewInject(R.id.tv_sort)
    TextView sortTextView;

    @ViewInject(R.id.tv_sex)
    TextView sexTextView;

    @ViewInject(R.id.lv_experts)
    ListView listView;

    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshLayout;

    private ExpertListAdapter expertListAdapter;

    /**
     * Rows from every page loaded so far, in page order; the item click handler indexes into it by
     * list position.
     */
    private List<ProfessionInfo> data = new ArrayList<>();

    /**
     * Page to request next; it starts at 1 and goes back to 1 on every header refresh.
     */
    private int pageNo = 1;

    /**
     * Set when the server answers -1; while true, footer pulls stop at once without a request,
     * until a header refresh clears it.
     */
    private boolean noData = false;

    /** Bumped when the list is reset, so a reply to a request sent before then is dropped. */
    private int listRequest = 0;

    private DropMenuAdapter sexAdapter;

    private List<DropMenuAdapter.DropMenu> sexs;

    /**
     * Sex filter sent with each request; null means no filter, and the menu maps 1 and 0 to its
     * other two entries.
     */
    private Integer sex = null;

    /**
     * Sort code sent with each request; null until a sort entry is picked, and then one of 1 to 4
     * from sortTypes.
     */
    private Integer sortType = null;

    /**
     * City filter; 0 stands for the whole country and is shown as "全国".
     */
    private long cityId = 0;

    private long professionTypeId = 0;

    private DropMenuAdapter sortTypeAdapter;

    private List<DropMenuAdapter.DropMenu> sortTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("ExpertListActivity");

        // A city saved in preferences seeds the filter; 0 shows the nationwide label, and any
        // other id is shown by its short name from CityDb.
        cityId = PreferenceUtil.readLongValue(this, "cityId");
        if (cityId == 0) {
            city.setText("全国");
        } else {
            city.setText(CityDb.getInstance(this).getShortCityName("" + cityId));
        }

        // Defaults to 0 when the caller passes no professionTypeId extra.
        professionTypeId = getIntent().getLongExtra("professionTypeId", 0);
        setTitleText(getIntent().getStringExtra("title"));

        expertListAdapter = new ExpertListAdapter(context);
        listView.setAdapter(expertListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up by list position in data, so position 3 opens the detail
                // page for the fourth expert loaded.
                ProfessionInfo professionInfo = data.get(position);
                Intent intent = new Intent(context, ExpertDetailActivity.class);
                intent.putExtra("professionId", professionInfo.userId);
                startActivity(intent);
            }
        });

        pullToRefreshLayout.setOnFooterRefreshListener(this);
        pullToRefreshLayout.setOnHeaderRefreshListener(this);
        sortTypeAdapter = new DropMenuAdapter(this);
        sortTypes = new ArrayList<>();
        // Each entry's third argument is the code sent as sortType, so "服务费由低到高" sends 1 and
        // "信誉度由高到低" sends 4.
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_score_high_to_low, "信誉度由高到低", 4));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_hot, "信誉度由低到高", 3));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_high_to_low, "服务费由高到低", 2));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_low_to_high, "服务费由低到高", 1));
        sortTypeAdapter.setListData(sortTypes);

        sexAdapter = new DropMenuAdapter(this);
        sexs = new ArrayList<>();
        // The "全部" entry carries null, so picking it removes the sex filter rather than sending a
        // value.
        sexs.add(new DropMenuAdapter.DropMenu(R.drawable.icon_all, "全部", null));
        sexs.add(new DropMenuAdapter.DropMenu(R.drawable.icon_sex_man, "男士", 1));
        sexs.add(new DropMenuAdapter.DropMenu(R.drawable.icon_sex_female, "女士", 0));
        sexAdapter.setListData(sexs);

        getExpertList();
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
    protected void onRightClick(View v) {
        super.onRightClick(v);
    }

    /**
     * Each menu highlights its label before opening; for the two drop-downs, onDismiss removes the
     * highlight again, while the city label stays highlighted until a result with code 1 comes
     * back.
     */
    @OnClick({R.id.menu_city, R.id.menu_trade, R.id.menu_credit_core})
    void menuClick(View view) {
        switch (view.getId()) {
            case R.id.menu_city:
                city.setSelected(true);
                startActivityForResult(new Intent(context, CityActivity.class), 1);
                break;
            case R.id.menu_trade:
                sexTextView.setSelected(true);
                // This activity is passed as the listener, so a pick arrives in
                // onMenuSelectListener and a close in onDismiss.
                new DropDownPW(this, view, sexAdapter, this);
                break;
            case R.id.menu_credit_core:
                sortTextView.setSelected(true);
                new DropDownPW(this, view, sortTypeAdapter, this);
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After the last page, a pull only stops the footer spinner and asks for nothing.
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
        // The counter must change before getExpertList captures it, so replies to requests sent
        // under the old filters no longer match.
        listRequest++;
        data.clear();
        noData = false;
        // The adapter is told about the empty list right away, so old rows do not stay on screen
        // while the first page loads.
        expertListAdapter.notifyDataSetChanged();
        getExpertList();
    }

    /**
     * 获取专家列表
     */
    private void getExpertList() {
        // Captured when the request is sent: if a header refresh moves listRequest from 0 to 1
        // before the reply, the reply still carries 0 and is ignored.
        final int request = listRequest;
        CollectionHelper.getInstance().getProfessionDao().professionPeopleList(pageNo, cityId, sex, professionTypeId,
                null, null, null, null, sortType, new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The spinner is stopped before the staleness check, so a dropped reply
                        // still ends the pull that is showing.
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
                            case -1:
                                noData = true;
                                // Undoes the increment from onFooterRefresh, so pageNo points
                                // again at the last page that held rows.
                                pageNo--;
                                break;
                            case 1:
                                ProfessionInfoListResponse response = (ProfessionInfoListResponse) msg.obj;
                                // Rows are appended, and the full list is handed to the adapter,
                                // so the view shows every page loaded so far.
                                data.addAll(response.result);
                                expertListAdapter.setListData(data);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onMenuSelectListener(View view, int position) {
        switch (view.getId()) {
            case R.id.menu_credit_core:
                DropMenuAdapter.DropMenu dropMenu = sortTypeAdapter.getItem(position);
                sortType = dropMenu.getValue();
                break;
            case R.id.menu_trade:
                // Only the sex menu records its selected index on the adapter; the sort menu only
                // reads the picked item.
                sexAdapter.setSelectedIndex(position);
                DropMenuAdapter.DropMenu sexMenu = sexAdapter.getItem(position);
                sex = sexMenu.getValue();
                break;
            default:
                break;
        }
        // Any pick, even one in neither menu, clears the list and reloads from page 1 with the
        // current filters.
        onHeaderRefresh(pullToRefreshLayout);
    }

    @Override
    public void onDismiss(View view) {
        switch (view.getId()) {
            case R.id.menu_trade:
                sexTextView.setSelected(false);
                break;
            case R.id.menu_credit_core:
                sortTextView.setSelected(false);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 counts; requestCode is not checked, and any other result leaves the
        // city filter and label as they were.
        if (resultCode == 1) {
            city.setSelected(false);
            city.setText(data.getStringExtra("shortCityName"));
            if (data.getStringExtra("shortCityName").equals("全国")) {
                cityId = 0;
                onHeaderRefresh(pullToRefreshLayout);
            } else {
                // The short name is turned back into an id through CityDb and parsed as a long;
                // "全国" takes the branch above and becomes 0 without a lookup.
                cityId = Long.valueOf(CityDb.getInstance(context).getCityId(data.getStringExtra("shortCityName")));
                onHeaderRefresh(pullToRefreshLayout);
            }
        }
    }
}
