/*
 * Builds the home tab: an ad banner, a paged grid of profession types, a list of the newest
 * requirements with pull-to-refresh paging, and the user's own requirements. onCreateView inflates
 * the layout once and calls init, which requests the types and the ads. Only a successful type
 * reply starts the two requirement requests, so both lists wait on it. The types are kept in the
 * static EPApplication.professionTypeList, from which each ClassifyFragment page cuts its eight
 * entries. pageNo and noData are shared by the footer-refresh handler and the newest-requirements
 * callback, which rolls pageNo back when a page is empty or fails.
 */
package com.pelvano.expertfavor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.ExpertListActivity;
import com.pelvano.expertfavor.activity.LocalExpertActivity;
import com.pelvano.expertfavor.activity.MineRequirementActivity;
import com.pelvano.expertfavor.activity.PublishRequirementActivity;
import com.pelvano.expertfavor.activity.ReconsiderListActivity;
import com.pelvano.expertfavor.activity.RequirementDetailActivity;
import com.pelvano.expertfavor.activity.RequirementListActivity;
import com.pelvano.expertfavor.activity.WebActivityWithJs;
import com.pelvano.expertfavor.adapter.ClassifyAdapter;
import com.pelvano.expertfavor.adapter.NewestRequirementAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.AppAdResponse;
import com.pelvano.expertfavor.response.ProfessionTypeListResponse;
import com.pelvano.expertfavor.response.QuestionListResponse;
import com.pelvano.expertfavor.views.AutoAd;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.MyGridView;
import com.pelvano.views.MyListView;
import com.pelvano.views.PullToRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pull view calls onHeaderRefresh to reload from page one and onFooterRefresh to append the
 * next page.
 */
