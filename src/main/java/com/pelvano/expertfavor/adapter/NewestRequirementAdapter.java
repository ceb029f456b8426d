/*
 * Fills one row per recent question in the public feed: title, poster name, required profession,
 * bounty, time, answer count, an optional best-answer panel, up to three pictures and, for open
 * questions, a button to go and answer. Each row is bound from the Question that getItem returns.
 * The profession name comes from EPApplication.professionTypeList. The go-help button opens
 * RequirementDetailActivity for that question, and the optional parts are shown or hidden on every
 * bind so recycled rows carry nothing over.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.RequirementDetailActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;

/**
 * 最新需求
 */
public class NewestRequirementAdapter extends BaseListAdapter<Question> {

    private Context context;

    public NewestRequirementAdapter(Context context) {
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Inflates only when there is no recycled row to rebind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_newest_requirement, null);
        }

        TextView title = ViewHolder.get(convertView, R.id.tv_title);
        TextView needExpert = ViewHolder.get(convertView, R.id.tv_expert);
        TextView needMoney = ViewHolder.get(convertView, R.id.tv_money);
        TextView creatorName = ViewHolder.get(convertView, R.id.tv_creator_name);
        TextView time = ViewHolder.get(convertView, R.id.tv_time);
        TextView commentCount = ViewHolder.get(convertView, R.id.tv_comment_count);
        TextView btnGoHelp = ViewHolder.get(convertView, R.id.btn_go_help);
        LinearLayout imagesLayout = ViewHolder.get(convertView, R.id.layout_images);
        ImageView image_1 = ViewHolder.get(convertView, R.id.image_1);
        ImageView image_2 = ViewHolder.get(convertView, R.id.image_2);
        ImageView image_3 = ViewHolder.get(convertView, R.id.image_3);
        ImageView head = ViewHolder.get(convertView, R.id.iv_head);
        FrameLayout bestAnswerLayout = ViewHolder.get(convertView, R.id.layout_best_answer);
        TextView expertName = ViewHolder.get(convertView, R.id.tv_expert_name);
        TextView answerContent = ViewHolder.get(convertView, R.id.tv_answer_content);

        // Declared final so the go-help click listener below can capture this row's question.
        final Question question = getItem(position);

        title.setText(question.questionTitle);

        // Shows the anonymous label when isAnonymous is 1 or when the nickname is null or empty.
        if (question.isAnonymous == 1 || TextUtils.isEmpty(question.publishUserNick)) {
            creatorName.setText("匿名");
        } else {
            creatorName.setText(question.publishUserNick);
        }

        // Takes the first profession type whose id matches. If none matches, this text is not set
        // during this bind.
        for (ProfessionType p : EPApplication.professionTypeList) {
            if (p.professionTypeId == question.professionTypeId) {
                needExpert.setText(context.getString(R.string.need_expert, p.professionTypeName));
                break;
            }
        }

        needMoney.setText(context.getString(R.string.need_money, question.bountyMoney));
        time.setText(GetTime.getTimeToToday(question.createTime));
        // Concatenating with an empty string turns the count into text, so setText takes it as
        // characters and not as a resource id.
        commentCount.setText("" + question.answerNumber);

        if (question.questionStatus == 21) {
            //状态为21时显示去解答的按钮
            btnGoHelp.setVisibility(View.VISIBLE);

            // A new listener is set on each bind, replacing the one left by the row's previous
            // question. It sends professionQuestionId under the questionId key.
            btnGoHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RequirementDetailActivity.class);
                    intent.putExtra("questionId", question.professionQuestionId);
                    context.startActivity(intent);
                }
            });
        } else {
            // Every status other than 21 hides the button.
            btnGoHelp.setVisibility(View.GONE);
        }

        if (question.hasBestAnswer == 1) {
            bestAnswerLayout.setVisibility(View.VISIBLE);
            // The avatar goes through GlideCircleTransform, and the default head image is shown if
            // the load fails.
            Glide.with(context).load(question.bestAnswerProfessionPeopleUserImage).transform(new GlideCircleTransform(context))
                    .thumbnail(0.5f).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.icon_default_head).into(head);

            answerContent.setText(question.bestAnswerContent);
            expertName.setText(question.bestAnswerProfessionPeopleUserNick);
        } else {
            // Hidden when there is no best answer, so a reused row does not show the previous
            // question's expert.
            bestAnswerLayout.setVisibility(View.GONE);
        }

        if (question.questionImageSize > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            // At most three entries are drawn. If fewer exist, image_2 and image_3 are cleared so a
            // recycled row does not keep another question's pictures.
            String[] images = question.questionImages.split(",");

            // questionImages a.jpg,b.jpg,c.jpg fills all three views, while a single entry fills
            // image_1 and clears the other two.
            Glide.with(context).load(images[0]).centerCrop().thumbnail(0.5f)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_1);

            if (images.length > 1) {
                Glide.with(context).load(images[1]).centerCrop().thumbnail(0.5f)
                        .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image_2);
            } else {
                Glide.clear(image_2);
            }

            if (images.length > 2) {
                Glide.with(context).load(images[2]).centerCrop().thumbnail(0.5f)
                        .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image_3);
            } else {
                Glide.clear(image_3);
            }
        } else {
            // With no pictures the whole strip is hidden.
            imagesLayout.setVisibility(View.GONE);
        }

        return convertView;
    }
}
