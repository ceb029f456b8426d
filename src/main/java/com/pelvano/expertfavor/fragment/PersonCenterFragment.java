/*
 * Shows the signed-in member's profile page (avatar, nickname, wallet balance, credit score,
 * follow count and trade) with a list of entries that each open another screen. Each onResume
 * reloads the member record for userId from the local database. When userId, sessionId and that
 * record are all present, it fills the header and starts two asynchronous requests whose handlers
 * store walletAndPop and professionInfo and update text views. onClick depends on that state:
 * checkLogin repeats the same three tests, and the expert gift entry reads professionInfo to
 * choose between a prompt dialog and a web page. newInstance shares one static instance, and
 * onDestroy clears it.
 */
package com.pelvano.expertfavor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.AttentionActivity;
import com.pelvano.expertfavor.activity.CallCenterActivity;
import com.pelvano.expertfavor.activity.CreditworthinessActivity;
import com.pelvano.expertfavor.activity.ExpertConsultActivity;
import com.pelvano.expertfavor.activity.FeedbackListActivity;
import com.pelvano.expertfavor.activity.InputExpertActivity;
import com.pelvano.expertfavor.activity.LoginActivity;
import com.pelvano.expertfavor.activity.MineAnswerActivity;
import com.pelvano.expertfavor.activity.MineInfoActivity;
import com.pelvano.expertfavor.activity.MinePackageActivity;
import com.pelvano.expertfavor.activity.MineRequirementActivity;
import com.pelvano.expertfavor.activity.RealNameAuthActivity;
import com.pelvano.expertfavor.activity.SettingActivity;
import com.pelvano.expertfavor.activity.UserConsultListActivity;
import com.pelvano.expertfavor.activity.UserGiftActivity;
import com.pelvano.expertfavor.activity.WebActivityWithJs;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.model.WalletAndPop;
import com.pelvano.expertfavor.response.ProfessionInfoResponse;
import com.pelvano.expertfavor.response.WalletAndPopResponse;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.expertfavor.views.CustomDialog;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.utils.ViewHolder;

