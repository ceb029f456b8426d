/*
 * Binds Question items to list rows. Each row shows the title, creator, profession label, bounty,
 * relative time and answer count, plus an optional best-answer block, up to three thumbnails and a
 * conditional help button. Rows are recycled, so each optional part is either filled or hidden on
 * every bind. Profession names are looked up in the application-wide professionTypeList. The help
 * button opens ReconsiderDetailActivity with the question's professionQuestionId as the
 * "questionId" extra.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.pelvano.expertfavor.activity.ReconsiderDetailActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;

public class ReconsiderRequirementAdapter extends BaseListAdapter<Question> {

    /**
     * Used for inflation, string formatting, the Glide requests and launching the detail activity
     * from the click listener.
     */
    private Context context;

    public ReconsiderRequirementAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // With a null parent the inflater does not apply the item root's layout params from a
            // parent; the view is then reused on later calls for other positions.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reconsider_requirement, null);
        }

        final TextView title = ViewHolder.get(convertView, R.id.tv_title);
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
        TextView answerVoteNum = ViewHolder.get(convertView, R.id.tv_zan_num);
        final Question question = getItem(position);
        title.setText(question.questionTitle);
        // Only an isAnonymous value of exactly 1 replaces the nickname with the fixed anonymous
        // label; any other value shows publishUserNick.
        creatorName.setText(question.isAnonymous == 1 ? "匿名" : question.publishUserNick);
        // Linear search over the shared profession list; the first entry whose id equals the
        // question's professionTypeId supplies the name formatted into need_expert.
        for (ProfessionType p : EPApplication.professionTypeList) {
            if (p.professionTypeId == question.professionTypeId) {
                needExpert.setText(context.getString(R.string.need_expert, p.professionTypeName));
                break;
            }
        }
        needMoney.setText(context.getString(R.string.need_money, question.bountyMoney));
        time.setText(GetTime.getTimeToToday(question.createTime));
        // Appending an empty string turns the count into its text, e.g. 7 becomes "7".
        commentCount.setText(question.answerNumber + "");
        if (question.hasBestAnswer == 1) {
            bestAnswerLayout.setVisibility(View.VISIBLE);
            // The best answerer's avatar is cropped to a circle and shown through a half-size
            // thumbnail first. Glide caches it on disk in both source and transformed form, and
            // falls back to the default head icon on error.
            Glide.with(context).load(question.bestAnswerProfessionPeopleUserImage).transform(new GlideCircleTransform(context)).thumbnail(0.5f).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_default_head).into(head);
            answerContent.setText(question.bestAnswerContent);
            expertName.setText(question.bestAnswerProfessionPeopleUserNick);
            // The vote label is formatted from answerNumber, the same value shown in commentCount.
            answerVoteNum.setText(context.getString(R.string.vote_num, question.answerNumber));
        } else {
            bestAnswerLayout.setVisibility(View.GONE);
        }
        // The size field gates the work, but the image list itself comes from splitting
        // questionImages on commas; "a,b" yields two images and image_3 is cleared.
        if (question.questionImageSize > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            String[] images = question.questionImages.split(",");
            // Once the size is positive the first image is always loaded; split returns at least
            // one element, so images[0] exists.
            Glide.with(context).load(images[0]).centerCrop().thumbnail(0.5f).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(image_1);
            // The length checks keep indexing within the split result; slots beyond the count are
            // cleared so they do not keep images from a recycled row.
            if (images.length > 1) {
                Glide.with(context).load(images[1]).centerCrop().thumbnail(0.5f).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(image_2);
            } else {
                Glide.clear(image_2);
            }
            if (images.length > 2) {
                Glide.with(context).load(images[2]).centerCrop().thumbnail(0.5f).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(image_3);
            } else {
                Glide.clear(image_3);
            }
        } else {
            imagesLayout.setVisibility(View.GONE);
        }
        // Only a questionStatus of exactly 32 shows the help button; any other value hides it.
        if (question.questionStatus == 32) {
            btnGoHelp.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on each bind and captures this row's question,
            // so the launched id matches the row currently shown.
            btnGoHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReconsiderDetailActivity.class);
                    intent.putExtra("questionId", question.professionQuestionId);
                    context.startActivity(intent);
                }
            });
        } else {
            btnGoHelp.setVisibility(View.GONE);
        }
        return convertView;
    }
}
