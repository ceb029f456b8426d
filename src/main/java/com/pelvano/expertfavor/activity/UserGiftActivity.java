/*
 * Fetches the user's registration invitation code once, on create, and shows the code with its
 * total, used and remaining invitation counts. A progress indicator covers the request and is
 * closed whatever the result.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.InvitationCode;
import com.pelvano.expertfavor.response.InvitationCodeResponse;
import com.pelvano.http.callback.CallBackHandler;

/**
 * 用户礼包：我的注册邀请码及其可用次数
 */
@ContentView(R.layout.activity_user_gift)
public class UserGiftActivity extends BasicActivity {

    @ViewInject(R.id.tv_invitation_code)
    TextView invitationCodeText;

    @ViewInject(R.id.tv_times)
    TextView timesText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("UserGiftActivity");
        setTitleText("用户礼包");
        getInvitationCode();
    }

    private void getInvitationCode() {
        showProgress();
        CollectionHelper.getInstance().getManagerDao().userRegisteredInvitationCode(new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                // Only code 1 carries an InvitationCodeResponse in obj; other codes are ignored,
                // so a failed request leaves the texts as the layout set them and is not retried.
                switch (msg.what) {
                    case 1:
                        InvitationCode code = ((InvitationCodeResponse) msg.obj).result;
                        invitationCodeText.setText(code.invitationCode);
                        // For example, total 5, used 2 and remaining 3 display as
                        // 可邀请5次，已邀请2次，剩余3次; the remaining count comes from the server and is not
                        // computed here.
                        timesText.setText("可邀请" + code.invitationTotalTimes + "次，已邀请" + code.invitationUsedTimes
                                + "次，剩余" + code.invitationSurplusTimes + "次");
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
}
