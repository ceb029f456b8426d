/*
 * Lets the user fill in and edit their expert profile: trade, specialty, price with unit, personal
 * statement, and resume/certificate and work-case entries. onCreate builds the trade name array
 * and starts three asynchronous queries, whose handlers fill the views and the mirror fields. Each
 * row tap opens a picker or an editor screen under its own request code. onActivityResult or the
 * trade picker callback then updates one field and calls submitExpertInfo, which sends all five
 * profile fields together and reloads the profile on success. Resume and work-case entries are
 * saved by their own screens and are only queried again here.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.ImageAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.response.JobResumeListResponse;
import com.pelvano.expertfavor.response.ProfessionInfoResponse;
import com.pelvano.expertfavor.windows.StringListPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.views.MyGridView;

import java.util.Arrays;
import java.util.List;

/**
 * 布局ID： activity_input_expert
 * 功能说明：录入专家信息
 *
 */
@ContentView(R.layout.activity_input_expert)
public class InputExpertActivity extends BasicActivity {

    /**
     * These views are bound by ViewUtils.inject in onCreate from the ids in the annotations, so
     * they are null before that call.
     */
    @ViewInject(R.id.tv_trade)
    TextView tradeText; // 行业
    @ViewInject(R.id.tv_adept)
    TextView adeptText; // 擅长
    @ViewInject(R.id.tv_money)
    TextView moneyText; // 价格
    @ViewInject(R.id.et_person_explain)
    TextView personalExplainText; //个人说明
    @ViewInject(R.id.tv_resume)
    TextView resumeText;//简历证书
    @ViewInject(R.id.gv_resume)
    MyGridView resumeGrid; // 简历证书显示
    @ViewInject(R.id.tv_unit)
    TextView unitText;//价格单位
    @ViewInject(R.id.tv_job)
    TextView jobText;
    @ViewInject(R.id.gv_job)
    MyGridView jobGrid; // 显示工作案例

    /**
     * Holds the trade names in the same order as EPApplication.professionTypeList, so a picker
     * position indexes both arrays.
     */
    private String[] trades; // 行业
    /**
     * beGood, unit, price, personalExplain and tradeId mirror the profile shown on screen, and
     * they are exactly what submitExpertInfo sends. Until getExpertInfo loads an expert profile
     * they keep these defaults, so a first submit sends unit 小时, price 100 and tradeId 0.
     */
    private String beGood = "";
    private String unit = "小时";
    private Double price = 100d;
    private String personalExplain = "";
    private long tradeId;
    private ProfessionInfo professionInfo;
    /**
     * Both lists stay null until a query returns a non-empty list. input() uses null to choose
     * between the list screen and the add screen.
     */
    private List<JobResume> jobResumeList;
    private List<JobResume> jobCaseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("InputExpertActivity");
        setTitleText("专家资料");
        setRightText("预览");

