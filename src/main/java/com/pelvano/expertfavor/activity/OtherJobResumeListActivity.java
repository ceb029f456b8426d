/*
 * Shows another user's resumes or work cases in one list: the TYPE extra picks which (0 for
 * resumes, anything else for cases), and the title, adapter and request all follow it. The
 * matching request fills the adapter when its reply arrives; both requests share the response type
 * and the list field.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.JobResumeAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.expertfavor.response.JobResumeListResponse;
import com.pelvano.http.callback.CallBackHandler;

import java.util.List;

/**
 * 简历
 */
@ContentView(R.layout.activity_other_job_resume_list)
public class OtherJobResumeListActivity extends BasicActivity {

    @ViewInject(R.id.list)
    ListView listView;

    private JobResumeAdapter jobResumeAdapter;
    private List<JobResume> jobResumeList;

    /**
     * Defaults to 0 when the intent carries no otherUserId, and the request is still sent with
     * that value.
     */
    private Long otherUserId = 0L;
    /**
     * 0 selects resumes; any other value selects work cases for title, adapter and request alike.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        MobclickAgent.onPageStart("OtherJobResumeListActivity");

        otherUserId = getIntent().getLongExtra("otherUserId", 0);
        type = getIntent().getIntExtra("TYPE", 0);
        setTitleText(type == 0 ? "简历证书" : "工作案例");

        // The adapter is created with the same type value that picks the request below.
        jobResumeAdapter = new JobResumeAdapter(this, type);
        listView.setAdapter(jobResumeAdapter);

        if (type == 0)
            getJobResume();
        else
            getJobCase();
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

    private void getJobResume() {
        CollectionHelper.getInstance().getProfessionDao()
                .otherPeopleJobResumeList(otherUserId, new CallBackHandler(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Only a what == 1 reply replaces the list; other replies change nothing.
                        switch (msg.what) {
                            case 1:
                                JobResumeListResponse response = (JobResumeListResponse) msg.obj;
                                jobResumeList = response.result;
                                jobResumeAdapter.setListData(jobResumeList);
                                break;
                        }
                    }
                });
    }

    private void getJobCase() {
        CollectionHelper.getInstance().getProfessionDao()
                .otherPeopleJobCaseList(otherUserId, new CallBackHandler(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Fills the same adapter and field as the resume request; only what == 1
                        // changes the list.
                        switch (msg.what) {
                            case 1:
                                JobResumeListResponse response = (JobResumeListResponse) msg.obj;
                                jobResumeList = response.result;
                                jobResumeAdapter.setListData(jobResumeList);
                                break;
                        }
                    }
                });
    }

}
