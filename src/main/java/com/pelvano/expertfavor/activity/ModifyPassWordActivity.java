/*
 * Lets the user change a password. The commit button runs checkInput over the three fields and, if
 * every check passes, modifyPass sends the old and new values through the member DAO. A progress
 * dialog spans the request, and a success reply shows a toast and closes the screen.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.ac_modify_password_layout)
public class ModifyPassWordActivity extends BasicActivity {
    @ViewInject(R.id.et_old_pass)
    EditText oldPass;
    @ViewInject(R.id.et_new_pass)
    EditText newPass;
    @ViewInject(R.id.et_pass_again)
    EditText againPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with onPageEnd in onDestroy.
        MobclickAgent.onPageStart("ModifyPassWordActivity");
        ViewUtils.inject(this);
        setTitleText("修改密码");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onPageEnd("ModifyPassWordActivity");
    }

    @OnClick(R.id.btn_commit)
    void commit(View v) {
        if (checkInput()) {
            modifyPass();
        }

    }

    void modifyPass() {
        // The dialog is closed on every reply before msg.what is checked; only 1 shows the success
        // toast and finishes.
        startProgress(this);
        // The confirmation field is not sent, because checkInput has already required it to equal
        // the new password.
        CollectionHelper.getInstance().getMemberDao().modifyPass(oldPass.getText().toString(),
                newPass.getText().toString(), new CallBackHandler(this) {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        BaseActivity.cancleProgress();
                        switch (msg.what) {
                            case 1:
                                SCToastUtil.showToast(ModifyPassWordActivity.this, "修改成功");
                                finish();
                                break;

                        }
                    }
                });
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears: empty fields
     * first, then the match, then length.
     */
    public boolean checkInput() {
        boolean pass = true;
        if (TextUtils.isEmpty(oldPass.getText().toString())) {
            SCToastUtil.showToast(this, "请填写旧密码");
            pass = false;
        } else if (TextUtils.isEmpty(newPass.getText().toString())) {
            SCToastUtil.showToast(this, "请填写新密码");
            pass = false;
        } else if (TextUtils.isEmpty(againPass.getText().toString())) {
            SCToastUtil.showToast(this, "请确认新密码");
            pass = false;
        } else if (!againPass.getText().toString().equals(newPass.getText().toString())) {
            SCToastUtil.showToast(this, "密码填写不一致");
            pass = false;
        } else if (oldPass.getText().toString().length() < 6 || newPass.getText().toString().length() < 6 || againPass.getText().toString().length() < 6) {
            SCToastUtil.showToast(this, "密码长度至少6位");
            pass = false;
        }

        return pass;
    }
}