        trades = new String[EPApplication.professionTypeList.size()];
        for (int i = 0; i < EPApplication.professionTypeList.size(); i++) {
            trades[i] = EPApplication.professionTypeList.get(i).professionTypeName;
        }
        // The three queries run independently and may finish in any order. Each handler writes
        // only its own views and fields.
        getJobCase(); // 查询工作案例
        getJobResume(); // 查询简历证书
        getExpertInfo();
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
     * Copies the loaded profile into both the views and the mirror fields only when isProfession
     * is 1, so later submits resend current values. For a non-expert nothing changes and the
     * defaults stay. The trade label is found by matching professionTypeId in the global type
     * list. tradeId is set even when no type matches, and in that case the label is left as it
     * was.
     */
    private void getExpertInfo() {
        CollectionHelper.getInstance().getProfessionPeopleDao().myProfessionPeopleInfo(new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ProfessionInfoResponse professionInfoResponse = (ProfessionInfoResponse) msg.obj;
                        professionInfo = professionInfoResponse.result;
                        // 判断是否是专家
                        if (professionInfo.isProfession == 1) {
                            beGood = professionInfo.beGood;
                            adeptText.setText(beGood);
                            unit = professionInfo.unitName;
                            // Concatenating with an empty string turns the price into text, so a
                            // price of 100.0 shows as "100.0".
                            moneyText.setText("" + professionInfo.price);
                            price = professionInfo.price;
                            unitText.setText("元/" + unit);
                            personalExplain = professionInfo.introduction;

                            for (ProfessionType p : EPApplication.professionTypeList
                                    ) {
                                if (p.professionTypeId == professionInfo.professionTypeId) {
                                    tradeText.setText(p.professionTypeName);
                                    break;
                                }
                            }
                            tradeId = professionInfo.professionTypeId;

                            personalExplainText.setText(professionInfo.introduction);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Sends all five fields in one call, so each caller updates its own field first and relies on
     * the others already holding current values. Only what == 1 is acted on: the profile is then
     * fetched again so the views show what the server stored.
     */
    private void submitExpertInfo() {
        CollectionHelper.getInstance().getProfessionPeopleDao().modifyProfessionPeopleInfo(beGood, personalExplain, tradeId, price, unit,
                new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                getExpertInfo();
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        // Preview opens the expert detail page for the current userId, which is passed as
        // professionId.
        Intent intent = new Intent(context, ExpertDetailActivity.class);
        intent.putExtra("professionId", userId);
        startActivity(intent);
    }

    private boolean checkValues() {
        boolean check = false;

        if (tradeId == 0) SCToastUtil.showToast(context, "请选择行业");
        else if (TextUtils.isEmpty(beGood))
            SCToastUtil.showToast(context, "请填写擅长的内容");
        else if (TextUtils.isEmpty(moneyText.getText().toString()))
            SCToastUtil.showToast(context, "请填写服务费");
        else if (TextUtils.isEmpty(personalExplainText.getText().toString()))
            SCToastUtil.showToast(context, "请填写个人说明");
        else if (jobResumeList.size() == 0)
            SCToastUtil.showToast(context, "请填写简历证书");
        else if (jobCaseList.size() == 0)
            SCToastUtil.showToast(context, "请填写工作案例");
        else
            check = true;

        return check;
    }

    @OnClick({
            R.id.layout_trade,
            R.id.layout_adept,
            R.id.layout_money,
            R.id.layout_profession_explain,
            R.id.layout_job,
            R.id.layout_resume
    })
    void input(View v) {
        // Each row opens an editor with its own request code, which onActivityResult switches on:
        // 203 specialty, 200 price, 101 statement, 201 resume, 202 work case.
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_trade:
                // The picker returns a position in trades. Because trades was built from
                // professionTypeList in the same order, that index also gives the ProfessionType;
                // for example, position 2 selects professionTypeList.get(2). The choice is
                // submitted at once.
                new StringListPW(this, v, trades, new StringListPW.CallBack() {
                    @Override
                    public void back(int position) {
                        ProfessionType professionType = EPApplication.professionTypeList.get(position);
                        tradeId = professionType.professionTypeId;
                        tradeText.setText(professionType.professionTypeName);
                        submitExpertInfo();
                    }
                });
                break;
            case R.id.layout_adept:
                intent = new Intent(context, AdeptActivity.class);
                intent.putExtra("beGood", beGood);
                startActivityForResult(intent, 203);
                break;
            case R.id.layout_money:
                intent = new Intent(context, SetMoneyActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.layout_profession_explain:
                intent = new Intent(context, SetTextActivity.class);
                intent.putExtra("EXTRA_TEXT", personalExplain);
                intent.putExtra("EXTRA_TYPE", SetTextActivity.INPUT_TYPE_STRING);
                intent.putExtra("EXTRA_HELP_TEXT", "专家说明");
                startActivityForResult(intent, 101);
                break;
            case R.id.layout_resume:
                // A non-null list means entries exist, so the list screen opens with TYPE 0.
                // Otherwise the add screen opens in mode 0. Both use 201, so either return makes
                // the resume query run again.
                if (jobResumeList != null) {
                    intent = new Intent(context, JobResumeListActivity.class);
                    intent.putExtra("TYPE", 0);
                    startActivityForResult(intent, 201);
                } else {
                    intent = new Intent(context, SetInfoImageActivity.class);
                    intent.putExtra("mode", 0);
                    startActivityForResult(intent, 201);
                }
                break;
            case R.id.layout_job:
                // Same choice as for resumes, with TYPE/mode 1 and request code 202.
                if (jobCaseList != null) {
                    intent = new Intent(context, JobResumeListActivity.class);
                    intent.putExtra("TYPE", 1);
                    startActivityForResult(intent, 202);
                } else {
                    intent = new Intent(context, SetInfoImageActivity.class);
                    intent.putExtra("mode", 1);
                    startActivityForResult(intent, 202);
                }
                break;
        }
    }

    // 查询简历证书
    private void getJobResume() {
        CollectionHelper.getInstance().getJobResumeDao()
                .jobResumeList(new CallBackHandler(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                JobResumeListResponse jobResumeListResponse = (JobResumeListResponse) msg.obj;
                                // An empty list counts as no data (-1), so the layout_resume tap still opens the add screen.
                                if (jobResumeListResponse.result.isEmpty()) {
                                    break;
                                }
                                jobResumeList = jobResumeListResponse.result;
                                // Only the first entry's text and images are displayed.
                                JobResume jobResume = jobResumeList.get(0);
                                resumeText.setText(jobResume.text);
                                if (jobResume.imageSize > 0) {
                                    ImageAdapter imageAdapter = new ImageAdapter(InputExpertActivity.this);
                                    // images holds comma-separated entries, each becoming one grid
                                    // cell; for example, "a.jpg,b.jpg" gives two cells. The grid
                                    // is then disabled so it only displays.
                                    imageAdapter.setListData(Arrays.asList(jobResume.images.split(",")));
                                    resumeGrid.setAdapter(imageAdapter);
                                    resumeGrid.setClickable(false);
                                    resumeGrid.setPressed(false);
                                    resumeGrid.setEnabled(false);
                                }
                                break;
                        }
                    }
                });
    }

    // 查询工作案例
    private void getJobCase() {
        // Follows the same flow as getJobResume, but for work cases, filling jobText and jobGrid.
        CollectionHelper.getInstance().getJobResumeDao()
                .jobCaseList(new CallBackHandler(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                JobResumeListResponse jobResumeListResponse = (JobResumeListResponse) msg.obj;
                                // An empty list counts as no data (-1), so the layout_job tap still opens the add screen.
                                if (jobResumeListResponse.result.isEmpty()) {
                                    break;
                                }
                                jobCaseList = jobResumeListResponse.result;
                                JobResume jobResume = jobCaseList.get(0);
                                jobText.setText(jobResume.text);
                                if (jobResume.imageSize > 0) {
                                    ImageAdapter imageAdapter = new ImageAdapter(InputExpertActivity.this);
                                    imageAdapter.setListData(Arrays.asList(jobResume.images.split(",")));
                                    jobGrid.setAdapter(imageAdapter);
                                    jobGrid.setClickable(false);
                                    jobGrid.setPressed(false);
                                    jobGrid.setEnabled(false);
                                }
                                break;
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled editor leaves the fields and views unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        personalExplain = data.getStringExtra("EXTRA_RESULT");
                        personalExplainText.setText(personalExplain);
                        submitExpertInfo();
                    }
                    break;
                case 200:
                    if (data != null) {
                        moneyText.setText(data.getStringExtra("money"));
                        // The money extra is parsed with Double.valueOf, so it must be numeric
                        // text; for example, "150" gives 150.0. The unit comes back separately and
                        // is shown as 元/unit.
                        price = Double.valueOf(data.getStringExtra("money"));
                        unit = data.getStringExtra("unit");
                        unitText.setText("元/" + unit);
                        submitExpertInfo();
                    }

                    break;
                case 201: //修改简历证书
                    // The list screens save entries themselves, so here the lists are only queried
                    // again, not submitted.
                    getJobResume();
                    break;
                case 202: //修改工作案例
                    getJobCase();
                    break;
                case 203: //修改擅长
                    // The edited specialty comes back under the same beGood key that was sent out
                    // in input().
                    beGood = data.getStringExtra("beGood");
                    adeptText.setText(beGood);
                    submitExpertInfo();
                    break;
            }
        }

    }
}
