/*
 * Shows the signed-in member's profile and saves each edit to the server as soon as it is made.
 * getMineInfo fills the views and a set of working fields (sex, headImage, phoneNum, provinceId,
 * cityId, interest ids and text) from the server reply, and caches the reply in MineInfoDb. Edits
 * come from popup lists or from child activities started for a result. The popup callbacks or
 * onActivityResult update a view or working field and then call submit. submit sends nick and age
 * as read from their TextViews, plus the working fields, and copies them into memberInfo and both
 * local databases only after a successful reply. An avatar change runs through a permission check,
 * the image selector and an upload, then calls submit with the returned URL.
 */
package com.pelvano.expertfavor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.db.CityDb;
import com.pelvano.expertfavor.db.MineInfoDb;
import com.pelvano.expertfavor.db.ProvinceDb;
import com.pelvano.expertfavor.db.UserMemberDb;
import com.pelvano.expertfavor.model.MemberInfo;
import com.pelvano.expertfavor.response.MemberInfoResponse;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.expertfavor.views.CustomDialog;
import com.pelvano.expertfavor.windows.StringListPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.permission.PermissionsManager;
import com.pelvano.permission.PermissionsResultAction;
import com.pelvano.view.ImageSelectorActivity;
import com.pelvano.views.NetWorkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.activity_mine_info)
public class MineInfoActivity extends BasicActivity {
    /**
     * Last profile received from the server or reread from MineInfoDb; it stays null until
     * getMineInfo succeeds, and input and submit check it before doing anything.
     */
    private MemberInfo memberInfo;

    @ViewInject(R.id.tv_age)
    TextView age;
    @ViewInject(R.id.tv_user_name)
    TextView nick;
    @ViewInject(R.id.tv_city)
    TextView city;
    @ViewInject(R.id.tv_interest)
    TextView interest;
    @ViewInject(R.id.tv_bind_tel)
    TextView bindTel;
    @ViewInject(R.id.iv_user_head)
    NetWorkImageView userHead;
    @ViewInject(R.id.tv_sex)
    TextView sexText;
    @ViewInject(R.id.btn_rebind)
    TextView btnReBind;
    private CustomDialog.Builder builder;
    /**
     * Index into PGlobalConfig.sexs, taken from the profile or from the sex popup.
     */
    private int sex;
    /**
     * Avatar URL sent by submit; an upload replaces it with the URL the server returns.
     */
    private String headImage;
    /**
     * Bound phone number; when its length is 0, tapping the phone row opens BindPhoneActivity
     * directly.
     */
    private String phoneNum;
    /**
     * "#"-joined id list ("#1#2#") as returned by InterestedActivity; it is passed
     * back unchanged.
     */
    private String interestedProfessionTypeIds;
    /**
     * Display text for the interests row; submit does not send it, but a successful save copies it
     * into memberInfo.
     */
    private String interestedProfessionTypes;

    /**
     * Province names read from ProvinceDb; a popup index maps back to an id through getProvinceId.
     */
    private List<String> provinces = new ArrayList<>();
    /**
     * Cities of the province picked last; it is replaced on each province pick, and the nested
     * city popup indexes into it.
     */
    private List<String> cities = new ArrayList<>();
    /**
     * Working ids sent by submit; they stay 0 until the profile arrives.
     */
    private long provinceId = 0;
    private long cityId = 0;
    /**
     * TextView that receives the text from SetTextActivity (request 101), either nick or age.
     */
    private TextView selectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @OnClick handlers, so it must run before any view field
        // is used.
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("MineInfoActivity");
        setTitleText("个人信息");
        // Province names are read synchronously here, before the profile request is sent.
        provinces = ProvinceDb.getInstance(context).getProvinceNames();
        // Loads the profile asynchronously; the edit handlers read memberInfo, so they do nothing
        // until this reply has arrived.
        getMineInfo();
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