public class MainIndexFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Created only when the ad request succeeds, so it stays null after a failed request;
     * onDestroy checks for that.
     */
    private AutoAd autoAd;
    ViewPager viewpagerAd;
    LinearLayout layoutAdPoint;
    PullToRefreshView pullToRefreshLayout;

    /**
     * 1-based page of the newest list last requested. onHeaderRefresh resets it to 1 and
     * onFooterRefresh adds one before it sends the request.
     */
    private int pageNo = 1;
    /**
     * Set when the server answers a page with -1. After that, footer pulls end at once without a
     * request until a header refresh clears the flag.
     */
    private boolean noData = false;

    private RelativeLayout layoutAd;

    private MyListView listView;
    private NewestRequirementAdapter newestRequirementAdapter;
    /**
     * Collects every loaded page in order; the item click handler looks up rows here by list
     * position.
     */
    private List<Question> newestQuestionList;
    /**
     * Cleared on a header refresh and replaced by the response list on each successful reply, not
     * appended to.
     */
    private List<Question> mineQuestionList;



    private MyListView mineRequirementListView;
    private NewestRequirementAdapter mineRequirementAdapter;

    private LinearLayout mineRequirementLayout;

    ViewPager classifyViewPager;
    private ClassifyPagerAdapter classifyPagerAdapter;

    /**
     * Holds the inflated root weakly. A later onCreateView then returns the same view, with its
     * adapters and loaded lists, instead of inflating and requesting again. If the view has been
     * collected, everything is rebuilt and requested again.
     */
    protected WeakReference<View> mRootView;

    private RelativeLayout requirementCenter;

    private RelativeLayout layoutPublish;

    private RelativeLayout layoutLocalExpert;

    private RelativeLayout layoutExpertGood;

    private RelativeLayout layoutReconsider;

    /**
     * The number goes into the arguments bundle so it survives the framework recreating the
     * fragment.
     */
    public static MainIndexFragment newInstance(int sectionNumber) {
        MainIndexFragment fragment = new MainIndexFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        // First creation, or the cached view was collected: look up the views, attach the shared
        // click listener to the five tiles and start the requests.
        if (mRootView == null || mRootView.get() == null) {
            rootView = inflater.inflate(R.layout.fragment_main_index, container, false);
            viewpagerAd = ViewHolder.get(rootView,R.id.home_viewpager);
            classifyViewPager = ViewHolder.get(rootView,R.id.container);
            layoutAdPoint = ViewHolder.get(rootView,R.id.home_ads_add_pic);
            pullToRefreshLayout = ViewHolder.get(rootView,R.id.pullRefresh);
            layoutAd = ViewHolder.get(rootView,R.id.layout_ad);
            listView = ViewHolder.get(rootView,R.id.lv);
            mineRequirementListView = ViewHolder.get(rootView,R.id.lv_mine_requirement);
            mineRequirementLayout = ViewHolder.get(rootView,R.id.layout_mine_requirement);
            requirementCenter = ViewHolder.get(rootView,R.id.layout_requirement_center);
            layoutPublish =  ViewHolder.get(rootView,R.id.layout_publish);
            layoutReconsider =  ViewHolder.get(rootView,R.id.layout_reconsider);
            layoutLocalExpert = ViewHolder.get(rootView,R.id.layout_local_experts);
            layoutExpertGood =  ViewHolder.get(rootView,R.id.layout_experts_goods);
            requirementCenter.setOnClickListener(onClickListener);
            layoutExpertGood.setOnClickListener(onClickListener);
            layoutReconsider.setOnClickListener(onClickListener);
            layoutLocalExpert.setOnClickListener(onClickListener);
            layoutPublish.setOnClickListener(onClickListener);
            // init uses pullToRefreshLayout, listView and the other fields assigned above, so it
            // must run after the lookups.
            init();
            mRootView = new WeakReference<View>(rootView);
        } else {
            // reuse the cached view; detach it from its old parent first
            ViewGroup parent = (ViewGroup) mRootView.get().getParent();
            if (parent != null) {
                parent.removeView(mRootView.get());
            }
        }
        // Both branches return the cached view; the first branch stores it just above.
        return mRootView.get();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The type pages are not restored from saved state: they read the static type list, which
        // is empty until the type request replies; updateTypes then makes them anew.
        super.onCreate(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner's timer runs on a static handler; it ends with the screen.
        if (autoAd != null) {
            autoAd.stop();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the request code used when opening PublishRequirementActivity. On success the
        // newest list reloads from page one so the new entry can appear.
        if(resultCode == Activity.RESULT_OK && requestCode == 200){
            onHeaderRefresh(pullToRefreshLayout);
        }
    }

    /**
     * The two lists are created before any adapter or callback can touch them. The adapter for the
     * user's own list is made later, in its callback.
     */
    private void init(){

        newestQuestionList = new ArrayList<>();
        mineQuestionList = new ArrayList<>();
        pullToRefreshLayout.setOnFooterRefreshListener(this);
        pullToRefreshLayout.setOnHeaderRefreshListener(this);
        newestRequirementAdapter = new NewestRequirementAdapter(getActivity());
        listView.setAdapter(newestRequirementAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), RequirementDetailActivity.class);
                // The position indexes newestQuestionList, which the adapter was given in the same
                // order.
                intent.putExtra("questionId",newestQuestionList.get(position).professionQuestionId);
                startActivity(intent);
            }
        });
        // Any row opens the user's requirement screen; the position is not passed on.
        mineRequirementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MineRequirementActivity.class);
                startActivity(intent);

            }
        });
        // Both requests are asynchronous and independent; the requirement lists are fetched from
        // inside the type callback.
        getClassifyType();
        getAd();
    }

    private void getAd(){
        CollectionHelper.getInstance().getManagerDao().appIndex(new CallBackHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what == 1 (success) is handled. On any other code layoutAd is not made
                // visible and no banner is built.
                switch (msg.what) {
                    case 1:
                        layoutAd.setVisibility(View.VISIBLE);
                        AppAdResponse response = (AppAdResponse) msg.obj;
                        // A new AutoAd is made per successful reply. A header refresh does not
                        // call getAd, so this happens once per inflation.
                        autoAd = new AutoAd(getActivity(),viewpagerAd);
                        autoAd.adForClass(response.result);

                        break;

                }
            }
        });
    }

    private void updateTypes(List<ProfessionType> data) {
        // eight types per page
        int pageCount = data.size()/8;
        int mod = data.size()%8;
        if(mod>0) {
            pageCount+=1;
        }
        // A new adapter replaces the pager's adapter, because the page count is fixed when the
        // adapter is constructed.
        classifyPagerAdapter = new  ClassifyPagerAdapter(getChildFragmentManager(),pageCount);
        classifyViewPager.setAdapter(classifyPagerAdapter);
    }

    /**
     * Pages are ClassifyFragment instances made by position when the pager asks for them.
     */
    public class ClassifyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The default of 1 applies only when the one-argument constructor is used.
         */
        private int pageCount = 1;

        public ClassifyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ClassifyPagerAdapter(FragmentManager fm, int pageCount){
            super(fm);
            this.pageCount = pageCount;
        }
        @Override
        public Fragment getItem(int position) {
            // The position becomes the page's section number, which ClassifyFragment uses to
            // choose its slice of the type list.
            return ClassifyFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for positions 0 to 2; any later position returns null.
            String title = null;
            switch (position) {
                case 0:
                    title = "SECTION 1";
                    break;
                case 1:
                    title = "SECTION 2";
                    break;
                case 2:
                    title = "SECTION 3";
                    break;

            }
            return title;
        }
    }


    private void getClassifyType(){
        CollectionHelper.getInstance().getProfessionDao().professionTypeHome(new CallBackHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        ProfessionTypeListResponse response =(ProfessionTypeListResponse) msg.obj;
                        // Stored in the application-wide static before updateTypes, so the pages
                        // the new adapter creates find the list already filled.
                        EPApplication.professionTypeList = response.result;
                        updateTypes(EPApplication.professionTypeList);
                        // The requirement lists are requested only after the types arrive. A
                        // failed type request leaves both lists empty until a header refresh asks
                        // for them directly.
                        getNewestRequirement();
                        getMineRequirement();
                        break;

                }
            }
        });
    }


    private void getNewestRequirement(){
        CollectionHelper.getInstance().getProfessionDao().questionListByIndex(pageNo, 0L, null, null, 13,
                        new CallBackHandler(getActivity()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The refresh indicator is closed for every reply code, before the switch,
                        // so a failed reply never leaves it spinning. Page 1 means a header pull;
                        // any other page means a footer pull.
                        if(pageNo ==1){
                            pullToRefreshLayout.onHeaderRefreshComplete();
                        }else{
                            pullToRefreshLayout.onFooterRefreshComplete();
                        }
                        switch (msg.what){
                            case -1:
                                // Example: a footer pull at page 3 asks for page 4. A -1 reply
                                // sets pageNo back to 3 and blocks further footer pulls.
                                noData = true;
                                pageNo -- ;
                                break;
                            case 1:
                                QuestionListResponse response =(QuestionListResponse) msg.obj;
                                // Appends rather than replaces, since onHeaderRefresh empties the
                                // list before page 1. The same list object goes to the adapter
                                // each time.
                                newestQuestionList.addAll(response.result);
                                newestRequirementAdapter.setListData(newestQuestionList);
                                break;
                            default:
                                // A failed footer load rolls the page back as -1 does, so the
                                // next pull asks for the same page again.
                                if (pageNo > 1) {
                                    pageNo --;
                                }
                                break;
                        }
                    }
                });
    }

    private void getMineRequirement(){
        // Unlike the newest-list callback, this one does not call super.handleMessage and handles
        // only success. Any other reply leaves the section as it was.
        CollectionHelper.getInstance().getProfessionDao().myQuestionListByIndex(null, pageNo, new CallBackHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        QuestionListResponse response =(QuestionListResponse) msg.obj;
                        // The response list replaces the field and a fresh adapter is built, so
                        // each success rebuilds the section. The section is made visible only
                        // here.
                        mineQuestionList = response.result;
                        mineRequirementLayout.setVisibility(View.VISIBLE);
                        mineRequirementAdapter = new NewestRequirementAdapter(getActivity());
                        mineRequirementAdapter.setListData(mineQuestionList);
                        mineRequirementListView.setAdapter(mineRequirementAdapter);
                        break;

                }
            }
        });
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Once noData is set, the footer indicator is closed without sending a request.
        if(noData){
            pullToRefreshLayout.onFooterRefreshComplete();
        }else {
            // The page is advanced before the request; getNewestRequirement undoes this when the
            // server has no more or the load fails.
            pageNo += 1;
            getNewestRequirement();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // pageNo and noData are reset before the request. The adapter gets the emptied list at
        // once, so old rows disappear before the reply.
        pageNo = 1;
        newestQuestionList.clear();
        noData = false;
        newestRequirementAdapter.setListData(newestQuestionList);
        getNewestRequirement();
        // Empties the list object the own-requirements adapter was last given, then asks again; a
        // success swaps in a new list and adapter.
        mineQuestionList.clear();
        getMineRequirement();
    }

    /**
     * One listener is shared by the five tiles and chooses the destination by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.layout_requirement_center:
                    // Records an analytics event with value 1 and a one-entry map before opening
                    // the requirement list.
                    Map<String, String> map = new HashMap<>();
                    map.put("首页","1");
                    MobclickAgent.onEventValue(getActivity(), "RequirementList", map, 1);
                    startActivity(new Intent(getActivity(), RequirementListActivity.class));
                    break;
                case R.id.layout_publish:
                    map = new HashMap<>();
                    map.put("首页","1");
                    MobclickAgent.onEventValue(getActivity(), "PublishRequirement", map, 1);
                    // Opened for a result with code 200, which onActivityResult watches so it can
                    // reload the list.
                    startActivityForResult(new Intent(getActivity(), PublishRequirementActivity.class),200);
                    break;

                case R.id.layout_local_experts:
                    startActivity(new Intent(getActivity(), LocalExpertActivity.class));
                    break;
                case R.id.layout_experts_goods:
                    // Opens the in-app web screen, passing a fixed address and page title as
                    // extras.
                    Intent intent = new Intent(getActivity(), WebActivityWithJs.class);
                    intent.putExtra("webUrl", "http://www.expertapp.example/api/ProfessionPeople_giftPageage");
                    intent.putExtra("webTitle", "专家礼包");
                    startActivity(intent);
                    break;
                case R.id.layout_reconsider:
                    startActivity(new Intent(getActivity(), ReconsiderListActivity.class));
                    break;
            }
        }
    };

    /**
     * One page of the type grid. It is static so the framework can recreate it, and it takes its
     * page number from its arguments.
     */
    public static class ClassifyFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Same weak view cache as the outer fragment: a pager that re-requests the view gets the
         * built grid back.
         */
        protected WeakReference<View> mRootView;
        ClassifyAdapter classifyAdapter;

        public static ClassifyFragment newInstance(int sectionNumber) {
            ClassifyFragment fragment = new ClassifyFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView;
            if (mRootView == null || mRootView.get() == null) {

                rootView = inflater.inflate(R.layout.classify_fragment, container, false);
                MyGridView classifyGridView = ViewHolder.get(rootView, R.id.gv_classify);
                classifyAdapter = new ClassifyAdapter(getActivity());
                // A 0-based page index from the arguments, separate from the outer fragment's
                // pageNo.
                int pageNo = getArguments().getInt(ARG_SECTION_NUMBER);
                // index of the last page
                int lastPage = EPApplication.professionTypeList.size()/8 -1;
                int mod = EPApplication.professionTypeList.size()%8;
                if(mod >0){
                    lastPage +=1;
                }
                List<ProfessionType> data;
                if(pageNo == lastPage && mod > 0){
                    data = EPApplication.professionTypeList.subList(pageNo*8,pageNo*8+mod);
                }else {
                    data = EPApplication.professionTypeList.subList(pageNo * 8, pageNo * 8 + 8);
                }
                classifyAdapter.setListData(data);
                classifyGridView.setAdapter(classifyAdapter);
                classifyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), ExpertListActivity.class);
                        // The item is looked up through the adapter, whose data is this page's
                        // slice, so the position counts from the start of the page.
                        intent.putExtra("professionTypeId",classifyAdapter.getItem(position).professionTypeId);
                        intent.putExtra("title",classifyAdapter.getItem(position).professionTypeName);
                        // The activity is started from the host activity rather than through the
                        // fragment.
                        getActivity().startActivity(intent);
                    }
                });
                mRootView = new WeakReference<View>(rootView);
            } else {
                ViewGroup parent = (ViewGroup) mRootView.get().getParent();
                if (parent != null) {
                    parent.removeView(mRootView.get());
                }
            }
            return mRootView.get();

        }

    }
}
