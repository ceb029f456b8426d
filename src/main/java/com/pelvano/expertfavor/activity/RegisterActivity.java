/*
 * First step of phone registration. It takes a mobile number and checks it against the agreement
 * tick, then asks the server for a registration verification code. When the request succeeds, it
 * opens SetPassWordActivity with the number and closes itself. The Next button is enabled only
 * while the number field is non-empty. The agreement "checkbox" is a TextView whose selected state
 * serves as the tick, and it starts ticked.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BasicActivity{

    @ViewInject(R.id.et_tel)
    EditText telEditText;



    @ViewInject(R.id.checkbox)
    TextView check;
    @ViewInject(R.id.btn_next)
    TextView btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("RegisterActivity");
        setTitleText("手机注册");
        // Kept in the imm field so cleanClick can bring up the keyboard; it is null until this
        // line runs.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Only afterTextChanged does work: it enables Next for any non-empty text and disables it
        // when the field is emptied.
        telEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Before the first edit, the button keeps the enabled state from the layout.
                if (s.length() > 0) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
            }
        });
        // The agreement starts ticked, so the tick check in next passes unless the user taps it
        // off.
        check.setSelected(true);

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
    private InputMethodManager imm;

    /**
     * Empties the field, which through the watcher also disables Next, then refocuses it and
     * forces the soft keyboard open.
     */
    @OnClick(R.id.btn_clean)
    void cleanClick(View v) {
        telEditText.setText("");
        telEditText.requestFocus();
        imm.showSoftInput(telEditText, InputMethodManager.SHOW_FORCED);
    }

    @OnClick(R.id.btn_next)
    void next(View v) {

        // Checks run in order: empty, then format, then agreement. The pattern accepts exactly 11
        // digits starting with 1, so "13912345678" passes while a 10-digit number or one with a
        // "+86" prefix gets the format toast.
        if( telEditText.getText().toString().length()==0){
            SCToastUtil.showToast(context, "请填写手机号");
        }
        else if(!telEditText.getText().toString().matches("^1\\d{10}$")){
            SCToastUtil.showToast(context,"手机号格式错误");
        }else {
            // The selected state of the tick view stands for acceptance of the agreement.
            if(!check.isSelected()){
                SCToastUtil.showToast(this, "请阅读《专家帮忙用户注册协议》");
            }else {
                getCode();//获取验证码
            }
        }
    }

    @OnClick(R.id.checkbox)
    void check(View v) {
        // Each tap flips the tick state.
        check.setSelected(!check.isSelected());
    }

    @OnClick(R.id.login_back)
    void backLogin(View v)
    {
        // Opens the login screen and finishes this one, so Back from login does not return here.
        startActivity(new Intent(context, LoginActivity.class));
        finish();
    }

    /**
     * A progress indicator is shown until any reply arrives. Only a reply with what == 1 moves on;
     * any other outcome leaves the user on this screen.
     */
    private void getCode() {
        showProgress();
        CollectionHelper.getInstance().getLoginDao().registCaptcha(
                telEditText.getText().toString(),  new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        closeProgress();
                        switch (msg.what) {
                            case 1:
                                SCToastUtil.showToast(context, "短信发送成功，请注意查看信息！");
                                Intent intent = new Intent(context, SetPassWordActivity.class);
                                // The number is read from the field again at reply time and passed
                                // as "EXTRA_TEL" to the password step.
                                intent.putExtra("EXTRA_TEL",telEditText.getText().toString());

                                startActivity(intent);
                                // Finishing here means Back from the password step does not return
                                // to number entry.
                                finish();
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    @OnClick(R.id.xieyi)
    void xieyi(View v)
    {
        // Opens the registration agreement page in WebActivity, passing the title and the page
        // address as extras.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title","专家帮忙注册协议");
        intent.putExtra("EXTRA_URL", "http://www.app-host.example/reg_protocol.html");
        startActivity(intent);
    }

}
