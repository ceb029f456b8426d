/*
 * Shows the user's saved withdrawal cards and lets them pick one to withdraw to, add a bank or
 * Alipay method, or delete a card in edit mode. The cards live in bankItems, which is handed to
 * the BankAdapter after every successful server reply. The list is emptied and fetched again on
 * each onResume, so a method added in AddWithdrawWayActivity appears on return. The right title
 * button toggles the adapter's delete tag between 0 and 1, and deleteBank removes a card on the
 * server before dropping it from the local list.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.BankAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.BankItem;
import com.pelvano.expertfavor.response.BankListResponse;
import com.pelvano.http.callback.CallBackHandler;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.ac_change_withdraw_way)
public class ChangeWithdrawWayActivity extends BasicActivity {

    @ViewInject(R.id.withdraw_way_list)
    ListView wayList;

    private BankAdapter adapter;
    /**
     * Owned here and passed whole to the adapter after each change; only the server callbacks
     * below add to it or remove from it.
     */
    private List<BankItem> bankItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("ChangeWithdrawWayActivity");
        setTitleText("选择银行卡");
        setRightText("编辑");
        adapter = new BankAdapter(this);
        wayList.setAdapter(adapter);
        wayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped card is put into the intent as an extra, so WithdrawActivity receives
                // the whole BankItem rather than just its id.
                BankItem bankItem = adapter.getItem(position);
                Intent intent = new Intent(context,WithdrawActivity.class);
                intent.putExtra("bankItem",bankItem);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first matters because the fetch appends with addAll; without it, each return to
        // this screen would list every card twice.
        bankItems.clear();
        getBankList();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRightClick(View v) {
        // Tag 0 is normal mode and 1 is edit mode; the label always names what the next tap will
        // do.
        if(adapter.getDeleteTag()==0){
            adapter.setDeleteTag(1);
            setRightText("取消");
        } else {
            setRightText("编辑");
            adapter.setDeleteTag(0);
        }
    }

    @OnClick({R.id.add_way_bank, R.id.add_way_alipay})
    void addWay(View v) {
        Intent intent = new Intent(context, AddWithdrawWayActivity.class);
        // Both add buttons open the same screen and are told apart only by the withdrawWay extra.
        switch (v.getId()) {
            case R.id.add_way_alipay:
                intent.putExtra("withdrawWay", "alipay");
                break;
            case R.id.add_way_bank:
                intent.putExtra("withdrawWay", "bank");
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    private void getBankList(){
        CollectionHelper.getInstance().getTranDao().myBankCards(new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        BankListResponse response = (BankListResponse)msg.obj;
                        bankItems.addAll(response.result);
                        adapter.setListData(bankItems);
                        break;
                    default:
                        break;
                }
            }
        });
    }
    public void deleteBank(final BankItem bankItem) {
        // The card leaves the local list only after the server reports success (what == 1);
        // List.remove drops the first element equal to bankItem.
        CollectionHelper.getInstance().getTranDao().removeBankCard(bankItem.id,new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        bankItems.remove(bankItem);
                        adapter.setListData(bankItems);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