    private void getMineInfo() {
        // The handler acts only on msg.what 1 (a reply carrying a MemberInfoResponse); other codes
        // leave the views unchanged.
        CollectionHelper.getInstance().getMemberDao().myInfo(new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        MemberInfoResponse response = (MemberInfoResponse) msg.obj;
                        memberInfo = response.result;
                        age.setText("" + memberInfo.age);
                        nick.setText(memberInfo.nick);
                        // The city line is the province name, a tab, then the short city name,
                        // each looked up by its id turned into a string; the city picker rebuilds
                        // it in the same format.
                        city.setText(ProvinceDb.getInstance(context).getProvinceName("" + memberInfo.provinceId) + "\t" + CityDb.getInstance(context).getShortCityName("" + memberInfo.cityId));
                        interest.setText(memberInfo.interestedProfessionTypes);
                        bindTel.setText(memberInfo.phoneNum);
                        sex = memberInfo.sex;
                        // sex is used directly as an array index, so a sex of 1 shows
                        // PGlobalConfig.sexs[1].
                        sexText.setText(PGlobalConfig.sexs[sex]);

                        headImage = memberInfo.image;
                        phoneNum = memberInfo.phoneNum;
                        provinceId = memberInfo.provinceId;
                        cityId = memberInfo.cityId;
                        interestedProfessionTypeIds = memberInfo.interestedProfessionTypeIds;
                        interestedProfessionTypes = memberInfo.interestedProfessionTypes;

                        Glide.with(context).load(memberInfo.image).transform(new GlideCircleTransform(context)).error(R.drawable.icon_default_head).into(userHead);
                        // Caches the reply so that request 103 in onActivityResult can reload the
                        // profile from MineInfoDb.
                        MineInfoDb.getInstance(context).saveMemberInfo(memberInfo);
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's result to PermissionsManager, which then calls onGranted or onDenied
        // on the pending PermissionsResultAction.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @OnClick(R.id.iv_user_head)
    void clickHead(View v) {
        // Camera and storage permissions are requested together. Once they are granted, the
        // selector opens in single mode, and the picked path comes back through onActivityResult
        // under ImageSelectorActivity.REQUEST_IMAGE.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                ImageSelectorActivity.start(MineInfoActivity.this, 9, ImageSelectorActivity.MODE_SINGLE, true, true, false);
            }

            @Override
            public void onDenied(String permission) {
                // The message_denied format string receives the name of the denied permission.
                String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission);
                Toast.makeText(MineInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @OnClick(R.id.btn_rebind)
    void reBind(final View view) {
        // The builder is created once and reused, and each click creates and shows a new dialog
        // from it.
        if (builder == null) {
            builder = new CustomDialog.Builder(this);
            builder.setMessage("您确定要重新绑定手机吗？");
            builder.setTitle("提示");
            builder.setPositiveButton("确定",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Request 103: on RESULT_OK, onActivityResult rereads the profile from
                            // MineInfoDb instead of asking the server.
                            startActivityForResult(new Intent(context, BindPhoneActivity.class), 103);
                            dialog.dismiss();
                        }
                    });

            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        builder.create().show();
    }

    /**
     * One handler serves six rows, and the id of the clicked view chooses the editor.
     */
    @OnClick({R.id.layout_user_name, R.id.layout_bind_tel, R.id.layout_age
            , R.id.layout_sex, R.id.layout_city, R.id.layout_interest})
    void input(View view) {
        if (memberInfo == null) {
            return; // the profile has not loaded (yet)
        }
        switch (view.getId()) {
            case R.id.layout_user_name:
                selectView = nick;
                Intent intent = new Intent(context, SetTextActivity.class);
                intent.putExtra("EXTRA_HELP_TEXT", "好名字可以让你的朋友更容易记住你(1-20个字符)");
                intent.putExtra("EXTRA_TYPE", SetTextActivity.INPUT_TYPE_STRING);
                intent.putExtra("EXTRA_TEXT", memberInfo.nick);
                intent.putExtra("EXTRA_MAX_LENGHT", 20);
                startActivityForResult(intent, 101);
                break;
            case R.id.layout_bind_tel:
                // Only opens binding when no phone is bound; otherwise the row does nothing, and
                // rebinding goes through the btn_rebind dialog.
                if (phoneNum.length() <= 0) {
                    startActivityForResult(new Intent(context, BindPhoneActivity.class), 103);
                }
                break;
            case R.id.layout_age:
                // Age reuses request 101; selectView tells onActivityResult which TextView gets
                // the returned text.
                selectView = age;
                Intent ageIntent = new Intent(context, SetTextActivity.class);
                ageIntent.putExtra("EXTRA_HELP_TEXT", "真实年龄");
                ageIntent.putExtra("EXTRA_TYPE", SetTextActivity.INPUT_TYPE_DOUBLE);
                ageIntent.putExtra("EXTRA_TEXT", "" + memberInfo.age);
                startActivityForResult(ageIntent, 101);
                break;
            case R.id.layout_sex:
                // The popup is anchored at sexText, and a pick is saved at once through submit.
                new StringListPW(this, sexText, PGlobalConfig.sexs, new StringListPW.CallBack() {
                    @Override
                    public void back(int index) {
                        sex = index;
                        sexText.setText(PGlobalConfig.sexs[sex]);
                        submit();
                    }
                });
                break;
            case R.id.layout_city:
                // pick a province first, then a city of that province
                new StringListPW(this, view, provinces.toArray(new String[provinces.size()]), new StringListPW.CallBack() {
                    @Override
                    public void back(int index) {
                        // The province id is kept only once a city of it is picked in the nested
                        // list; dismissing that list leaves province and city as they were.
                        final long pickedProvinceId = Long.valueOf(ProvinceDb.getInstance(context).getProvinceId(provinces.get(index)));
                        // The city list is replaced before the nested popup opens, so the nested
                        // index refers to this province's cities.
                        cities = CityDb.getInstance(context).getCityNames(provinces.get(index));
                        new StringListPW(MineInfoActivity.this, userHead, cities.toArray(new String[cities.size()]), new StringListPW.CallBack() {
                            @Override
                            public void back(int index) {
                                provinceId = pickedProvinceId;
                                // For example, picking index 2 takes cities.get(2) and looks up
                                // its id in CityDb.
                                cityId = Long.valueOf(CityDb.getInstance(context).getCityId(cities.get(index)));
                                city.setText(ProvinceDb.getInstance(context).getProvinceName("" + provinceId) + "\t" + CityDb.getInstance(context).getShortCityName("" + cityId));
                                submit();
                            }
                        });
                    }
                });
                break;
            case R.id.layout_interest:
                Intent interestIntent = new Intent(context, InterestedActivity.class);
                // The current ids and text are passed in so InterestedActivity can show them; its
                // answer returns under request 102.
                interestIntent.putExtra("interestedProfessionTypeIds", memberInfo.interestedProfessionTypeIds);
                interestIntent.putExtra("interestedProfessionTypes", memberInfo.interestedProfessionTypes);
                startActivityForResult(interestIntent, 102);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the views and working fields keep their values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImageSelectorActivity.REQUEST_IMAGE: {
                    // Only the first path is used, since the selector was started in single mode.
                    ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
                    uploadFile = new File(images.get(0));
                    uploadImage();
                    break;
                }
                case 101: {
                    String result = data.getStringExtra("EXTRA_RESULT");
                    if (selectView == age && result.length() == 0) {
                        break; // an emptied age keeps the one saved
                    }
                    // The view is updated before submit, because submit reads nick and age from
                    // the views.
                    selectView.setText(result);
                    submit();
                    break;
                }
                case 102: {
                    // The returned strings replace the working fields; memberInfo itself changes
                    // only after submit succeeds.
                    interestedProfessionTypeIds = data.getStringExtra("interestedProfessionTypeIds");
                    interestedProfessionTypes = data.getStringExtra("interestedProfessionTypes");
                    interest.setText(interestedProfessionTypes);
                    submit();
                    break;
                }
                case 103:
                    // Reloads the cached profile by userId, so the phone label shows the number
                    // stored in MineInfoDb.
                    memberInfo = MineInfoDb.getInstance(context).getInfo(userId);
                    bindTel.setText(memberInfo.phoneNum);
                    break;
            }
        }
    }

    @Override
    protected void onRightClick(View view) {
        submit();
    }

    /**
     * Image chosen in the selector; onActivityResult sets it before calling uploadImage.
     */
    private File uploadFile=null;

    public void uploadImage() {
        // Without an existing file there is no upload and no progress indicator.
        if (uploadFile == null || !uploadFile.exists())
            return;

        showProgress();
        CollectionHelper.getInstance().getYmUploadDao().uploadImage(uploadFile, 1, 1, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what) {
                    case 1:
                        ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
                        // A null URL leaves headImage and the avatar unchanged and skips submit.
                        if (response.result != null) {
                            headImage = response.result;
                            Glide.with(context).load(response.result).transform(new GlideCircleTransform(context)).error(R.drawable.icon_default_head).into(userHead);
                            submit();
                        }
                        break;
                }
            }


        });
    }

    private void submit() {
        if (memberInfo == null) {
            return; // the profile has not loaded (yet)
        }
        showProgress();
        // Nick and age are read from their TextViews, and age is parsed with Integer.valueOf; all
        // the other values come from the working fields.
        CollectionHelper.getInstance().getMemberDao().modifyInfo(nick.getText().toString(), headImage, Integer.valueOf(age.getText().toString()), sex, provinceId, cityId, interestedProfessionTypeIds, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what) {
                    case 1:
                        // memberInfo is updated only on success, so after a failed save the views
                        // show edits that memberInfo and the databases lack.
                        memberInfo.nick = nick.getText().toString();
                        memberInfo.image = headImage;
                        memberInfo.sex = sex;
                        memberInfo.age = Integer.valueOf(age.getText().toString());
                        memberInfo.provinceId = provinceId;
                        memberInfo.cityId = cityId;
                        memberInfo.interestedProfessionTypeIds = interestedProfessionTypeIds;
                        memberInfo.interestedProfessionTypes = interestedProfessionTypes;

                        // Both local stores receive the same updated object.
                        MineInfoDb.getInstance(context).updateMemberInfo(memberInfo);
                        UserMemberDb.getInstance(context).saveMemberInfo(memberInfo);
                        break;
                }
            }
        });
    }
}
