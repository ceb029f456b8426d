/*
 * Shows friends sorted by pinyin, with a letter header where the first letter changes. setMap
 * takes a map keyed by a nick string, copies the keys into the nicks array, sorts them with
 * PinyinComparator and notifies the list. getCount, getItem and getView then read that array, and
 * getView uses the map for signature and avatar. A key may carry a suffix after "@_#_@", which is
 * stripped for display.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.emojj.EmojiTextView;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.utils.GlideRoundTransform;
import com.pelvano.utils.PingYinUtil;
import com.pelvano.utils.ViewHolder;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 好友列表adapter
 */
public class FriendListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Key to MemberInfo; the same keys drive sort order, headers and the displayed name.
     */
    private Map<String, MemberInfo> map = new HashMap<String, MemberInfo>();
    /**
     * Sorted keys where the array index equals the list position; null until setMap runs, during
     * which getCount reports 0.
     */
    private String[] nicks;

    public FriendListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the sorted key array from the map. A null map empties the list.
     */
    public void setMap(Map<String, MemberInfo> map) {
        this.map = map;
        if (map != null) {
            Set<String> set = map.keySet();
            this.nicks = new String[set.size()];
            // toArray fills the presized array with the map's keys in the set's iteration order;
            // the sort that follows fixes the final order.
            nicks = set.toArray(nicks);
        } else {
            this.nicks = new String[0];
        }
        Arrays.sort(nicks, new PinyinComparator());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return nicks == null ? 0 : nicks.length;
    }

    @Override
    public String getItem(int position) {
        return nicks[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_sect_friend, null);
        }
        TextView tag = ViewHolder.get(v, R.id.friend_first_spell);
        // The header and divider are hidden first so a recycled row starts from a known state
        // before the position logic below sets them.
        tag.setVisibility(View.GONE);
        ImageView friendLogo = ViewHolder.get(v, R.id.friend_logo);
        TextView friendName = ViewHolder.get(v, R.id.friend_name);
        EmojiTextView friendSignature = ViewHolder.get(v, R.id.friend_signature);
        TextView line = ViewHolder.get(v, R.id.friend_line);
        line.setVisibility(View.GONE);
        String nick = nicks[position];
        // The header letter comes from converterToFirstSpell applied to the key's first character
        // only.
        String currentStr = PingYinUtil.converterToFirstSpell(nick.substring(0, 1));
        // Position 0 always shows a header. Later rows compare with the previous key's letter: a
        // match hides the header and shows the divider line, and a change shows a new header.
        if (position == 0) {
            tag.setText(currentStr);
            tag.setVisibility(View.VISIBLE);
        } else {
            String previousStr = (PingYinUtil.converterToFirstSpell(nicks[position - 1])).substring(0, 1);
            if (currentStr.equals(previousStr)) {
                tag.setVisibility(View.GONE);
                line.setVisibility(View.VISIBLE);
            } else {
                tag.setVisibility(View.VISIBLE);
                tag.setText(currentStr);
            }
        }
        // Only the part before "@_#_@" is displayed, so the key "Tom@_#_@42" shows "Tom".
        friendName.setText(nick.split("@_#_@")[0]);
        friendSignature.setText(map.get(nick).personalitySign);
        // "YM0000" in the image URL is replaced with "240X240" before loading. mine_logo is shown
        // while loading and on error.
        Glide.with(context).load(map.get(nick).image.replace("YM0000", "240X240"))
                .transform(new GlideRoundTransform(context))
                .placeholder(R.drawable.mine_logo).error(R.drawable.mine_logo).dontAnimate().into(friendLogo);
        return v;
    }

    class PinyinComparator implements Comparator<String> {
        public int compare(String o1, String o2) {
            // Null keys are compared as "#" so getPingYin always receives a string.
            if (o2 == null) {
                o2 = "#";
            }
            if (o1 == null) {
                o1 = "#";
            }

            return PingYinUtil.getPingYin(o1).compareTo(PingYinUtil.getPingYin(o2));
        }

    }

}
