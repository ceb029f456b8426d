package com.pelvano.expertfavor.windows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvano.expertfavor.R;
import com.pelvano.utils.ViewHolder;

/**
 * 从底部弹出的文字选择列表，构建即显示；点中一项回调其下标后关闭
 */
public class StringListPW extends PopupWindow {

    public StringListPW(Activity activity, View anchor, String[] items, final CallBack callBack) {
        View contentView = View.inflate(activity, R.layout.pw_list, null);
        ListView listView = ViewHolder.get(contentView, R.id.lv_list);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_string, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                callBack.back(position);
            }
        });
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface CallBack {
        void back(int position);
    }
}
