/*
 * Shows a paged, pull-to-refresh list of questions loaded through the profession DAO, filtered by
 * city, bounty flag, profession type and sort order. The filters start from stored preferences.
 * They change through three drop-down menus, the city picker behind the right title button, and
 * the classify callback, and each change reloads from page 1 through onRefresh.
 * getNewestRequirement asks for page pageNo, and its callback appends that page to data and
 * rebinds the adapter. So data, pageNo and noData are shared by the refresh, load-more and
 * callback paths. Tapping a row opens that question's detail screen.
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
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.DropMenuAdapter;
import com.pelvano.expertfavor.adapter.DropTradeAdapter;
import com.pelvano.expertfavor.adapter.NewestRequirementAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.CityDb;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.QuestionListResponse;
import com.pelvano.expertfavor.windows.ClassifyPW;
import com.pelvano.expertfavor.windows.DropDownPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.pullview.PullToRefreshLayout;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.views.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh listener, drop-down listener and classify listener. Every selection path
 * ends in onRefresh, so a filter change always restarts at the first page.
 */
@ContentView(R.layout.activity_requirement_list)
public class RequirementListActivity extends BasicActivity implements PullToRefreshLayout.OnRefreshListener,DropDownPW.OnMenuSelectListener, ClassifyPW.OnClassifyChangedListener{
    @ViewInject(R.id.pullRefresh)
    PullToRefreshLayout pullToRefreshLayout;
    @ViewInject(R.id.lv_requirement_list)
    MyListView requirementListView;
    private NewestRequirementAdapter newestRequirementAdapter;

    @ViewInject(R.id.tv_sort)
    TextView sortTextView;
    @ViewInject(R.id.tv_money)
    TextView moneyTextView;
    @ViewInject(R.id.tv_type)
    TextView type;


    private DropMenuAdapter moneyAdapter;
    private List<DropMenuAdapter.DropMenu> moneyTypes;
    private DropTradeAdapter tradeAdapter;
    private DropMenuAdapter sortTypeAdapter;
    private List<DropMenuAdapter.DropMenu> sortTypes;

    /**
     * The four filter values below are passed unchanged to questionList on every page request.
     * hasBountyMoney stays null until the money menu is used.
     */
    private Long professionTypeId;
    private long cityId;
    private Integer hasBountyMoney;
    private Integer sortType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("RequirementListActivity");
        setTitleText("需求大厅");
        // 13 matches the "newest published first" entry in sortTypes, so the first load uses that
        // order.
        sortType=13;
        professionTypeId=Long.valueOf(PreferenceUtil.readLongValue(this,"professionTypeId"));
        cityId=Long.valueOf(PreferenceUtil.readLongValue(this,"cityId"));
        // A cityId of 0 stands for the nationwide choice, which is the same value onActivityResult
        // sets when that choice comes back from the city picker.
        if(cityId==0) {
            setBtnRightImage("全国",null,getResources().getDrawable(R.drawable.icon_city_arrow),null,null);
        }else{
            setBtnRightImage(CityDb.getInstance(this).getShortCityName(cityId + ""),null,getResources().getDrawable(R.drawable.icon_city_arrow),null,null);
        }
        pullToRefreshLayout.setOnRefreshListener(this);

        newestRequirementAdapter = new NewestRequirementAdapter(this);
        // data must exist before getNewestRequirement runs, because its callback appends to this
        // list.
        data = new ArrayList<>();
        requirementListView.setAdapter(newestRequirementAdapter);

