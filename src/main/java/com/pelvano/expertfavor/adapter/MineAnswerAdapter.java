/*
 * Fills one row per answer the user has written, showing the answer text, the related question's
 * title and first image, the creation time and a colored status badge. Each row is bound from the
 * MineAnswer that getItem returns from BaseListAdapter's list. A row view is inflated only when
 * the list offers none to reuse.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.MineAnswer;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;

/**
 * 我的回答adapter
 */
public class MineAnswerAdapter extends BaseListAdapter<MineAnswer> {
    private Context mContext;

    public MineAnswerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Inflates only when there is no recycled row. Otherwise the existing row's views are
        // rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_answer, null);
        }

        TextView answerContent = ViewHolder.get(convertView, R.id.tv_answer_content);
        ImageView questionImage = ViewHolder.get(convertView, R.id.iv_question_image);
        TextView questionContent = ViewHolder.get(convertView, R.id.tv_question_title);
        TextView status = ViewHolder.get(convertView, R.id.tv_status);
        TextView time = ViewHolder.get(convertView, R.id.tv_time);

        MineAnswer mineAnswer = getItem(position);

        //回答内容
        answerContent.setText(mineAnswer.answerContent);

        //问题图片
        if (mineAnswer.questionImageSize > 0) {
            // Only the first comma-separated entry of questionImages is shown, so a.jpg,b.jpg
            // loads just a.jpg.
            questionImage.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mineAnswer.questionImages.split(",")[0]).centerCrop().into(questionImage);
        } else {
            // Hidden rather than left alone, so a recycled row does not show a picture belonging
            // to another answer.
            questionImage.setVisibility(View.GONE);
        }

        //问题标题
        questionContent.setText(mineAnswer.questionTitle);

        //创建时间
        time.setText(GetTime.getTimeToToday(mineAnswer.createTime));

        //状态
        switch (mineAnswer.answerOutStatus) {
            // For answerOutStatus 1, 2 and 3, each case sets the text, text color and background
            // together, so all three parts of a recycled badge are replaced at once.
            case 1:
                status.setText("被采纳");
                status.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_ff6000));
                status.setBackgroundResource(R.drawable.bg_status_used);
                break;
            case 2:
                status.setText("解答中");
                status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                status.setBackgroundResource(R.drawable.bg_status_answering);
                break;
            case 3:
                status.setText("未采纳");
                status.setTextColor(ContextCompat.getColor(mContext, R.color.black_9));
                status.setBackgroundResource(R.drawable.bg_status_expire);
                break;
        }


        return convertView;
    }
}
