/*
 * Shows one of two lists for the current user, chosen by the "TYPE" extra: 0 loads résumés and
 * certificates, and any other value loads work cases, with the same adapter drawing either.
 * Tapping a row opens an edit screen, and the title bar's right button opens an add screen. Both
 * are started for a result with request code 201 for type 0 or 202 otherwise. When either returns
 * RESULT_OK, onActivityResult reloads the matching list. The public remove methods delete a record
 * on the server and, on success, drop it from the cached list before handing that list back to the
 * adapter.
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
import com.pelvano.expertfavor.adapter.SwipeJobResumeAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.expertfavor.response.JobResumeListResponse;
import com.pelvano.http.callback.CallBackHandler;

import java.util.List;

/**
 * 工作案例或简历证书
 */
@ContentView(R.layout.activity_job_resume_list)
public class JobResumeListActivity extends BasicActivity {
    @ViewInject(R.id.list)
    ListView listView;
    private SwipeJobResumeAdapter jobResumeAdapter;
    /**
     * Set from each load reply with code 1. The remove methods edit this same list in place and
     * then give it back to the adapter.
     */
    private List<JobResume> jobResumeList;
    /**
     * 0 selects résumés and certificates, and any other value selects work cases. It is read once
     * from the intent, passed to the adapter, and sent to the edit screen as "mode".
     */
    private int type = 0;// 操作类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("JobResumeListActivity");
        type = getIntent().getIntExtra("TYPE", 0);
        setTitleText(type == 0 ? "简历证书" : "工作案例");
        setRightText("增加");

        jobResumeAdapter = new SwipeJobResumeAdapter(this, type);
        listView.setAdapter(jobResumeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ModifyJobCaseActivity.class);
                // The row's JobResume and the list type go to the edit screen. The request code
                // then tells onActivityResult which list to reload.
                intent.putExtra("jobResume", jobResumeAdapter.getItem(position));
                intent.putExtra("mode", type);
                if (type == 0) {
                    startActivityForResult(intent, 201);
                } else {
                    startActivityForResult(intent, 202);
                }
            }
        });

        // There is no paging: each load reply replaces the whole list shown by the adapter.
        if (type == 0) {
            getJobResume();
        } else {
            getJobCase();
        }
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
    protected void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(context, SetInfoImageActivity.class);
        intent.putExtra("hint", "请填写简历以及证书");
        // The add screen uses the same request codes as the edit path, so one onActivityResult
        // branch handles both adding and editing. Its mode is 0 for résumés and 1 for work cases.
        if (type == 0) {
            intent.putExtra("mode", 0);// 简历证书标识
            startActivityForResult(intent, 201);
        } else {
            intent.putExtra("mode", 1);// 工作案例标识
            startActivityForResult(intent, 202);
        }
    }

    /**
     * 获取用户简历列表
     */
    private void getJobResume() {
        CollectionHelper.getInstance().getJobResumeDao()
                .jobResumeList(new CallBackHandler(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                // Only a reply with what 1 updates the list. Any other code leaves
                                // the adapter showing what it had.
                                JobResumeListResponse response = (JobResumeListResponse) msg.obj;
                                jobResumeList = response.result;
                                jobResumeAdapter.setData(jobResumeList);
                                break;
                        }
                    }
                });
    }

    /**
     * 获取用户工作案例列表
     */
    private void getJobCase() {
        CollectionHelper.getInstance().getJobResumeDao()
                .jobCaseList(new CallBackHandler(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                JobResumeListResponse response = (JobResumeListResponse) msg.obj;
                                jobResumeList = response.result;
                                jobResumeAdapter.setData(jobResumeList);
                                break;

                        }
                    }
                });
    }

    /**
     * 移除简历证书
     *
     * @param jobResume 移除对象
     */
    public void removeJobResume(final JobResume jobResume) {
        // The progress shown here is closed first thing in the reply handler, so it closes
        // whatever code comes back.
        showProgress();
        CollectionHelper.getInstance().getJobResumeDao()
                .removeJobResume(jobResume.jobResumeId, new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        closeProgress();
                        switch (msg.what) {
                            case 1:
                                // List.remove matches with equals on JobResume, so the row
                                // disappears only if this object, or an equal one, is in the
                                // cached list. The adapter is then handed the list again.
                                jobResumeList.remove(jobResume);
                                jobResumeAdapter.setData(jobResumeList);
                                break;
                        }
                    }
                });
    }

    /**
     * 移除工作案例
     *
     * @param jobResume 移除对象
     */
    public void removeJobCase(final JobResume jobResume) {
        showProgress();
        CollectionHelper.getInstance().getJobResumeDao()
                .removeJobCase(jobResume.jobResumeId, new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        closeProgress();
                        switch (msg.what) {
                            case 1:
                                // Same in-place removal as for résumés; both lists share
                                // jobResumeList, since only one type is shown per screen.
                                jobResumeList.remove(jobResume);
                                jobResumeAdapter.setData(jobResumeList);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens leave the list as it is. On success, RESULT_OK is also set for
        // this screen, so its own caller sees a change when it finishes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    setResult(RESULT_OK);
                    getJobResume();
                    break;
                case 202:
                    setResult(RESULT_OK);
                    getJobCase();
                    break;
            }
        }
    }
}
