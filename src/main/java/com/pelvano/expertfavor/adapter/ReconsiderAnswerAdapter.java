/*
 * Fills one row per answer to a single question, showing the expert's avatar and nickname, the
 * answer text, time, an optional image grid and either a vote button or a vote count. The Question
 * given to the constructor is shared by every row, so its questionStatus decides for the whole
 * list which vote control appears. Tapping the avatar opens the expert's detail screen, and
 * tapping an image opens a preview at that index. Tapping vote hands the answer to the
 * OnVoteListener registered through setOnVoteListener.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.ExpertDetailActivity;
import com.pelvano.expertfavor.activity.PhotoPreviewActivity;
import com.pelvano.expertfavor.model.Answer;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.MyGridView;

import java.util.Arrays;
import java.util.List;

/**
 * 待抉择的回答
 */
public class ReconsiderAnswerAdapter extends BaseListAdapter<Answer> {
    private Context mContext;
    /**
     * Fixed at construction and read on every bind for its questionStatus. No method here replaces
     * it.
     */
    private Question question;

    public ReconsiderAnswerAdapter(Context context, Question question) {
        mContext = context;
        this.question = question;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            // Inflates only when there is no recycled row to rebind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reconsider_answer, null);
        }

        TextView answerName = ViewHolder.get(convertView, R.id.tv_expert_name);
        ImageView head = ViewHolder.get(convertView, R.id.iv_head);
        TextView voteNum = ViewHolder.get(convertView, R.id.tv_vote_num);
        TextView content = ViewHolder.get(convertView, R.id.tv_answer_content);
        TextView time = ViewHolder.get(convertView, R.id.tv_answer_time);
        MyGridView images = ViewHolder.get(convertView, R.id.gv_answer_images);
        TextView btnAccept = ViewHolder.get(convertView, R.id.btn_vote);


        final Answer answer = getItem(position);
        Glide.with(mContext).load(answer.professionPeopleUserImage).transform(new GlideCircleTransform(mContext))
                .dontAnimate().error(R.drawable.icon_default_head).into(head);

        // Opens the expert's detail screen, passing professionPeopleUserId under the professionId
        // key.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExpertDetailActivity.class);
                intent.putExtra("professionId", answer.professionPeopleUserId);
                mContext.startActivity(intent);
            }
        });

        answerName.setText("" + answer.professionPeopleUserNick);
        content.setText(answer.answerContent);
        time.setText(GetTime.getTimeToToday(answer.createTime));

        // Status 32 shows the vote button and hides the count. Status 41 shows the count and hides
        // the button. Any other status hides both.
        switch (question.questionStatus) {
            case 32://显示投票按钮
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a registered listener the tap does nothing.
                        if (onVoteListener != null) {
                            onVoteListener.onVote(v, answer);
                        }
                    }
                });
                btnAccept.setVisibility(View.VISIBLE);
                voteNum.setVisibility(View.GONE);

                break;
            case 41://显示票数
                // A goodNumber of 5 shows the label followed by 5.
                voteNum.setText("票数" + answer.goodNumber);
                btnAccept.setVisibility(View.GONE);
                break;
            default:
                voteNum.setVisibility(View.GONE);
                btnAccept.setVisibility(View.GONE);
        }

        // 有图的是时候就加载图片
        if (answer.answerImageSize > 0) {
            // a.jpg,b.jpg,c.jpg becomes three grid cells. A new ImageAdapter is built for the grid
            // on every bind.
            String[] strings = answer.answerImages.split(",");
            List<String> imageStrs = Arrays.asList(strings);
            ImageAdapter imageAdapter = new ImageAdapter(mContext);
            imageAdapter.setListData(imageStrs);
            images.setAdapter(imageAdapter);
            images.setVisibility(View.VISIBLE);

            images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                    intent.putExtra("images", answer.answerImages);
                    intent.putExtra("image_index", position);
                    mContext.startActivity(intent);
                }
            });

        } else {
            // Hidden when the answer has no pictures, so a reused row does not show another
            // answer's grid.
            images.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Null until setOnVoteListener is called, and checked before every use.
     */
    private ReconsiderAnswerAdapter.OnVoteListener onVoteListener;

    public void setOnVoteListener(ReconsiderAnswerAdapter.OnVoteListener onVoteListener) {
        this.onVoteListener = onVoteListener;
    }

    /**
     * Callback for a vote tap, receiving the tapped view and the answer of that row.
     */
    public interface OnVoteListener {
        public void onVote(View v, Answer answer);
    }

}
