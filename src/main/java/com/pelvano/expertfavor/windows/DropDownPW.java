package com.pelvano.expertfavor.windows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvano.expertfavor.R;
import com.pelvano.utils.ViewHolder;

/**
 * 筛选菜单：在 anchor 下方弹出列表；选中一行或关闭时都把 anchor 交给监听者（按其 id 区分是哪个菜单）
 */
public class DropDownPW extends PopupWindow {

    public DropDownPW(Activity activity, final View anchor, ListAdapter adapter,
                      final OnMenuSelectListener listener) {
        View contentView = View.inflate(activity, R.layout.pw_list, null);
        ListView listView = ViewHolder.get(contentView, R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onMenuSelectListener(anchor, position);
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss(anchor);
            }
        });
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        showAsDropDown(anchor);
    }

    public interface OnMenuSelectListener {
        void onMenuSelectListener(View view, int position);

        void onDismiss(View view);
    }
}
