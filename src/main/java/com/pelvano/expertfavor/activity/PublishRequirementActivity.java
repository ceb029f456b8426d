/*
 * Builds a requirement from a title, content, profession type, duration, anonymity flag and up to
 * three images, then publishes it free here or hands the raw form to SubmitOrderActivity for a
 * paid publish. A free publish with images runs a chain: uploadImageList walks resultImage by
 * uploadIndex, uploadImage sends one local file and its reply calls uploadImageList again, and the
 * URLs gathered in uploadUrl are joined by publishRequirement. Profession types are fetched
 * asynchronously when the screen is created and feed the type picker. A Question passed in the
 * intent pre-fills the form and its images. Both publish paths finish with RESULT_OK on success.
 */
package com.pelvano.expertfavor.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.MainAdapter;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.ProfessionTypeListResponse;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.expertfavor.windows.StringListPW;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.permission.PermissionsManager;
import com.pelvano.permission.PermissionsResultAction;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ContentView(R.layout.activity_publish_requirement)
public class PublishRequirementActivity extends BasicActivity {
    @ViewInject(R.id.tv_requirement_type)
    TextView typeTextView;
    @ViewInject(R.id.tv_requirement_money)
    TextView moneyTextView;
    @ViewInject(R.id.tv_end_time)
    TextView endTime;
    @ViewInject(R.id.et_title)
    EditText title;
    @ViewInject(R.id.et_content)
    EditText content;
    @ViewInject(R.id.btn_anonymity)
    ToggleButton btnAnonymity;
    @ViewInject(R.id.gv_images)
    GridView imagesGridView;

