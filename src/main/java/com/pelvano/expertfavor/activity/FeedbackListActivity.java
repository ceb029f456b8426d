/*
 * Shows the user's own feedback page by page with pull-to-refresh. Pulling down resets to page 1
 * and clears the list; pulling up asks for the next page until a -1 response marks the end. Every
 * response appends to one list that the adapter shows and the row click reads, so that list and
 * pageNo change only through these handlers. Returning from the feedback form with result code 1
 * runs a header refresh.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.FeedbackListAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.FeedBack;
import com.pelvano.expertfavor.response.FeedBackListResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.views.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的意见反馈列表；右上角进入反馈页，提交成功（resultCode 1）后刷新
 */
@ContentView(R.layout.activity_feedback_list)
public class FeedbackListActivity extends BasicActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    @ViewInject(R.id.pullRefresh)
    PullToRefreshView pullToRefreshView;

    @ViewInject(R.id.lv_feedback)
    ListView feedbackListView;

    private FeedbackListAdapter feedbackListAdapter;
    /**
     * Owned by this activity and handed to the adapter by reference; click positions index into
     * it, so it must always match what the adapter shows.
     */
    private List<FeedBack> data = new ArrayList<FeedBack>();
    private int pageNo = 1;
    /**
     * Set by a -1 response and cleared only by a header refresh; while it is set, pulling up sends
     * no request.
     */
    private boolean noData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("FeedbackListActivity");
        setTitleText("意见与反馈");
        setRightText("反馈");
        feedbackListAdapter = new FeedbackListAdapter(this);
        feedbackListView.setAdapter(feedbackListAdapter);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
        feedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, FeedbackContentActivity.class);
                intent.putExtra("feedBack", data.get(position));
                startActivity(intent);
            }
        });
        getFeedbackList();
    }

    private void getFeedbackList() {
        showProgress();
        CollectionHelper.getInstance().getFeedBackDao().selfFeedBack(pageNo, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                // pageNo tells which gesture started this request, so only the matching refresh
                // indicator is closed.
                if (pageNo == 1) {
                    pullToRefreshView.onHeaderRefreshComplete();
                } else {
                    pullToRefreshView.onFooterRefreshComplete();
                }
                // Codes other than 1 and -1 only close the indicators; pageNo keeps its increment,
                // so the next pull up asks for the page after the one that failed.
                switch (msg.what) {
                    case 1:
                        FeedBackListResponse response = (FeedBackListResponse) msg.obj;
                        // Pages are appended, so after page 2 the list holds pages 1 and 2;
                        // passing the same list again makes the adapter refresh.
                        data.addAll(response.result);
                        feedbackListAdapter.setListData(data);
                        break;
                    case -1:
                        noData = true;
                        // Undoes the increment for the empty page; a -1 on page 1 leaves pageNo at
                        // 0 until the next header refresh sets it back to 1.
                        pageNo--;
                        break;
                }
            }
        });
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        startActivityForResult(new Intent(context, FeedBackActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            onHeaderRefresh(pullToRefreshView);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (noData) {
            pullToRefreshView.onFooterRefreshComplete();
        } else {
            pageNo++;
            getFeedbackList();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageNo = 1;
        // Cleared and pushed to the adapter before the request, so the old rows disappear at once.
        data.clear();
        feedbackListAdapter.setListData(data);
        noData = false;
        getFeedbackList();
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
}