/**
 * 个人中心页面Fragment
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * One shared fragment until it is destroyed with its host (onDestroy drops it), so fields such
     * as memberInfo and professionInfo carry over between uses until they are reassigned.
     */
    private static PersonCenterFragment instance;
    /**
     * Every layout here except userInfoLayout gets this fragment as its click listener in
     * onCreateView, and onClick tells them apart by view id.
     */
    private LinearLayout aboutUsLayout , userGiftLayout, feedBackLayout, creditLayout, expertGoodLayout,
            mineRequirementLayout, expertInfoLayout,  userInfoLayout,
            expertLayout, userLayout, layoutCallCenter, mineWalletLayout,
            realNameAuthLayout, layoutSetting, attentionLayout, mineAnswerLayout;
    private RelativeLayout headLayout;
    /**
     * These views are filled only on the signed-in branch of onResume, either directly or by the
     * request handlers, so they keep their last text while signed out.
     */
    private TextView userMoney, userName, creditScore, attentionNum, btnLogin, tradeName;
    private ImageView userLogo;
    /**
     * Written by the wallet request handler and not read anywhere else in this class.
     */
    private WalletAndPop walletAndPop;
    private MemberInfo memberInfo;
    /**
     * Built on the first tap by a non-expert and reused afterwards, so the dialog text and button
     * listeners are set only once.
     */
    private CustomDialog.Builder builder;
    /**
     * Stays null until the expert request succeeds, and keeps the last result across resumes
     * because the instance is shared.
     */
    private ProfessionInfo professionInfo;

    /**
     * Returns the same instance on every call until it is destroyed. Arguments are set only when it
     * is created, and the bundle stays empty, so callers cannot pass parameters through here.
     */
    public static PersonCenterFragment newInstance() {
        // The null check makes creation happen once per lifetime of the shared instance, and
        // onDestroy resets it.
        if (instance == null) {
            instance = new PersonCenterFragment();
            Bundle args = new Bundle();
            instance.setArguments(args);
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_person_conter, container, false);
        headLayout = ViewHolder.get(rootView, R.id.layout_head);
        mineWalletLayout = ViewHolder.get(rootView, R.id.layout_mine_wallet);
        attentionLayout = ViewHolder.get(rootView, R.id.layout_attention);
        feedBackLayout = ViewHolder.get(rootView, R.id.layout_feed_back);
        mineRequirementLayout = ViewHolder.get(rootView, R.id.layout_mine_requirement);
        layoutCallCenter = ViewHolder.get(rootView, R.id.layout_call_center);
        realNameAuthLayout = ViewHolder.get(rootView, R.id.layout_real_name_auth);
        userInfoLayout = ViewHolder.get(rootView, R.id.layout_user_info);
        expertInfoLayout = ViewHolder.get(rootView, R.id.layout_expert_info);
        creditLayout = ViewHolder.get(rootView, R.id.layout_credit);
        userLayout = ViewHolder.get(rootView, R.id.layout_user);
        expertLayout = ViewHolder.get(rootView, R.id.layout_expert);
        btnLogin = ViewHolder.get(rootView, R.id.tv_login);
        userMoney = ViewHolder.get(rootView, R.id.tv_money);
        userLogo = ViewHolder.get(rootView, R.id.iv_user_head);
        userName = ViewHolder.get(rootView, R.id.tv_user_name);
        creditScore = ViewHolder.get(rootView, R.id.tv_credit);
        attentionNum = ViewHolder.get(rootView, R.id.tv_attention_expert);
        tradeName = ViewHolder.get(rootView, R.id.tv_trade);
        mineAnswerLayout = ViewHolder.get(rootView, R.id.layout_mine_answer);
        layoutSetting = ViewHolder.get(rootView, R.id.layout_setting);
        expertGoodLayout = ViewHolder.get(rootView, R.id.layout_experts_goods);
        userGiftLayout = ViewHolder.get(rootView, R.id.layout_user_gift);
        aboutUsLayout = ViewHolder.get(rootView, R.id.layout_about_us);

        // Registration order does not matter, since all taps go through the single onClick switch.
        userGiftLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        realNameAuthLayout.setOnClickListener(this);
        expertGoodLayout.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        layoutCallCenter.setOnClickListener(this);
        mineWalletLayout.setOnClickListener(this);
        mineRequirementLayout.setOnClickListener(this);
        expertInfoLayout.setOnClickListener(this);
        feedBackLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        expertLayout.setOnClickListener(this);
        mineAnswerLayout.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so that a login or logout done in another screen is picked up when
        // the user returns, and checkLogin uses this same memberInfo.
        memberInfo = MineInfoDb.getInstance(getActivity().getApplicationContext()).getInfo(userId);
        // If any one of the three tests fails, the page shows the login button and the default
        // avatar, and no network request is made.
        if (userId == 0 ||
                TextUtils.isEmpty(sessionId) || memberInfo == null) {
            btnLogin.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.GONE);
            userLogo.setImageResource(R.drawable.icon_default_head);
        } else {
            btnLogin.setVisibility(View.GONE);
            userInfoLayout.setVisibility(View.VISIBLE);
            // Must run only on this branch, because updateView dereferences memberInfo, which the
            // condition above has shown to be non-null.
            updateView();
            // Both requests are sent on every resume, so the balance, credit, follow count and
            // trade are refreshed each time the page comes back into view.
            getWallet();
            getExpertInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the next newInstance call builds a fresh fragment instead
        // of returning a destroyed one.
        instance = null;
    }

    private void getExpertInfo() {
        // The handler runs on the thread of the Handler's looper, so it can set tradeName
        // directly.
        CollectionHelper.getInstance().getProfessionPeopleDao().
                myProfessionPeopleInfo(new CallBackHandler(getActivity()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Only what value 1 leads to an update here; any other value does nothing
                        // after the superclass handling.
                        switch (msg.what) {
                            case 1:
                                ProfessionInfoResponse response = (ProfessionInfoResponse) msg.obj;
                                professionInfo = response.result;
                                // Only an isProfession of 1 counts as an expert here; any other
                                // value, not just 0, shows the placeholder trade.
                                if(professionInfo.isProfession == 1){
                                    // Saves the expert's type id in preferences under the key
                                    // professionTypeId, but only for experts.
                                    PreferenceUtil.saveLongValue(getActivity(), "professionTypeId", professionInfo.professionTypeId);
                                    // This is a linear search over the global type list. If no
                                    // entry matches, for example because the list has not been
                                    // loaded, tradeName keeps whatever text it had before.
                                    for(ProfessionType professionType : EPApplication.professionTypeList){
                                        if(professionType.professionTypeId == professionInfo.professionTypeId){
                                            tradeName.setText("行业：" + professionType.professionTypeName);
                                            break;
                                        }
                                    }
                                }else{
                                    // Non-experts get a fixed placeholder, and no preference is
                                    // written for them.
                                    tradeName.setText("行业：暂无");
                                }
                                break;
                        }
                    }
                });
    }

    private void getWallet() {
        // Follows the same message pattern as getExpertInfo: only a value of 1 is handled, and the
        // response object arrives in msg.obj.
        CollectionHelper.getInstance().getMemberDao().walletAndOther(new CallBackHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        WalletAndPopResponse response = (WalletAndPopResponse) msg.obj;
                        // Kept in a field as well as shown, although the display only uses it
                        // right here.
                        walletAndPop = response.result;
                        userMoney.setText(walletAndPop.wallet + "");
                        // Appends the literal text .0 to the score's string form instead of
                        // formatting it as a number.
                        creditScore.setText(walletAndPop.creditScore + ".0");
                        attentionNum.setText(walletAndPop.followedQuantity + "");
                        break;
                }
            }
        });
    }

    private void updateView() {
        // Glide loads the image asynchronously and crops it to a circle. The default head drawable
        // is shown while loading and again if the load fails, so a missing image URL still leaves
        // an avatar.
        Glide.with(getActivity()).load(memberInfo.image).
                transform( new GlideCircleTransform(getContext())).placeholder(R.drawable.icon_default_head)
                .error(R.drawable.icon_default_head).into(userLogo);
        // Sets the nickname at the same moment as the image, from the memberInfo just read in
        // onResume.
        userName.setText(memberInfo.nick);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so while signed out every entry, the header included, opens
        // LoginActivity and nothing else.
        if (!checkLogin())
            return;
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_experts_goods:
                //专家礼包
                if (professionInfo == null) {
                    // The expert profile has not come back (yet); the tap does nothing.
                    break;
                }
                // Only 0 leads to the registration prompt; any other value, including 1, opens the
                // gift web page.
                if (professionInfo.isProfession == 0) {
                    // The builder is created lazily and kept; create() below makes a new dialog
                    // from it on every tap.
                    if (builder == null) {
                        builder = new CustomDialog.Builder(getActivity());
                        builder.setMessage("非专家用户无法领取，是否注册成为专家？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("去注册",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startActivity(new Intent(getActivity(), InputExpertActivity.class));
                                    }
                                });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                    // A new dialog is shown for each tap, and the positive button leads to the
                    // same expert input screen as the expert info entry.
                    builder.create().show();
                } else {
                    // The page is opened in WebActivityWithJs, with the address under webUrl and
                    // the title under webTitle, the same extras that the about-us entry uses.
                    intent = new Intent(getActivity(), WebActivityWithJs.class);
                    intent.putExtra("webUrl", "http://www.service.example/api/ProfessionPeople_giftPageage");
                    intent.putExtra("webTitle", "专家礼包");
                    startActivity(intent);
                }
                break;
            case R.id.layout_mine_requirement:
                //我的需求
                startActivity(new Intent(getActivity(), MineRequirementActivity.class));
                break;
            case R.id.layout_head:
                //个人信息
                intent = new Intent(getActivity(), MineInfoActivity.class);
                // Passes the record loaded in onResume. putExtra accepts it only because
                // MemberInfo is Serializable or Parcelable, so that type must keep one of those
                // interfaces.
                intent.putExtra("memberInfo", memberInfo);
                startActivity(intent);
                break;
            case R.id.layout_mine_wallet:
                //我的钱包
                startActivity(new Intent(getActivity(), MinePackageActivity.class));
                break;
            case R.id.layout_credit:
                //信誉度
                startActivity(new Intent(getActivity(), CreditworthinessActivity.class));
                break;
            case R.id.layout_attention:
                //我的关注
                startActivity(new Intent(getActivity(), AttentionActivity.class));
                break;
            case R.id.layout_user:
                //用户咨询
                startActivity(new Intent(getActivity(), UserConsultListActivity.class));
                break;
            case R.id.layout_user_gift:
                //用户礼包
                startActivity(new Intent(getActivity(), UserGiftActivity.class));
                break;
            case R.id.layout_mine_answer:
                //我的问答
                startActivity(new Intent(getActivity(), MineAnswerActivity.class));
                break;
            case R.id.layout_expert:
                //专家咨询
                startActivity(new Intent(getActivity(), ExpertConsultActivity.class));
                break;
            case R.id.layout_expert_info:
                //专家信息
                startActivity(new Intent(getActivity(), InputExpertActivity.class));
                break;
            case R.id.layout_real_name_auth:
                //实名认证
                startActivity(new Intent(getActivity(), RealNameAuthActivity.class));
                break;
            case R.id.layout_setting:
                //设置
                Intent intentSet = new Intent(getActivity(), SettingActivity.class);
                // Sends a mode value of 1 as an extra to SettingActivity.
                intentSet.putExtra("mode", 1);
                startActivity(intentSet);
                break;
            case R.id.layout_call_center:
                //呼叫中心
                startActivity(new Intent(getActivity(), CallCenterActivity.class));
                break;
            case R.id.layout_feed_back:
                //意见反馈
                startActivity(new Intent(getActivity(), FeedbackListActivity.class));
                break;
            case R.id.layout_about_us:
                //关于我们
                intent = new Intent(getActivity(), WebActivityWithJs.class);
                intent.putExtra("webUrl", "http://www.service.example/mobile/about_us.html");
                intent.putExtra("webTitle", "关于我们");
                startActivity(intent);
                break;
        }
    }

    private boolean checkLogin() {
        // Uses the same three conditions as onResume, so the login button and this guard always
        // agree for the values read at the last resume.
        if (userId == 0 ||
                TextUtils.isEmpty(sessionId) || memberInfo == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return false;
        }
        return true;
    }
}
