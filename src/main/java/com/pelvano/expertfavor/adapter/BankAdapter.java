/*
 * Lists the user's withdrawal accounts for ChangeWithdrawWayActivity and adds a delete mode that
 * reveals a delete icon on each row. The activity switches modes through setDeleteTag, which
 * rebinds every row. A tap on a row's icon hands that row's BankItem back to the activity's
 * deleteBank.
 */
package com.pelvano.expertfavor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.ChangeWithdrawWayActivity;
import com.pelvano.expertfavor.model.BankItem;
import com.pelvano.utils.ViewHolder;

public class BankAdapter extends BaseListAdapter<BankItem> {

    private ChangeWithdrawWayActivity context;
    // 删除标志位(0:非删除状态，1:删除状态)
    private int deleteTag = 0;
    public BankAdapter(ChangeWithdrawWayActivity context) {
        this.context = context;
    }

    public int getDeleteTag() {
        return deleteTag;
    }

    /**
     * Any value other than 1 hides the delete icons; notifying the list applies the change to
     * visible rows at once.
     */
    public void setDeleteTag(int deleteTag) {
        this.deleteTag = deleteTag;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank, null);
        }

        ImageView delete = ViewHolder.get(convertView, R.id.bank_delete);
        ImageView logo = ViewHolder.get(convertView, R.id.bank_logo);
        TextView name = ViewHolder.get(convertView, R.id.bank_name);
        TextView acount = ViewHolder.get(convertView, R.id.bank_acount);

        // Final so the delete listener captures the item bound to this row; binding a recycled row
        // installs a fresh listener with its new item.
        final BankItem item = getItem(position);
        if (deleteTag == 1) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.deleteBank(item);
                }
            });
        } else {
            // Hiding the icon is needed because a recycled row may still show it from delete mode.
            delete.setVisibility(View.GONE);
        }
        Glide.with(context).load(item.bankLogo)
                .centerCrop().dontAnimate()
                .into(logo);

        name.setText(item.bankName);

        // Type 1 shows the bank card label, and every other type shows the alternative account
        // label.
        if (item.bankType == 1) {
            acount.setText("银行卡号：" + item.accountNo);
        } else {
            acount.setText("支付宝账号：" + item.accountNo);
        }
        return convertView;
    }

}
