/*
 * Share popup that shows a grid of seven targets and, on a tap, hands the title, text, link and
 * image given to a constructor to the shared social controller in BaseActivity, then posts the
 * share. Either constructor stores the content and calls share, which sets up and immediately
 * shows the window, loads the app credentials by reflection and wires the grid and the cancel
 * button. Grid position 6 only copies the link to the clipboard. postShare reports the start and
 * outcome of a post with toasts.
 */
package com.pelvano.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.adapter.ShareAdapter;
import com.pelvano.config.GlobalConfig;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.utils.ViewHolder;
import com.yimilibrary.R;

/**
 * <p>
 * Description:分享 PopupWindow
 * <p>
 */
public class SharePW extends PopupWindow {

    /**
     * icons and names are parallel arrays handed to ShareAdapter; entry i is grid position i,
     * which the switch in share maps to a target, so adding, removing or reordering a target means
     * changing both arrays and the matching case together.
     */
    private int[] icons = new int[]{R.drawable.share_wx_ico,
            R.drawable.share_wxcircle_ico, R.drawable.share_qq_ico,
            R.drawable.share_qqzore_ico, R.drawable.share_tblog_ico,
            R.drawable.share_xblog_ico, R.drawable.share_copy_ico};
    private String[] names = new String[]{"微信", "微信朋友圈", "腾讯QQ", "QQ空间",
            "腾讯微博", "新浪微博", "复制链接"};
    /**
     * Set in share and read later by postShare and copy, after the popup itself may already be
     * dismissed.
     */
    private Activity context;

    /**
     * Content used by every target; targets 4 and 5 flatten title, text and link into one string
     * instead.
     */
    private UMImage umImage;
    private String sharedTitle;
    private String sharedContent;
    private String sharedUrl;

    /**
     * Created by reflection in share; if that fails it keeps its null value, and cases 0 to 3 read
     * their app ids and secrets from it.
     */
    private GlobalConfig globalConfig;

    /**
     * Builds the share image from a URL string; the popup is shown as part of construction.
     */
    public SharePW(Activity context, View parent, String imageUrl, String title, String content, String url) {
        this.umImage = new UMImage(context, imageUrl);
        this.sharedUrl = url;
        this.sharedTitle = title;
        this.sharedContent = content;
        share(context, parent);
    }

    /**
     * Takes an already built image; otherwise the same as the URL constructor.
     */
    public SharePW(Activity context, View parent, UMImage umImage, String title, String content, String url) {
        this.umImage = umImage;
        this.sharedUrl = url;
        this.sharedTitle = title;
        this.sharedContent = content;
        share(context, parent);
    }

