/*
 * Lists chat history entries in swipeable rows showing avatar, name, last message, time, a divider
 * and an unread badge. generateView builds each row once and fillValues refills it; setListData
 * swaps the list and redraws. Entries whose name equals the system-message label get a bundled
 * rounded icon and a title parsed from the JSON in stanza. Other entries load a remote avatar and
 * show stanza as plain text.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.emojj.EmojiTextView;
import com.pelvano.expertfavor.model.HistoryMsg;
import com.pelvano.expertfavor.utils.GlideRoundTransform;
import com.pelvano.swipe.SimpleSwipeListener;
import com.pelvano.swipe.SwipeLayout;
import com.pelvano.swipe.adapters.BaseSwipeAdapter;
import com.pelvano.utils.GetTime;
import com.pelvano.utils.ViewHolder;
import com.pelvano.views.NetWorkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkingAdapter extends BaseSwipeAdapter {

    private List<HistoryMsg> listData;
    private Context context;

    public TalkingAdapter(Context context) {
        this.context = context;
    }

    public void setListData(List<HistoryMsg> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public HistoryMsg getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell entries apart.
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_sect_msg, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {

            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });
        // The delete action only closes the swipe menu; no entry is removed from listData here.
        v.findViewById(R.id.history_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                swipeLayout.close();
            }
        });
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        final NetWorkImageView friendLogo = ViewHolder.get(convertView, R.id.iv_friend_logo);
        TextView friendNameTv = ViewHolder.get(convertView, R.id.friend_name);
        EmojiTextView friendSignatureTv = ViewHolder.get(convertView, R.id.friend_signature);
        TextView friendLine = ViewHolder.get(convertView, R.id.friend_line);
        TextView newsMsgCircle = ViewHolder.get(convertView, R.id.new_msg_circle);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        HistoryMsg historyMsg = getItem(position);
        // The name is compared against a fixed label; a match switches both the avatar and the
        // message text to the system form.
        if (historyMsg.name.equals("系统消息")) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.system_smg_ico);
            // The bundled icon is decoded on every bind and rounded with radius 11 by
            // BaseActivity.toRoundCorner.
            friendLogo.setImageBitmap(BaseActivity.toRoundCorner(bitmap, 11));
            try {
                // For system entries stanza holds a JSON object. optString gives an empty string
                // when "title" is absent, and malformed JSON is caught with its stack trace
                // printed.
                JSONObject json = new JSONObject(historyMsg.stanza);
                friendSignatureTv.setText(json.optString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The "YM0000" token in the image address is replaced with "240X240". Glide rounds the
            // result and shows mine_logo while loading and on error.
            Glide.with(context).load(historyMsg.image.replace("YM0000", "240X240")).transform(new GlideRoundTransform(context)).placeholder(R.drawable.mine_logo).error(R.drawable.mine_logo).dontAnimate().into(friendLogo);
            friendSignatureTv.setText(historyMsg.stanza);
        }
        friendNameTv.setText(historyMsg.name);
        tv_time.setText(GetTime.changeTime(historyMsg.date));
        // The first row hides its divider so the list does not start with a line.
        if (position == 0) {
            friendLine.setVisibility(View.GONE);
        } else {
            friendLine.setVisibility(View.VISIBLE);
        }
        // The badge is hidden first so a recycled row drops an old count when this entry has none.
        newsMsgCircle.setVisibility(View.GONE);
        if (historyMsg.noReadNum > 0) {
            // Counts of 100 or more are capped at "99": 150 shows 99, while 42 shows 42.
            if (historyMsg.noReadNum < 100) {
                newsMsgCircle.setText(historyMsg.noReadNum + "");
            } else {
                newsMsgCircle.setText("99");
            }
            newsMsgCircle.setVisibility(View.VISIBLE);
        }
    }
}