        sortTypeAdapter=new DropMenuAdapter(this);
        sortTypes=new ArrayList<>();
        // Each entry's last argument is the code that onMenuSelectListener copies into sortType.
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_11,"悬赏金额由高到低",11));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_13,"发布时间由近到远",13));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_14,"发布时间由远到近",14));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_15,"到期时间由长到短",15));
        sortTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_16,"到期时间由短到长",16));
        sortTypeAdapter.setListData(sortTypes);


        moneyAdapter=new DropMenuAdapter(this);
        moneyTypes=new ArrayList<>();
        // The value 1 or 0 becomes hasBountyMoney, selecting bounty questions or free ones.
        moneyTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_11,"悬赏金额的需求",1));
        moneyTypes.add(new DropMenuAdapter.DropMenu(R.drawable.icon_11,"免费解答的需求",0));
        moneyAdapter.setListData(moneyTypes);

        tradeAdapter=new DropTradeAdapter(this);
        tradeAdapter.setListData(EPApplication.professionTypeList);

        // Labels the type menu with the stored profession type's name. The loop stops at the first
        // match, and the label is left unchanged when no type in the list matches.
        if (professionTypeId>0){
            for (ProfessionType professionType : EPApplication.professionTypeList){
                if (professionType.professionTypeId==professionTypeId){
                    type.setText(professionType.professionTypeName);
                    break;
                }
            }
        }

        requirementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BaseActivity.context,RequirementDetailActivity.class);
                // The clicked question's professionQuestionId is passed under "questionId" so the
                // detail screen can load it.
                intent.putExtra("questionId",newestRequirementAdapter.getItem(position).professionQuestionId);
                startActivity(intent);
            }
        });
        // First load, with pageNo still 1 and data empty.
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

    @OnClick({R.id.menu_credit_core,R.id.menu_trade,R.id.menu_type})
    void menuClick(View v){

        switch (v.getId()){
            case R.id.menu_type:
                type.setSelected(true);

                // Each popup gets the tapped menu view v. Its select and dismiss callbacks switch
                // on v.getId() to tell the three menus apart.
                new DropDownPW(this,v,tradeAdapter,this);
                break;

            case R.id.menu_credit_core:
                sortTextView.setSelected(true);
                new DropDownPW(this,v,sortTypeAdapter,this);
                break;
            case R.id.menu_trade:
                moneyTextView.setSelected(true);
                new DropDownPW(this,v,moneyAdapter,this);
                break;


        }
    }

    @Override
    protected void onRightClick(View v){
        super.onRightClick(v);
        // The picker's answer arrives in onActivityResult, which checks the result code 1 rather
        // than this request code.
        startActivityForResult(new Intent(context,CityActivity.class),1);
    }

    private List<Question> data;
    private int pageNo = 1;
    private boolean noData = false;
    private void getNewestRequirement() {
        CollectionHelper.getInstance().getProfessionDao().questionList(pageNo,cityId, hasBountyMoney, professionTypeId,sortType,new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Closes whichever indicator this request opened: a pull-down refresh for page 1,
                // a load-more otherwise.
                if (pageNo == 1)
                    pullToRefreshLayout.refreshFinish(0);
                else
                    pullToRefreshLayout.loadmoreFinish(0);

                switch (msg.what) {
                    // A result of -1 marks the end of the list. pageNo is stepped back to the last
                    // page that loaded, so a failed page 3 leaves pageNo at 2 with noData true.
                    // Later load-more gestures then close without a request.
                    case -1:
                        noData = true;
                        pageNo --;
                        break;
                    case 1:
                        QuestionListResponse questionListResponse = (QuestionListResponse) msg.obj;
                        // Pages accumulate in data, so page 2's rows follow page 1's in the
                        // adapter.
                        data.addAll(questionListResponse.result);
                        newestRequirementAdapter.setListData(data);
                        break;
                }
            }
        });
    }



    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging state and empties the list before asking for page 1 again. This is also
        // the shared reload path for every filter change.
        pageNo = 1;
        data.clear();
        noData = false;
        newestRequirementAdapter.setListData(data);
        getNewestRequirement();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Once noData is set, load-more only dismisses its indicator until the next refresh clears
        // the flag.
        if (noData)
            pullToRefreshLayout.loadmoreFinish(0);
        else {
            pageNo ++;
            getNewestRequirement();
        }
    }

    @Override
    public void onMenuSelectListener(View v,int position) {

        switch (v.getId()){
            case R.id.menu_credit_core:
                // Position indexes the same list the adapter was given in onCreate, so the menu
                // value at that row becomes the new sort code.
                DropMenuAdapter.DropMenu dropMenu = sortTypeAdapter.getItem(position);
                sortType=dropMenu.getValue();
                break;

            case R.id.menu_trade:
                moneyAdapter.setSelectedIndex(position);
                DropMenuAdapter.DropMenu moneyMenu = moneyAdapter.getItem(position);
                hasBountyMoney = moneyMenu.getValue();
                break;

            case R.id.menu_type:
                // Stores the highlighted row, reads that profession type's id as the new filter,
                // and shows its name on the menu label.
                tradeAdapter.setSelectedIndex(position);
                ProfessionType professionType = tradeAdapter.getItem(position);
                String name=professionType.professionTypeName;
                professionTypeId=professionType.professionTypeId;
                type.setText(name);
                break;

        }
        // Whichever menu was used, the list is reloaded from page 1 with the updated filters.
        onRefresh(pullToRefreshLayout);
    }

    @Override
    public void onDismiss(View v) {
        // Removes the highlight that menuClick set when the popup opened.
        switch (v.getId()){
            case R.id.menu_credit_core:
                sortTextView.setSelected(false);
                break;
            case R.id.menu_trade:
                moneyTextView.setSelected(false);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the chosen short city name. The nationwide name maps to cityId 0, and
        // any other name is looked up in CityDb to get its id before reloading.
        if (resultCode==1){
            setBtnRightImage(data.getStringExtra("shortCityName"),null,getResources().getDrawable(R.drawable.icon_city_arrow),null,null);
            if(data.getStringExtra("shortCityName").equals("全国")){
                cityId=0;
                onRefresh(pullToRefreshLayout);
            }else{
                cityId=Long.valueOf(CityDb.getInstance(context).getCityId(data.getStringExtra("shortCityName")));
                onRefresh(pullToRefreshLayout);
            }



        }
    }

    @Override
    public void onClassifySelect(Long categoryId, String name) {
        professionTypeId=categoryId;
        onRefresh(pullToRefreshLayout);
        setRightText(name);
        }
}
