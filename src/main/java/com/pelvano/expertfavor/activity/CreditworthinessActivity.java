/*
 * Shows the user's credit score as text and on a rating bar. onCreate injects the views, sets the
 * bar's maximum to 100 and asks the member DAO for wallet data. When the callback reports success
 * with what == 1, the score fills both views.
 */
package com.pelvano.expertfavor.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.WalletAndPop;
import com.pelvano.expertfavor.response.WalletAndPopResponse;
import com.pelvano.http.callback.CallBackHandler;

@ContentView(R.layout.activity_creditworthiness)
public class CreditworthinessActivity extends BasicActivity {

    @ViewInject(R.id.tv_credit)
    TextView credit;

    @ViewInject(R.id.rate_bar)
    RatingBar ratingBar;

    private WalletAndPop walletAndPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("CreditworthinessActivity");
        setTitleText("信誉度");

        // The maximum is set before the request so the score is read on a 0 to 100 scale; a score
        // of 80 gives progress 80 out of 100.
        ratingBar.setMax(100);
        getWallet();

    }

    @Override
    public void onResume() {
        // Umeng times the page between this onResume call and the matching onPause call, so both
        // must stay paired.
        super.onResume();
        //友盟统计时长代码
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计时长代码
        MobclickAgent.onPause(this);
    }

    private void getWallet() {
        CollectionHelper.getInstance().getMemberDao().walletAndOther(new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Only what == 1 is handled, and msg.obj must then be a WalletAndPopResponse;
                    // any other code leaves both views as they were.
                    case 1:
                        WalletAndPopResponse response = (WalletAndPopResponse) msg.obj;
                        walletAndPop = response.result;
                        // The text is the score followed by ".0", so a score that prints as 85
                        // shows "85.0". intValue() drops any fraction before the score is used as
                        // bar progress.
                        credit.setText(walletAndPop.creditScore + ".0");
                        ratingBar.setProgress(walletAndPop.creditScore.intValue());

                        break;
                    default:
                        break;
                }
            }
        });
    }

}
