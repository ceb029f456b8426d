/*
 * Shows one feedback entry passed in the "feedBack" intent extra: its title, the first 10
 * characters of its creation time and its text. When imageSize is positive, the comma-separated
 * image string is split into one grid item per part, so "a,b" gives two images. When replyState is
 * 1, the reply section is made visible and filled with the reply text and the first 19 characters
 * of the reply time. Nothing is loaded from the network here.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.ImageAdapter;
import com.pelvano.expertfavor.model.FeedBack;
import com.pelvano.views.MyGridView;

import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.ac_feedback_content)
public class FeedbackContentActivity extends BasicActivity {

    @ViewInject(R.id.feedback_title)
    TextView feedbackTitle;

    @ViewInject(R.id.feedback_date)
    TextView feedbackDate;

    @ViewInject(R.id.feedback_content)
    TextView feedbackContent;

    @ViewInject(R.id.gv_images)
    MyGridView imagesGridView;

    @ViewInject(R.id.answer_linear)
    LinearLayout answerLinear;

    @ViewInject(R.id.answer)
    TextView answer;

    @ViewInject(R.id.answer_date)
    TextView answerDate;

    private ImageAdapter imageAdapter;

    private FeedBack feedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("FeedbackContentActivity");

        setTitleText("意见与反馈");

        // The extra must be present and hold all the fields read below, since each is used with no
        // null check.
        feedBack = (FeedBack) getIntent().getSerializableExtra("feedBack");
        feedbackTitle.setText(feedBack.title);
        // substring throws if createTime is shorter than 10 characters; replyTime below likewise
        // needs 19.
        feedbackDate.setText(feedBack.createTime.substring(0, 10));
        feedbackContent.setText(feedBack.content);

        if (feedBack.imageSize > 0) {
            ImageAdapter imageAdapter = new ImageAdapter(context);
            List<String> data = Arrays.asList(feedBack.images.split(","));
            imageAdapter.setListData(data);
            imagesGridView.setAdapter(imageAdapter);
        }

        if (feedBack.replyState == 1) {
            answerLinear.setVisibility(View.VISIBLE);
            answer.setText(feedBack.replyContent);
            answerDate.setText(feedBack.replyTime.substring(0, 19));
        }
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
