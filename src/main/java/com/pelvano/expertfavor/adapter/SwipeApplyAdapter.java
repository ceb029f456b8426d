/*
 * Lists friend applications in swipeable rows showing avatar, name, request message and either an
 * agree button or a status label. generateView builds each row once and wires its swipe menu to
 * refuse the application. fillValues fills the row for a position and tags the menu with it. Agree
 * and refuse both go through the owning ApplyActivity's friendAction with a code and a status;
 * data is supplied through setData.
 */
package com.pelvano.expertfavor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.application.YiMiApplication;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.ApplyActivity;
import com.pelvano.expertfavor.model.RosterApplay;
import com.pelvano.swipe.SimpleSwipeListener;
import com.pelvano.swipe.SwipeLayout;
import com.pelvano.swipe.adapters.BaseSwipeAdapter;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.utils.ViewHolder;

import java.util.List;

import org.jivesoftware.smack.packet.ApplyExt;

public class SwipeApplyAdapter extends BaseSwipeAdapter {

    /**
     * Typed as ApplyActivity rather than Context because the click handlers call its friendAction.
     */
    private ApplyActivity context;
    private List<RosterApplay> data;

    public SwipeApplyAdapter(ApplyActivity context) {
        this.context = context;
    }

    public void setData(List<RosterApplay> data) {
        // Only stores the reference; unlike TalkingAdapter's setter, no redraw is triggered here.
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public RosterApplay getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // Inflated against the parent without attaching, so the row gets layout params suited to
        // the list.
        View v = LayoutInflater.from(context).inflate(R.layout.item_swipe_apply, parent, false);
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
        // Swipe views are generated once and refilled, so the menu reads the position that
        // fillValues last tagged on it.
        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RosterApplay rosterApplay = getItem((Integer) v.getTag());
                // Only a pending application, state 0, can be refused, using code 2 with the
                // refuse status, which pairs with the state 2 label. Any other state shows a toast
                // saying it was already agreed or refused.
                if (rosterApplay.state == 0) {
                    context.friendAction(rosterApplay, 2, ApplyExt.ApplyStatus.refuse);
                } else {
                    SCToastUtil.showToast(context, "你已经同意或拒绝！");
                }
                // The swipe menu closes in both cases.
                swipeLayout.close();
            }
        });
        return v;
    }

    @Override
    public void fillValues(int position, View convertView) {
        ImageView applayLogo = ViewHolder.get(convertView, R.id.applay_logo);
        TextView name = ViewHolder.get(convertView, R.id.apply_user_name);
        TextView askMark = ViewHolder.get(convertView, R.id.applay_ask_mark);
        TextView yes = ViewHolder.get(convertView, R.id.apply_yes);
        TextView state = ViewHolder.get(convertView, R.id.apply_state);
        final RosterApplay item = getItem(position);
        convertView.findViewById(R.id.ll_menu).setTag(position);
        // Both controls start hidden so that only the branch for this item's state shows one; a
        // state other than 0, 1 or 2 leaves both hidden.
        yes.setVisibility(View.GONE);
        state.setVisibility(View.GONE);
        // Every occurrence of "YM0000" in the image address is replaced by "100X100" before
        // display; an address without that token is used unchanged.
        YiMiApplication.bitmapUtils.display(applayLogo, item.image.replace("YM0000", "100X100"));
        // An empty nick falls back to the numeric userId as text.
        if (!item.nick.equals("")) {
            name.setText(item.nick);
        } else {
            name.setText(item.userId + "");
        }
        askMark.setText(item.askMark);
        if (item.state == 0) {
            yes.setVisibility(View.VISIBLE);
            // Agreeing uses code 1 with the agree status, pairing with the state 1 label below;
            // the listener captures this item and is replaced on each bind.
            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    context.friendAction(item, 1, ApplyExt.ApplyStatus.agree);
                }
            });
        } else if (item.state == 1) {
            state.setVisibility(View.VISIBLE);
            state.setText("已同意");
            // Agreed rows get a red label and refused rows a grey one.
            state.setTextColor(Color.rgb(251, 70, 52));
        } else if (item.state == 2) {
            state.setVisibility(View.VISIBLE);
            state.setText("已拒绝");
            state.setTextColor(Color.rgb(153, 153, 153));
        }
    }
}
