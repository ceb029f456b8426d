/*
 * Lets the user bind a phone number in two steps: request an SMS code for the typed number, then
 * submit the number and code together. The TimeButton asks the server for a code only after the
 * number passes a format check, and it starts its countdown only when the server reports success.
 * The bind button stays disabled until both fields hold text. On a successful bind, the locally
 * stored member record gets the new number and the screen closes with RESULT_OK for its caller.
 */
package com.pelvano.expertfavor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.views.TimeButton;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BasicActivity {
    @ViewInject(R.id.et_tel)
    EditText phoneNum;
    @ViewInject(R.id.et_code)
    EditText registerCode;
    @ViewInject(R.id.phone_code)
    TimeButton phoneCode;
    @ViewInject(R.id.btn_bind)
    TextView btnBind;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart("BindPhoneActivity");
        ViewUtils.inject(this);
        setTitleText("绑定手机");
        phoneCode.onCreate(savedInstanceState);
        // The length is given as 3 * 60000 = 180000 milliseconds, a three-minute wait before
        // another code can be requested.
        phoneCode.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLength(3 * 60000);
        phoneCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty check runs first so an empty field gets its own message. The pattern
                // then requires exactly eleven digits starting with 1: 13912345678 passes, while
                // 1391234567 (ten digits) and 23912345678 fail.
                if(phoneNum.length()== 0){
                    SCToastUtil.showToast(context, "请填写手机号");
                }else if (!phoneNum.getText().toString().matches("^1\\d{10}$")) {
                    SCToastUtil.showToast(context, "手机号格式错误");
                }else{
                    getCode();
                }
            }
        });
        // Starts disabled; the two watchers below enable it once both fields hold text, and
        // neither one disables it again, so bind() still validates through checkValues().
        btnBind.setEnabled(false);
        phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are checked, not just the one that changed, so whichever field is
                // filled last is the one that enables the button.
                if(phoneNum.length() > 0&&registerCode.length() > 0){
                    btnBind.setEnabled(true);
                }
            }
        });
        registerCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(phoneNum.length() > 0&&registerCode.length() > 0){
                    btnBind.setEnabled(true);
                }
            }
        });
    }
    private void getCode() {
        // Only the number is sent, and the countdown starts in the callback rather than here, so a
        // failed request leaves the button clickable.
        CollectionHelper.getInstance().getLoginDao().banderCaptcha(phoneNum.getText().toString(), new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // what == 1 is the success case; any other value does nothing in this handler.
                    case 1:
                        SCToastUtil.showToast(context, "短信发送成功，请注意查看信息！");
                        phoneCode.initTimer();
                        // Dividing the millisecond time by 1000 shows whole seconds right away
                        // (180000 gives 180). Disabling the button blocks a second request while
                        // the task, scheduled with no delay and a 1000 ms period, counts down.
                        phoneCode.setText(phoneCode.time / 1000 +phoneCode.textafter);
                        phoneCode.setEnabled(false);
                        phoneCode.timer.schedule(phoneCode.timerTask, 0, 1000);
                        break;
                    default:
                        break;
                }
            }
        });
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

    @OnClick(R.id.ibClear)
    void clean(View view) {
        phoneNum.setText("");
    }

    @OnClick(R.id.btn_bind)
    void bind(View view) {
        if(checkValues()){
            bindPhone();
        }
    }
    private boolean checkValues() {
        boolean flag = false;
        // These are the same emptiness checks as the watchers, phone first and then code, so only
        // the first missing field is reported; the phone format is not checked again here.
        if (phoneNum.length() == 0) {
            SCToastUtil.showToast(context, "请填写手机号码");
        } else if (registerCode.length() == 0) {
            SCToastUtil.showToast(context, "请填写验证码");
        }else {
            flag = true;
        }
        return flag;
    }
    private void bindPhone() {
        // The number and code are sent as currently typed, so editing the number after requesting
        // a code sends the edited value.
        CollectionHelper.getInstance().getLoginDao().bindingPhone(phoneNum.getText().toString(), registerCode.getText().toString(), new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        SCToastUtil.showToast(context, "绑定成功");
                        // The local member record for the current userId is reloaded, its phone
                        // number replaced and written back, so readers of MineInfoDb see the bound
                        // number. setResult comes before finish so the caller's onActivityResult
                        // receives RESULT_OK.
                        MemberInfo memberInfo =MineInfoDb.getInstance(context).getInfo(userId);
                        memberInfo.phoneNum =phoneNum.getText().toString();
                        MineInfoDb.getInstance(context).updateMemberInfo(memberInfo);
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
