/*
 * Shows the signed-in member's real-name verification status and lets them submit a real name.
 * onCreate loads the member from MineInfoDb by userId, shows the phone number, then asks the
 * member DAO for the verify status. The reply goes to updateView, which sets the status text and
 * puts a submit label on the right only when there is no record or the record was rejected. A
 * submit press runs checkValue, which needs a name and a bound phone, then sends the name. The
 * name and phone are edited in child activities started for a result, and selectTextView records
 * which TextView the returned value fills.
 */
package com.pelvano.expertfavor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.pelvano.expertfavor.model.RealNameAuthInfo;
import com.pelvano.expertfavor.response.RealNameVerifyStatusResponse;
import com.pelvano.expertfavor.views.CustomDialog;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.activity_real_name_auth)
public class RealNameAuthActivity extends BasicActivity{
    @ViewInject(R.id.tv_real_name)
    TextView mName;
    @ViewInject(R.id.tv_tel_num)
    TextView telNum;
    @ViewInject(R.id.tv_status)
    TextView mStatus;
    @ViewInject(R.id.layout_real_info)
    LinearLayout realInfoLayout;
    /**
     * Stays null until a status reply with what == 1 arrives; null makes updateView show the
     * fill-in prompt and offer submit.
     */
    private RealNameAuthInfo authInfo;
    /**
     * Set just before a child activity is started, so onActivityResult writes the returned value
     * into the view that launched it.
     */
    private TextView selectTextView;
    private MemberInfo memberInfo;
    /**
     * Built on the first failed phone check and kept, so later failures show a dialog with the
     * same listeners without rebuilding it.
     */
    private CustomDialog.Builder builder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("RealNameAuthActivity");
        setTitleText("实名认证");
        // Read once here; checkValue tests its phoneNum, and it is read again when a phone-binding
        // result (103) comes back.
        memberInfo = MineInfoDb.getInstance(this).getInfo(userId);
        telNum.setText(memberInfo.phoneNum);
        getAuthInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 界面暂停
     */

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    private void getAuthInfo(){
        showProgress();
        CollectionHelper.getInstance().getMemberDao().simpleRealNameVerifyStatus(new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {

                // Runs before the switch so the spinner stops for every reply code, not only for
                // success.
                closeProgress();
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        RealNameVerifyStatusResponse response = (RealNameVerifyStatusResponse) msg.obj;
                        authInfo = response.result;
                        break;
                }
                // Called whatever the reply code, so on failure it renders authInfo as it stood,
                // which is null on first load and gives the fill-in prompt.
                updateView(authInfo);
            }
        });
    }
    public void updateView(RealNameAuthInfo info){
        // A null record means the member has not submitted yet, so the else branch offers submit.
        if(info!=null){
            mName.setText(info.realName);
            switch (info.isChecked){//0为审核中，1已通过实名认证，2未通过审核
                case 0:
                    mStatus.setText("身份信息正在审核中...");
                    break;
                case 1:
                    mStatus.setText("实名认证已经通过");
                    break;
                // A rejection shows info.mark in brackets and offers submit again.
                case 2:
                    mStatus.setText("实名认证未通过("+info.mark+")");
                    setRightText("提交");
                    break;
            }
        }else{
            mStatus.setText("请填写实名认证信息...");
            setRightText("提交");
        }
    }

    /**
     * The progress spinner starts only when the checks pass, and realNameAuthRequest's callback
     * closes it.
     */
    protected void onRightClick(View view){
        if(checkValue()){
            showProgress();
            realNameAuthRequest();
        }
    }
    /**
     * Stops at the first failing check, and the name is checked before the phone, so with both
     * missing only the name toast appears and no dialog.
     */
    public boolean checkValue(){
        boolean isCheck=true;
        if(TextUtils.isEmpty(mName.getText().toString())){
            isCheck=false;
            SCToastUtil.showToast(context,"请填写真实姓名");
        }else if(TextUtils.isEmpty(memberInfo.phoneNum)){
            isCheck=false;
            if(builder == null){
                builder = new CustomDialog.Builder(this);
                builder.setMessage("您需要先绑定手机才能实名认证");
                builder.setTitle("提示");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Request code 103 routes the result to the branch in onActivityResult
                        // that reloads the member and shows the new number in telNum.
                        startActivityForResult(new Intent(context, BindPhoneActivity.class), 103);
                        selectTextView=telNum;
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            builder.create().show();
        }
        return isCheck;
    }



    private void realNameAuthRequest(){
        // Sends the text shown in mName, which holds whatever SetTextActivity last returned.
        CollectionHelper.getInstance().getMemberDao().simpleUpRealNameInfo(mName.getText().toString(), new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                // Only success shows a toast and closes the screen; other codes leave it open for
                // another try.
                switch (msg.what){
                    case 1:
                        SCToastUtil.showToast(context,"提交成功");
                        finish();
                        break;
                }
            }
        });
    }


    @OnClick({R.id.layout_real_name, R.id.layout_identity_id})
    void setText(View v){
        switch(v.getId()){
            case R.id.layout_real_name:
                Intent intent = new Intent(context, SetTextActivity.class);
                selectTextView = mName;
                // The current name goes in EXTRA_TEXT, and request code 101 brings the answer back
                // into mName through selectTextView.
                intent.putExtra("EXTRA_HELP_TEXT","专家收益只能提现到该名字的账户下，请准确填写，填写之后无法更改。");
                intent.putExtra("EXTRA_TEXT", mName.getText().toString());
                intent.putExtra("EXTRA_TYPE", SetTextActivity.INPUT_TYPE_STRING);
                startActivityForResult(intent, 101);
                break;
            case R.id.layout_identity_id:
                // This row only acts when no phone is bound; with a number present a tap does
                // nothing.
                if(TextUtils.isEmpty(memberInfo.phoneNum)){
                    startActivityForResult(new Intent(context, BindPhoneActivity.class),103);
                    selectTextView=telNum;
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the views keep their old text.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case 101:
                    selectTextView.setText(data.getStringExtra("EXTRA_RESULT"));
                    break;
                case 103:
                    // The new number is read back from MineInfoDb rather than from data.
                    memberInfo = MineInfoDb.getInstance(context).getInfo(userId);
                    selectTextView.setText(memberInfo.phoneNum);
                    break;
            }
        }
    }
}
