/*
 * Lets the user enter a service fee and its unit, then returns both to the caller when Save is
 * tapped.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.activity_set_money)
public class SetMoneyActivity extends BasicActivity {

    @ViewInject(R.id.et_money)
    EditText moneyText;
    @ViewInject(R.id.et_unit)
    EditText unitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("SetMoneyActivity");

        setTitleText("设置价格");
        setRightText("保存");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Checks the fee first and then the unit, so at most one toast appears, naming the first empty
     * field. Returns true only when both fields have text.
     */
    private boolean checkValues() {
        boolean result = false;
        if (TextUtils.isEmpty(moneyText.getText().toString())) {
            SCToastUtil.showToast(context, "请填写服务费");
        }else if (TextUtils.isEmpty(unitText.getText().toString())) {
            SCToastUtil.showToast(context, "请填写服务费的单位");

        } else
            result = true;
        return result;
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        if (checkValues()) {
            // Puts the raw strings under the "money" and "unit" extras of the launching intent and
            // returns that intent with RESULT_OK.
            Intent intent=getIntent();
            intent.putExtra("money",moneyText.getText().toString());
            intent.putExtra("unit",unitText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
