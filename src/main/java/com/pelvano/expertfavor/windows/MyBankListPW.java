package com.pelvano.expertfavor.windows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.MyBankAdapter;
import com.pelvano.expertfavor.model.BankItem;
import com.pelvano.utils.ViewHolder;

import java.util.List;

/**
 * 选择提现到的银行卡或支付宝账号，点中后回调并关闭
 */
public class MyBankListPW extends PopupWindow {

    public MyBankListPW(Context context, View anchor, List<BankItem> bankItems, final CallBack callBack) {
        View contentView = View.inflate(context, R.layout.pw_list, null);
        ListView listView = ViewHolder.get(contentView, R.id.lv_list);
        final MyBankAdapter adapter = new MyBankAdapter(context);
        adapter.setListData(bankItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callBack.back(adapter.getItem(position));
                dismiss();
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
        void back(BankItem item);
    }
}
