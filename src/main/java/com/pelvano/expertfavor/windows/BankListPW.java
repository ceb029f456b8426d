package com.pelvano.expertfavor.windows;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.SystemBankAdapter;
import com.pelvano.expertfavor.model.SystemBank;
import com.pelvano.utils.ViewHolder;

import java.util.List;

/**
 * 选择开户银行：点中的银行名写入 bankName（调用方再按名称找 bankId）
 */
public class BankListPW extends PopupWindow {

    public BankListPW(Activity activity, final TextView bankName, List<SystemBank> banks) {
        View contentView = View.inflate(activity, R.layout.pw_list, null);
        ListView listView = ViewHolder.get(contentView, R.id.lv_list);
        final SystemBankAdapter adapter = new SystemBankAdapter(activity);
        adapter.setListData(banks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bankName.setText(adapter.getItem(position).bankName);
                dismiss();
            }
        });
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        showAtLocation(bankName, Gravity.BOTTOM, 0, 0);
    }
}