    /**
     * Optional; when the intent carries a "question" extra, init copies its title, content, type
     * and images into the form.
     */
    private Question question;
    /**
     * The view that receives SetTextActivity's result under request code 101; only moneyTextView
     * is ever assigned to it.
     */
    private TextView selectTextView;
    /**
     * Set by the type picker or by init's id match, and its id is sent by both publish paths.
     */
    private ProfessionType selectProfessionType;
    private List<ProfessionType> professionTypeList;
    /**
     * Built in the same order as professionTypeList, so a picker position indexes both arrays.
     */
    private String[] typeStrs;
    /**
     * Holds local file paths, or for pre-filled images strings containing "http"; the grid shows
     * these entries and allows at most three.
     */
    private ArrayList<String> resultImage = new ArrayList<>();
    private MainAdapter mainAdapter;
    /**
     * Picker labels; publishRequirement strips "天" to get the day count, so "15天" is sent as 15.
     */
    private String[] dates = {"1天", "3天", "5天", "7天", "10天", "15天", "30天"};
    private File uploadFile = null;
    /**
     * Index of the next resultImage entry the upload chain handles; uploadUrl collects the remote
     * URLs in the same order.
     */
    private int uploadIndex = 0;
    private List<String> uploadUrl = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("PublishRequirementActivity");
        setTitleText("发布需求");
        question = (Question) getIntent().getSerializableExtra("question");
        // The request starts before init and its reply arrives later on the handler, so the type
        // picker may not be ready when the form first shows.
        getProfessionType();
        init();
    }

    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void init() {
        if (question != null) {
            title.setText(question.questionTitle);
            content.setText(question.questionContent);
            // The match uses the list held by EPApplication, not the one fetched here; if no id
            // matches, the type stays empty and checkValues will ask for it.
            for (ProfessionType p : EPApplication.professionTypeList) {
                if (p.professionTypeId == question.professionTypeId) {
                    selectProfessionType = p;
                    typeTextView.setText(selectProfessionType.professionTypeName);
                    break;
                }
            }

            mainAdapter = new MainAdapter(context, R.layout.i_main, resultImage);
            mainAdapter.setMAX_SIZE(3);
            imagesGridView.setAdapter(mainAdapter);
            // The image string is split only when questionImageSize is positive, so "a,b" gives
            // two entries and a size of zero gives none.
            String[] images = question.questionImageSize > 0 ? question.questionImages.split(",") : new String[0];
            for (String s : images) {
                resultImage.add(s);
            }
            mainAdapter.setData(resultImage);
            imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only a tap on the position just past the last image opens the picker; taps
                    // on existing images do nothing here.
                    if (position == resultImage.size()) {
                        checkCameraPermission();
                    }
                }
            });
        } else {
            mainAdapter = new MainAdapter(context, R.layout.i_main, resultImage);
            mainAdapter.setMAX_SIZE(3);
            imagesGridView.setAdapter(mainAdapter);
            imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == resultImage.size()) {
                        checkCameraPermission();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result so PermissionsManager can run the pending action's onGranted or
        // onDenied.
        PermissionsManager.getInstance()
                .notifyPermissionsChange(permissions, grantResults);
    }

    private void checkCameraPermission(){
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The picker is offered only the free slots, so with one image already
                        // chosen 3 - 1 = 2 more can be picked.
                        ImageSelectorActivity.start(PublishRequirementActivity.this, 3 - resultImage.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
                    }

                    @Override
                    public void onDenied(String permission) {
                        // The denied permission's name is formatted into the message_denied
                        // string.
                        String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    @OnClick(R.id.btn_free_publish)
    void freePublish(View view) {
        if (checkValues()) {
            showProgress();
            // With no images the requirement is published at once and uploadUrl stays empty, so
            // publishRequirement sends an empty image string.
            if(resultImage.size()>0){
                uploadImageList();
            }else{
                publishRequirement();
            }
        }
    }

    @OnClick(R.id.btn_pay_publish)
    void payPublish(View view) {
        if (checkValues()) {
            // Nothing is uploaded on this path; the raw text, image paths and type id go to
            // SubmitOrderActivity, whose RESULT_OK comes back under request code 20002.
            Intent intent = new Intent(context, SubmitOrderActivity.class);
            intent.putExtra("title", title.getText().toString());
            intent.putExtra("content",content.getText().toString());
            intent.putExtra("endTime",endTime.getText().toString());
            // Anonymity is sent as 1 when checked and 0 otherwise, the same encoding
            // publishRequirement uses.
            intent.putExtra("isAnonymous",btnAnonymity.isChecked()?1:0);
            intent.putExtra("professionTypeId",selectProfessionType.professionTypeId);
            intent.putStringArrayListExtra("resultImage",resultImage);
            startActivityForResult(intent,20002);
        }
    }


    @OnClick({R.id.layout_requirement_type, R.id.layout_requirement_money, R.id.layout_end_time})
    void inputInfo(View view) {
        switch (view.getId()) {
            case R.id.layout_requirement_type:
                // Until the profession type reply arrives typeStrs is null and the tap is ignored.
                if (typeStrs == null)
                    break;
                new StringListPW(this, view, typeStrs, new StringListPW.CallBack() {
                    @Override public void back(int position) {
                        // The position indexes professionTypeList directly because typeStrs was
                        // built in the same order.
                        selectProfessionType = professionTypeList.get(position);
                        typeTextView.setText(selectProfessionType.professionTypeName);
                    }
                });
                break;
            case R.id.layout_requirement_money:
                // The target is remembered before leaving, so onActivityResult for code 101 knows
                // which view gets EXTRA_RESULT.
                selectTextView = moneyTextView;
                Intent intent = new Intent(context,SetTextActivity.class);
                intent.putExtra("EXTRA_HELP_TEXT","设置的悬赏金额越高关注的人越多哦");
                intent.putExtra("EXTRA_TEXT",moneyTextView.getText().toString());
                intent.putExtra("EXTRA_TYPE", SetTextActivity.INPUT_TYPE_DOUBLE);
                startActivityForResult(intent,101);
                break;
            case R.id.layout_end_time:
                new StringListPW(this, view, dates, new StringListPW.CallBack() {
                    @Override public void back(int position) {
                        endTime.setText(dates[position]);
                    }
                });
                break;
        }
    }

    private void getProfessionType() {
        CollectionHelper.getInstance().getProfessionDao()
                .professionTypeHome(new CallBackHandler(context) {
                    @Override public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                ProfessionTypeListResponse response =
                                        (ProfessionTypeListResponse) msg.obj;
                                // Both arrays are rebuilt from the reply, replacing anything held
                                // before.
                                professionTypeList = response.result;
                                // typeStrs is filled only after this reply arrives, so the type
                                // picker does not open until then.
                                typeStrs = new String[professionTypeList.size()];
                                for (int i = 0; i < professionTypeList.size(); i++) {
                                    typeStrs[i] = professionTypeList.get(i).professionTypeName;
                                }
                                break;
                        }
                    }
                });
    }

    private void publishRequirement() {
        // URLs are joined with a trailing comma that is then cut off: ["u1","u2"] gives "u1,u2,"
        // and then "u1,u2"; with no URLs the string stays "".
        String images="";
        for (String url:uploadUrl) {
            images+=url+",";
        }
        if(images.length()>1){
            images=images.substring(0,images.length()-1);
        }
        // The free publish always sends a reward of 0.00, whatever moneyTextView shows.
        CollectionHelper.getInstance().getProfessionDao()
                .publishQuestion(title.getText().toString(), content.getText().toString(),
                        images, selectProfessionType.professionTypeId,
                        0.00,
                        Integer.valueOf(
                                endTime.getText().toString().replace("天", "")),
                        btnAnonymity.isChecked()?1:0,
                        new CallBackHandler(context) {
                            @Override public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The dialog closes on any reply, but only what == 1 sets
                                // RESULT_OK and finishes.
                                closeProgress();
                                switch (msg.what) {
                                    case 1:
                                        setResult(RESULT_OK);
                                        finish();
                                        break;
                                }
                            }
                        });
    }

    /**
     * Handles resultImage[uploadIndex] on each call: remote entries are copied straight into
     * uploadUrl and the method recurses, while a local entry starts an asynchronous upload whose
     * reply calls this method again. The chain ends when uploadUrl holds one URL per image.
     */
    public void uploadImageList(){
        // For two images that have both been handled, the sizes are 2 and 2, so the requirement is
        // published.
        if(uploadUrl.size()==resultImage.size()){
            //全部上传完毕
            publishRequirement();
        }else{
            if(resultImage.size()>0&&uploadIndex<resultImage.size()){
                // Entries containing "http" count as already uploaded, as pre-filled question
                // images are.
                if(resultImage.get(uploadIndex).contains("http")){
                    uploadUrl.add(resultImage.get(uploadIndex));
                    uploadIndex++;
                    uploadImageList();
                    return;
                }else{
                    //上传图片
                    uploadFile = new File(resultImage.get(uploadIndex));
                    int unitSize = 100;
                    int scale = 100;
                    // The size is in whole KiB because the division by 1024 comes first; a
                    // 250,000-byte file gives 244, which is above the 100 KB limit.
                    int kb = Math.round(
                            uploadFile.length() / 1024 * scale
                                    / unitSize);//文件大小（kb）
                    // Files over 100 KB are decoded at half width and height and written to a copy
                    // in the cache dir as JPEG at quality 50, which is uploaded instead; the picked
                    // file itself is left as it is.
                    if (kb > unitSize) {
                        // uploadFile is reassigned only after the copy is written, so an exception
                        // at any step leaves the original file to be uploaded.
                        try {
                            InputStream isBm = new FileInputStream(uploadFile);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, options);
                            File compressed = new File(getCacheDir(), "upload_" + uploadFile.getName());
                            FileOutputStream out = new FileOutputStream(compressed);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                            out.close();
                            bitmap.recycle();
                            uploadFile = compressed;
                        } catch (Exception e) {
                        }
                    }
                    // The upload runs asynchronously; the chain continues from its reply, not from
                    // here.
                    uploadImage();
                }
            }
            if(uploadIndex>0&&uploadIndex==resultImage.size()){
                publishRequirement();
            }
        }
    }
    public void uploadImage(){
        if(uploadFile!=null&&uploadFile.exists()){
            CollectionHelper.getInstance().getYmUploadDao()
                    .uploadImage(uploadFile, 1, 1, new CallBackHandler(this) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 1:
                                    ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
                                    // The index advances only when a URL comes back; otherwise the
                                    // chain stops below and publishing never happens.
                                    if (response.result != null) {
                                        uploadUrl.add(response.result);
                                        uploadIndex++;
                                        // Re-enters the chain for the next entry, which either
                                        // publishes or uploads the next image.
                                        uploadImageList();
                                        return;
                                    }
                                    break;
                            }
                            // The upload failed or gave no URL: the dialog closes and the next
                            // publish uploads from the first image again.
                            closeProgress();
                            uploadIndex = 0;
                            uploadUrl.clear();
                        }
                    });
        }
    }
    /**
     * Fields are checked in form order and only the first missing one is reported; the reward and
     * the images are not checked.
     */
    private boolean checkValues() {
        boolean isOk = true;
        if (TextUtils.isEmpty(title.getText().toString())) {
            isOk = false;
            SCToastUtil.showToast(context, "请输入标题");
        } else if (TextUtils.isEmpty(content.getText().toString())) {
            isOk = false;
            SCToastUtil.showToast(context, "请输入需求内容");
        } else if (TextUtils.isEmpty(typeTextView.getText().toString())) {
            isOk = false;
            SCToastUtil.showToast(context, "请选择需求类型");
        } else if (TextUtils.isEmpty(endTime.getText().toString())) {
            isOk = false;
            SCToastUtil.showToast(context, "请选择结束时间");
        }
        return isOk;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode,
                resultCode,
                data);
        // Only RESULT_OK results are handled; a cancelled picker or editor leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImageSelectorActivity.REQUEST_IMAGE://选择照片
                    // The picker offers only the free slots, so its result is added to the images
                    // chosen before.
                    resultImage.addAll((ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT));
                    mainAdapter.setData(resultImage);
                    mainAdapter.notifyDataSetChanged();
                    break;
                case 101:
                    // The text from SetTextActivity goes to the view saved in selectTextView
                    // before the editor opened.
                    String result = data.getStringExtra("EXTRA_RESULT");
                    selectTextView.setText(result);
                    break;
                // The paid publish succeeded in SubmitOrderActivity, so this screen passes
                // RESULT_OK up and closes.
                case 20002:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
