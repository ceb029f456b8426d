/*
 * Fills one row per saved payout account with a logo, the account's name and its number behind a
 * label chosen by bankType.
 */
package com.pelvano.expertfavor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvano.activity.BaseActivity;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.application.YiMiApplication;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.model.BankItem;
import com.pelvano.utils.ViewHolder;

/**
 * 银行卡适配器
 */
public class MyBankAdapter extends BaseListAdapter<BankItem> {
    private Context context;

    public MyBankAdapter(Context context) {
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when there is no recycled row to rebind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank, null);
        }
        ImageView logo = ViewHolder.get(convertView, R.id.bank_logo);
        TextView name = ViewHolder.get(convertView, R.id.bank_name);
        TextView acount = ViewHolder.get(convertView, R.id.bank_acount);
        BankItem item = getItem(position);
        // On every bind the logo is resized to a square whose side is the same fixed fraction of
        // BaseActivity.W, cut down to whole pixels by the int cast.
        ViewGroup.LayoutParams para = logo.getLayoutParams();
        para.height = (int) (0.12962963f * BaseActivity.W);
        para.width = (int) (0.12962963f * BaseActivity.W);
        logo.setLayoutParams(para);
        // Loads the logo from item.bankLogo through the shared bitmapUtils on YiMiApplication.
        YiMiApplication.bitmapUtils.display(logo, item.bankLogo);
        name.setText(item.bankName);
        // bankType 1 gets the bank card label. Every other value, including 0, gets the second
        // label.
        if(item.bankType==1){
            acount.setText("银行卡号："+item.accountNo);
        }else{
            acount.setText("支付宝账号："+item.accountNo);
        }

        return convertView;
    }

}
