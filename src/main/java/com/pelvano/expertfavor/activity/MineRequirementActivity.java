/*
 * Shows the user's own questions in two tabs, paged through a pull-to-refresh list. One tab loads
 * with status 11 and the other with a null status. onCreate wires up the list and loads page one.
 * Tab clicks, header pulls and RESULT_OK returns from screens started with request code 200 reset
 * paging and reload, while footer pulls ask for the next page. Every load goes through
 * getRequirementList, whose callback closes the matching refresh indicator, appends the results to
 * the selected tab's list and sets that tab's adapter on the list view. pageNo, noData and
 * listRequest are shared by all these paths, and listRequest lets the callback drop replies that a
 * later reset has overtaken.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.MineRequirementAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.QuestionListResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.views.MyListView;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_mine_requirement)
public class MineRequirementActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(R.id.lv_questions)
    MyListView listView;
    @ViewInject(R.id.layout_empty)
    LinearLayout empty;
    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshView;
    @ViewInject(R.id.btn_resolve)
    TextView btnResolve;
    @ViewInject(R.id.btn_un_resolve)
    TextView btnUnResolve;

    /**
     * Each tab has its own adapter and backing list, and the reply handler sets the selected tab's
     * adapter on the list view.
     */
    private MineRequirementAdapter resolveAdapter;
    private MineRequirementAdapter unResolveAdapter;
    /**
     * Page being requested, starting at 1. A footer pull raises it before loading and a failed
     * reply lowers it again, so a later footer pull asks for the same page.
     */
    private int pageNo = 1;
    /**
     * Set after a failed reply so that later footer pulls only close the indicator. A tab switch
     * or a header refresh clears it.
     */
    private boolean noData = false;
    /**
     * Bumped at every tab switch and header refresh, which clear the list; a reply to an earlier
     * request is dropped.
     */
    private int listRequest = 0;
    private List<Question> resolveData = new ArrayList<Question>();
    private List<Question> unResolveData = new ArrayList<Question>();
    /**
     * Status filter sent with each request: 11 for the unresolved tab, which starts selected, and
     * null for the resolved tab.
     */
    private Integer questionStatus = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("MineRequirementActivity");
        setTitleText("我的需求");
        setRightText("发布");
        btnUnResolve.setSelected(true);
        resolveAdapter = new MineRequirementAdapter(context);
        unResolveAdapter = new MineRequirementAdapter(context);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list of whichever tab is selected, which is the same list
                // that tab's adapter was given.
                Question question = null;
                if (btnResolve.isSelected()) {
                    question = resolveData.get(position);
                } else {
                    question = unResolveData.get(position);
                }
                // Statuses 31 to 39 open the reconsider screen, 11 opens the edit screen with the
                // whole Question, and any other status opens the detail screen. The last two use
                // request code 200, so a RESULT_OK return reloads the list.
                if (question.questionStatus > 30 && question.questionStatus < 40) {
                    Intent intent = new Intent(BaseActivity.context, ReconsiderDetailActivity.class);
                    intent.putExtra("questionId", question.professionQuestionId);
                    startActivity(intent);
                } else if (question.questionStatus == 11) {
                    Intent intent = new Intent(BaseActivity.context, ModifyQuestionActivity.class);
                    intent.putExtra("question", question);
                    startActivityForResult(intent, 200);
                } else {
                    Intent intent = new Intent(BaseActivity.context, RequirementDetailActivity.class);
                    intent.putExtra("questionId", question.professionQuestionId);
                    startActivityForResult(intent, 200);
                }
            }
        });
        getRequirementList();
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
        startActivityForResult(new Intent(context, PublishRequirementActivity.class), 200);
    }

    @OnClick(R.id.btn_publish)
    void goPublish(View v) {
        startActivityForResult(new Intent(context, PublishRequirementActivity.class), 200);
    }

    @OnClick({R.id.btn_un_resolve, R.id.btn_resolve})
    void select(View v) {
        // Either button clears only its own tab's list and resets paging before reloading; the
        // other tab's list is kept until its own button is pressed.
        switch (v.getId()) {
            case R.id.btn_un_resolve:
                btnResolve.setSelected(false);
                btnUnResolve.setSelected(true);
                questionStatus = 11;
                unResolveData.clear();
                pageNo = 1;
                noData = false;
                break;
            case R.id.btn_resolve:
                btnResolve.setSelected(true);
                btnUnResolve.setSelected(false);
                questionStatus = null;
                resolveData.clear();
                pageNo = 1;
                noData = false;
                break;
        }
        // Raising the counter here makes any reply still on its way for the earlier tab or page be
        // ignored.
        listRequest++;
        getRequirementList();
    }

    private void getRequirementList() {
        final int request = listRequest;
        CollectionHelper.getInstance().getProfessionDao().myQuestionList(questionStatus, pageNo, new CallBackHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (request != listRequest)
                    return;
                // pageNo still holds this request's page here, so page 1 closes the header
                // indicator and later pages close the footer indicator.
                if (pageNo == 1) {
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                }
                switch (msg.what) {
                    // 加载失败
                    case -1:
                        if (pageNo == 1) {
                        listView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        }
                        // Example: a footer pull moves pageNo from 1 to 2. If that request fails,
                        // pageNo returns to 1 and noData stops further footer loads until a reset.
                        noData = true;
                        pageNo--;
                        break;
                    case 1:
                        listView.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.GONE);
                        QuestionListResponse response = (QuestionListResponse) msg.obj;
                        // The tab is read when the reply arrives; a reply sent before a tab
                        // switch was dropped above, so it is still the tab of the request.
                        if (btnResolve.isSelected()) {
                            resolveData.addAll(response.result);
                            resolveAdapter.setListData(resolveData);
                            listView.setAdapter(resolveAdapter);
                            resolveAdapter.notifyDataSetChanged();
                        } else {
                            unResolveData.addAll(response.result);
                            listView.setAdapter(unResolveAdapter);
                            unResolveAdapter.setListData(unResolveData);
                            unResolveAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With noData set, only the indicator is closed and no request is sent.
        if (noData) {
            pullToRefreshView.onFooterRefreshComplete();
        } else {
            pageNo++;
            getRequirementList();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull reloads the selected tab from page 1. It clears the list and notifies the
        // adapter first, so the old rows go away before the reply arrives.
        pageNo = 1;
        noData = false;
        listRequest++;
        if (btnResolve.isSelected()) {
            resolveData.clear();
            resolveAdapter.notifyDataSetChanged();
        } else {
            unResolveData.clear();
            unResolveAdapter.notifyDataSetChanged();
        }
        getRequirementList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns from the screens started with request code 200 trigger a reload,
        // done as a header refresh of the selected tab.
        if (resultCode == RESULT_OK && requestCode == 200) {
            onHeaderRefresh(pullToRefreshView);
        }
    }
}
