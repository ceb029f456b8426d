/*
 * A profile setup screen. It loads the cached MemberInfo for the inherited userId and fills the
 * labels from it. Nickname and age are edited through SetTextActivity, sex and city through popup
 * lists, and interests through InterestedActivity. The avatar is picked after the camera and
 * storage permissions are granted, then uploaded. Pending choices are held in fields (sex,
 * headImage, provinceId, cityId, interest ids), and submit posts them together with the label
 * texts. On success, submit copies them into memberInfo and both local databases. Skip and back
 * only close the screen.
 */
package com.pelvano.expertfavor.activity;

import android.Manifest;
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
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.expertfavor.windows.StringListPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.permission.PermissionsManager;
import com.pelvano.permission.PermissionsResultAction;
import com.pelvano.utils.PreferenceUtil;
import com.pelvano.view.ImageSelectorActivity;
import com.pelvano.views.NetWorkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.activity_first_set_info)
public class FirstSetInfoActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("FirstSetInfoActivity");
        setTitleText("个人信息");
        setRightText("跳过");

        memberInfo = MineInfoDb.getInstance(this).getInfo(userId);
        provinces = ProvinceDb.getInstance(context).getProvinceNames();
        // Zero from these reads means no id was saved, which triggers the name-based lookup below.
        provinceId = PreferenceUtil.readLongValue(context, "provinceId");
        cityId = PreferenceUtil.readLongValue(context, "cityId");

        if (cityId == 0) {
            String cityNameStr = PreferenceUtil.readStringValue(this, "cityName");
            String provinceNameStr = PreferenceUtil.readStringValue(this, "provinceName");
            String shortCityName = CityDb.getInstance(this).getShortName(cityNameStr);
            // A name the lookup does not find ("", e.g. no location yet) keeps the saved id.
            String cityIdStr = CityDb.getInstance(this).getCityId(shortCityName);
            String provinceIdStr = ProvinceDb.getInstance(this).getProvinceId(provinceNameStr);
            // If the lookup returns "", the value read from preferences (here 0) is kept.
            // Otherwise the string is parsed, so "12" becomes 12.
            cityId = cityIdStr.isEmpty() ? cityId : Long.valueOf(cityIdStr);
            provinceId = provinceIdStr.isEmpty() ? provinceId : Long.valueOf(provinceIdStr);
            city.setText(provinceNameStr + " " + shortCityName);
        } else {
            // With a saved city id, the label comes from the stored province name and short city
            // name instead of a lookup.
            city.setText(PreferenceUtil.readStringValue(context, "provinceName") + " " + PreferenceUtil.readStringValue(context, "shortCityName"));
        }

        // With no cached info, the labels keep their layout text and sex stays 0, while headImage,
        // phoneNum and the interest fields stay null.
        if (memberInfo != null) {
            // Concatenating with "" makes the int a String. TextView.setText(int) would treat the
            // number as a resource id.
            age.setText("" + memberInfo.age);
            nick.setText(memberInfo.nick);
            interest.setText(memberInfo.interestedProfessionTypes);
            bindTel.setText(memberInfo.phoneNum);
            sex = memberInfo.sex;
            headImage = memberInfo.image;
            phoneNum = memberInfo.phoneNum;
            interestedProfessionTypeIds = memberInfo.interestedProfessionTypeIds;
            interestedProfessionTypes = memberInfo.interestedProfessionTypes;
        }

    }

    @ViewInject(R.id.iv_user_head)
    NetWorkImageView userHead;

    @OnClick(R.id.clickHead)
    void clickHead(View v) {

        // The image selector opens only from onGranted, once both permissions are held.
        checkCameraPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the results lets PermissionsManager call the onGranted or onDenied action
        // that was registered in checkCameraPermission.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void checkCameraPermission() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The chosen image comes back through onActivityResult under
                        // ImageSelectorActivity.REQUEST_IMAGE.
                        ImageSelectorActivity.start(FirstSetInfoActivity.this, 9, ImageSelectorActivity.MODE_SINGLE, true, true, false);
                    }

                    @Override
                    public void onDenied(String permission) {
                        // The denied permission's name is filled into the message_denied format
                        // string.
                        String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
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

    private void upLocation() {
        // Posts the stored longitude and latitude strings. Both outcomes of the response are
        // ignored.
        CollectionHelper.getInstance().getManagerDao().upCoordinate(PreferenceUtil.readStringValue(context, "longitude"), PreferenceUtil.readStringValue(context, "latitude"),
                new CallBackHandler(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    @ViewInject(R.id.tv_user_name)
    TextView nick;
    @ViewInject(R.id.tv_sex)
    TextView sexText;
    @ViewInject(R.id.tv_city)
    TextView city;
    @ViewInject(R.id.tv_age)
    TextView age;
    @ViewInject(R.id.tv_bind_tel)
    TextView bindTel;
    @ViewInject(R.id.tv_interest)
    TextView interest;

    @Override
    public void onBackPressed() {
        goBackLogin();

    }

    private void goBackLogin() {
        // Back and the right-hand skip button both end here, closing the screen without submitting
        // anything.
        finish();
    }

    @Override
    protected void onRightClick(View v) {
        goBackLogin();
    }

    @OnClick({R.id.layout_user_name, R.id.layout_age, R.id.layout_city, R.id.layout_interest, R.id.layout_sex,
            R.id.layout_bind_tel})
    void input(View view) {

        switch (view.getId()) {

            case R.id.layout_user_name:
                // selectView records which label the request-101 result updates, since nickname
                // and age share that request code.
                selectView = nick;
                Intent intentName = new Intent(context, SetTextActivity.class);
                intentName.putExtra("EXTRA_HELP_TEXT", "好名字可以让你的朋友更容易记住你(1-20个字符)");
                // EXTRA_TYPE selects the editing mode in SetTextActivity: the string mode for the
                // nickname and the number mode for age here.
                intentName.putExtra("EXTRA_TYPE", SetTextActivity.INPUT_TYPE_STRING);
                intentName.putExtra("EXTRA_TEXT", memberInfo.nick);
                // Only the nickname sets a maximum length (20). Age is sent without one.
                intentName.putExtra("EXTRA_MAX_LENGHT", 20);
                startActivityForResult(intentName, 101);
                break;
            case R.id.layout_age:
                selectView = age;
                Intent intentAge = new Intent(context, SetTextActivity.class);
                intentAge.putExtra("EXTRA_HELP_TEXT", "真实年龄");
                intentAge.putExtra("EXTRA_TYPE", SetTextActivity.INPUT_TYPE_DOUBLE);
                intentAge.putExtra("EXTRA_TEXT", "" + memberInfo.age);
                startActivityForResult(intentAge, 101);
                break;
            case R.id.layout_sex:
                new StringListPW(this, sexText, PGlobalConfig.sexs,
                        new StringListPW.CallBack() {

                            @Override
                            public void back(int index) {
                                // The picked index is stored as the sex value, so the order of
                                // PGlobalConfig.sexs decides the number that submit posts.
                                sex = index;
                                sexText.setText(PGlobalConfig.sexs[sex]);

                            }
                        });
                break;
            case R.id.layout_city:
                // Two steps: choosing a province loads its cities and opens a second list.
                // provinceId and cityId change together when a city is chosen, so dismissing the
                // second list leaves both as they were.
                new StringListPW(this, view, provinces.toArray(new String[provinces.size()]), new StringListPW.CallBack() {
                    @Override
                    public void back(int index) {

                        // The province id is held in a final local until a city is picked, because
                        // the inner callback needs it.
                        final long pickedProvinceId = Long.valueOf(ProvinceDb.getInstance(context).getProvinceId(provinces.get(index)));
                        cities = CityDb.getInstance(context).getCityNames(provinces.get(index));
                        new StringListPW(FirstSetInfoActivity.this, userHead, cities.toArray(new String[cities.size()]), new StringListPW.CallBack() {

                            @Override
                            public void back(int index) {
                                provinceId = pickedProvinceId;
                                cityId = Long.valueOf(CityDb.getInstance(context).getCityId(cities.get(index)));
                                // The label is rebuilt from the saved ids and uses a tab
                                // separator, while onCreate uses a space.
                                city.setText(ProvinceDb.getInstance(context).getProvinceName(provinceId + "")
                                        + "\t" + CityDb.getInstance(context).getShortCityName(cityId + ""));
                            }
                        });
                    }
                });
                break;
            case R.id.layout_interest:
                Intent intentInterest = new Intent(context, InterestedActivity.class);
                // These extras pass the values stored in memberInfo, not the pending fields. Those
                // values change only when submit succeeds.
                intentInterest.putExtra("interestedProfessionTypeIds", memberInfo.interestedProfessionTypeIds);
                intentInterest.putExtra("interestedProfessionTypes", memberInfo.interestedProfessionTypes);
                startActivityForResult(intentInterest, 102);
                break;

        }

    }

    private String headImage;
    private TextView selectView;
    private String phoneNum;
    private int sex;
    private List<String> provinces = new ArrayList<String>();
    private List<String> cities = new ArrayList<String>();
    private long provinceId = 0; // 省份id
    private long cityId = 0; // 城市id
    private String interestedProfessionTypeIds; //感兴趣的ID
    private String interestedProfessionTypes; //感兴趣的类型
    private MemberInfo memberInfo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed result returns here before data is read.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {

            case ImageSelectorActivity.REQUEST_IMAGE:

                // Only the first path is used. The selector was started in single-selection mode.
                ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
                uploadFile = new File(images.get(0));
                uploadImage();
                break;
            case 101:
                String result = data.getStringExtra("EXTRA_RESULT");
                // For example, a cleared age returns "", which leaves the shown age alone. A
                // cleared nickname is still applied to the label.
                if (selectView == age && result.length() == 0) {
                    break; // an emptied age keeps the one shown
                }
                // Name and age edits only change the label. They are sent to the server later,
                // when submit reads the TextViews (after an interest choice or on save).
                selectView.setText(result);
                break;
            case 102:
                // Ids and names are kept apart. submit posts the ids, and the names are only shown
                // and cached.
                interestedProfessionTypeIds = data.getStringExtra("interestedProfessionTypeIds");
                interestedProfessionTypes = data.getStringExtra("interestedProfessionTypes");
                interest.setText(data.getStringExtra("interestedProfessionTypes"));
                // Choosing interests saves the profile, as save does; it posts every field as it
                // currently stands.
                submit();
                break;
        }

    }

    private File uploadFile = null;

    public void uploadImage() {
        // Nothing happens when no file was picked or the file no longer exists.
        if (uploadFile != null && uploadFile.exists()) {
            showProgress();
            CollectionHelper.getInstance().getYmUploadDao()
                    .uploadImage(uploadFile, 1, 1, new CallBackHandler(this) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            closeProgress();
                            switch (msg.what) {
                                case 1:
                                    ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
                                    // headImage changes only when the server returns a URL. The
                                    // new avatar is posted later, by submit, and is drawn as a
                                    // circle with the default head image on a load error.
                                    if (response.result != null) {
                                        headImage = response.result;
                                        Glide.with(context)
                                                .load(response.result)
                                                .transform(new GlideCircleTransform(context))
                                                .error(R.drawable.icon_default_head)
                                                .into(userHead);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    @OnClick(R.id.next)
    void save(View view) {
        // submit only starts the request, so the screen finishes without waiting for the server's
        // answer.
        submit();
        finish();
    }

    private void submit() {
        showProgress();
        // Age is parsed from the label text at call time, so whatever the age label shows is what
        // gets posted.
        CollectionHelper.getInstance().getMemberDao().
                modifyInfo(nick.getText().toString(), headImage,
                        Integer.valueOf(age.getText().toString()), sex,
                        provinceId, cityId, interestedProfessionTypeIds,
                        new CallBackHandler(this) {

                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                closeProgress();
                                switch (msg.what) {
                                    // On success the posted values are copied into memberInfo,
                                    // which is then saved to MineInfoDb and UserMemberDb. Any
                                    // other result leaves the cache unchanged, although the labels
                                    // keep the edits.
                                    case 1:
                                        memberInfo.nick = nick.getText().toString();
                                        memberInfo.image = headImage;
                                        memberInfo.sex = sex;
                                        // The age label is parsed again when the response arrives
                                        // rather than reusing the value that was posted.
                                        memberInfo.age = Integer.valueOf(age.getText().toString());
                                        memberInfo.provinceId = provinceId;
                                        memberInfo.cityId = cityId;
                                        memberInfo.interestedProfessionTypeIds = interestedProfessionTypeIds;
                                        memberInfo.interestedProfessionTypes = interestedProfessionTypes;
                                        MineInfoDb.getInstance(context).updateMemberInfo(
                                                memberInfo);
                                        UserMemberDb.getInstance(context).saveMemberInfo(memberInfo);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
    }
}