    /**
     * Runs once per instance from a constructor, after the content fields are set, so the
     * listeners it installs read the values the constructor stored.
     */
    @SuppressWarnings("deprecation")
    private void share(final Activity context, View parent) {
        this.context = context;

        View view = View.inflate(context, R.layout.pws_share, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        // An empty background with focus and outside-touchable set lets an outside touch or the
        // back key close the window.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.RIGHT, 0, 0);
        update();

        // Touches that no child consumes reach this listener on the root view and dismiss the
        // window, so tapping outside the grid and buttons closes it; returning false leaves the
        // event unconsumed.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowing()) {
                    dismiss();
                    ll_popup.clearAnimation();
                }
                return false;
            }
        });

        try {
            // The class name comes from the global_config string resource, so the app picks the
            // GlobalConfig implementation by resource; the named class needs a public no-argument
            // constructor, and any failure, including a wrong name or a class that is not a
            // GlobalConfig, lands in the catch.
            globalConfig = (GlobalConfig) Class.forName(context.getResources().getString(R.string.global_config)).newInstance();
        } catch (Exception e) {
            SCToastUtil.showToast(context, "分享初始化错误");
        }

        final GridView shareGrid = ViewHolder.get(view, R.id.share_grid);
        ShareAdapter adapter = new ShareAdapter(context, icons, names);
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the target is handled, so it is gone whether sharing
                // succeeds, fails or only copies the link.
                dismiss();
                ll_popup.clearAnimation();
                switch (position) {
                    case 0:
                        // Each of cases 0 to 3 registers a fresh platform handler with credentials
                        // from globalConfig, builds its content object, sets it on the shared
                        // controller and posts.
                        UMWXHandler wxHandler = new UMWXHandler(context, globalConfig.WX_XIN_APP_ID(), globalConfig.WX_XIN_APP_SECRET());
                        wxHandler.addToSocialSDK();
                        WeiXinShareContent weixinContent = new WeiXinShareContent();
                        weixinContent.setShareContent(sharedContent);
                        weixinContent.setTitle(sharedTitle);
                        weixinContent.setTargetUrl(sharedUrl);
                        weixinContent.setShareImage(umImage);
                        BaseActivity.mController.setShareMedia(weixinContent);
                        postShare(SHARE_MEDIA.WEIXIN);
                        break;
                    case 1:
                        UMWXHandler wxCircleHandler = new UMWXHandler(context, globalConfig.WX_XIN_APP_ID(), globalConfig.WX_XIN_APP_SECRET());
                        // The same handler class serves WEIXIN and WEIXIN_CIRCLE; setToCircle
                        // switches this one to the circle target.
                        wxCircleHandler.setToCircle(true);
                        wxCircleHandler.addToSocialSDK();
                        CircleShareContent circleMedia = new CircleShareContent();
                        // Content and title both get title and text joined by a newline; title A
                        // and text B make both A, newline, B.
                        circleMedia.setShareContent(sharedTitle + "\n" + sharedContent);
                        circleMedia.setTitle(sharedTitle + "\n" + sharedContent);
                        circleMedia.setShareImage(umImage);
                        circleMedia.setTargetUrl(sharedUrl);
                        BaseActivity.mController
                                .setShareMedia(circleMedia);
                        postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case 2:
                        // 参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP Key.
                        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context, globalConfig.QQ_APP_ID(), globalConfig.QQ_APP_SECRET());
                        qqSsoHandler.addToSocialSDK();
                        // 分享内容
                        QQShareContent qqShareContent = new QQShareContent();
                        qqShareContent.setShareContent(sharedContent);
                        qqShareContent.setTitle(sharedTitle);
                        qqShareContent.setShareImage(umImage);
                        qqShareContent.setTargetUrl(sharedUrl);
                        BaseActivity.mController.setShareMedia(qqShareContent);
                        postShare(SHARE_MEDIA.QQ);
                        break;
                    case 3:
                        // 参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP Key.
                        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context, globalConfig.QQ_APP_ID(), globalConfig.QQ_APP_SECRET());
                        qZoneSsoHandler.addToSocialSDK();
                        QZoneShareContent qzone = new QZoneShareContent();
                        // 设置分享文字
                        qzone.setShareContent(sharedContent);
                        // 设置点击消息的跳转URL
                        qzone.setTargetUrl(sharedUrl);
                        // 设置分享内容的标题
                        qzone.setTitle(sharedTitle);
                        // 设置分享图片
                        qzone.setShareImage(umImage);
                        BaseActivity.mController.setShareMedia(qzone);
                        postShare(SHARE_MEDIA.QZONE);
                        break;
                    case 4:
                        // Cases 4 and 5 set an SSO handler on the controller's config instead of
                        // registering one, and send a single text plus the image.
                        BaseActivity.mController.getConfig().setSsoHandler(
                                new TencentWBSsoHandler());
                        // Example: title A, text B and link u give the text A, newline, B，u; the
                        // link rides inside the text since no target URL is set here.
                        BaseActivity.mController.setShareContent(sharedTitle + "\n" + sharedContent + "，" + sharedUrl);
                        // 设置分享图片
                        BaseActivity.mController.setShareMedia(umImage);
                        postShare(SHARE_MEDIA.TENCENT);
                        break;
                    case 5:
                        BaseActivity.mController.getConfig().setSsoHandler(
                                new SinaSsoHandler());
                        BaseActivity.mController.setShareContent(sharedTitle + "\n" + sharedContent + "，" + sharedUrl);
                        // 设置分享图片
                        BaseActivity.mController.setShareMedia(umImage);
                        postShare(SHARE_MEDIA.SINA);
                        break;
                    case 6:
                        // Copies only the link, not the title or text, and posts nothing.
                        copy(sharedUrl);
                        break;
                    default:
                        break;
                }
            }
        });
        ViewHolder.get(view, R.id.cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ll_popup.clearAnimation();
                // Cancel also clears the listeners on the controller's config; an item tap does
                // not.
                BaseActivity.mController.getConfig().cleanListeners();
            }
        });
    }

    /**
     * 发送分享
     */
    private void postShare(SHARE_MEDIA media) {
        // 发送分享
        BaseActivity.mController.postShare(context, media,
                new SocializeListeners.SnsPostListener() {
                    @Override
                    public void onStart() {
                        SCToastUtil.showToast(context, "开始分享.");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode,
                                           SocializeEntity entity) {
                        // A code of 200 counts as success; every other code is a failure, with
                        // -101 adding a note that authorisation is missing and any other just a
                        // period, so -101 shows 分享失败 ,没有授权.
                        if (eCode == 200) {
                            SCToastUtil.showToast(context, "分享成功.");
                        } else {
                            String eMsg = ".";
                            if (eCode == -101) {
                                eMsg = ",没有授权.";
                            }
                            SCToastUtil.showToast(context, "分享失败 " + eMsg);
                        }
                    }
                });
    }

    /**
     * 复制字符到剪切板
     */
    @SuppressWarnings("deprecation")
    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard service is an android.content.ClipboardManager, which extends this older
        // text class, so the cast holds; the link is trimmed of outer whitespace before it is
        // stored.
        cmb.setText(content.trim());
        SCToastUtil.showToast(context, "复制成功.");
    }

}
