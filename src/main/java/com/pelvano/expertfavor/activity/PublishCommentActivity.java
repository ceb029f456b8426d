/*
 * Lets the user grade an order as good, middle or bad, add optional text and send the evaluation
 * for the order number passed in the launching intent's "orderNum" extra. A grade must be picked
 * before submit is accepted. Only a success reply returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.activity_publish_comment)
public class PublishCommentActivity extends BasicActivity {
    @ViewInject(R.id.layout_good)
    RelativeLayout layoutGood;
    @ViewInject(R.id.layout_middle)
    RelativeLayout layoutMiddle;
    @ViewInject(R.id.layout_bad)
    RelativeLayout layoutBad;
    @ViewInject(R.id.et_comment_content)
    EditText content;

    /**
     * Null until a grade tile is tapped, then 1, 2 or 3 for the good, middle and bad tiles.
     * checkValues blocks submitting while it is still null.
     */
    private Integer evaluateType;
    private String orderNum;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("PublishCommentActivity");
        setTitleText("评论");
        // Read once here and sent unchanged with every submit attempt.
        orderNum = getIntent().getStringExtra("orderNum");
    }

    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @OnClick({R.id.layout_good, R.id.layout_middle, R.id.layout_bad})
    void selectCommentType(View view) {
        // All three tiles are cleared before the switch, so only the tapped one stays selected
        // even after the user changes their mind.
        layoutGood.setSelected(false);
        layoutBad.setSelected(false);
        layoutMiddle.setSelected(false);
        switch (view.getId()) {
            case R.id.layout_good:
                evaluateType = 1;
                layoutGood.setSelected(true);
                break;
            case R.id.layout_middle:
                evaluateType = 2;
                layoutMiddle.setSelected(true);
                break;
            case R.id.layout_bad:
                evaluateType = 3;
                layoutBad.setSelected(true);
                break;
        }
    }

    @OnClick(R.id.btn_submit)
    void submit(View view) {
        // The progress dialog opens only when validation passes, and the reply handler in
        // publishComment closes it.
        if (checkValues()) {
            showProgress();
            publishComment();
        }
    }

    private void publishComment() {
        CollectionHelper.getInstance().getAdvisoryOrderDao()
                .publishEvaluate(orderNum, evaluateType, content.getText().toString(),
                        new CallBackHandler(this) {
                            @Override public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The dialog closes for every reply, but only what == 1 shows the
                                // toast, sets RESULT_OK and finishes; any other outcome leaves the
                                // form open so the user can submit again.
                                closeProgress();
                                switch (msg.what) {
                                    case 1:
                                        SCToastUtil.showToast(BaseActivity.context, "评论成功");
                                        setResult(RESULT_OK);
                                        finish();
                                        break;
                                }
                            }
                        });
    }

    /**
     * Only the grade is checked, so an empty comment text is accepted.
     */
    private boolean checkValues() {
        boolean isOk = true;
        if (evaluateType == null) {
            isOk = false;
            SCToastUtil.showToast(this, "请先选择评论类型");
        }
        return isOk;
    }
}
