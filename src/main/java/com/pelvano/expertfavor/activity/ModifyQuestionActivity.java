/*
 * Edits an existing question passed in as the "question" intent extra: init fills the form, the
 * grid lets the user hold up to three images, and the modify button saves. Saving runs in a fixed
 * order: checkValues validates, then uploadImageList walks resultImage one entry at a time,
 * reusing entries that contain "http" and uploading local files (shrunk first when over 100 KB).
 * Only when every entry has a URL does modifyRequirement send the update. The upload chain keeps
 * uploadIndex, uploadFile and uploadUrl across asynchronous callbacks, and success finishes the
 * screen with RESULT_OK.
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

@ContentView(R.layout.activity_modify_question)
public class ModifyQuestionActivity extends BasicActivity {

    @ViewInject(R.id.et_title)
    EditText title;
    @ViewInject(R.id.et_content)
    EditText content;
    @ViewInject(R.id.gv_images)
    GridView imagesGridView;
    @ViewInject(R.id.tv_requirement_money)
    TextView moneyTextView;
    @ViewInject(R.id.tv_requirement_type)
    TextView typeTextView;
    @ViewInject(R.id.tv_end_time)
    TextView endTime;
    @ViewInject(R.id.btn_anonymity)
    ToggleButton btnAnonymity;

    /**
     * Question being edited; init fills the form only when it is non-null, and modifyRequirement
     * reads its professionQuestionId.
     */
    private Question question;

    private List<ProfessionType> professionTypeList;
    /**
     * Type sent with the update; init sets it by matching question.professionTypeId against the
     * list held in EPApplication.
     */
    private ProfessionType selectProfessionType;

    private MainAdapter mainAdapter;
    /**
     * Grid entries, both remote URLs from the question and local paths from the picker; the
     * adapter is given this same list, and its order is the upload order.
     */
    private ArrayList<String> resultImage = new ArrayList<>();
    private TextView selectTextView;
    private String[] typeStrs;
    /**
     * End-time choices; each label ends in the day suffix that modifyRequirement strips, so "7天"
     * is sent as 7.
     */
    private String[] dates = {"1天", "3天", "5天", "7天", "10天", "15天", "30天"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        MobclickAgent.onPageStart("ModifyQuestionActivity");

        setTitleText("修改需求");
        question = (Question) getIntent().getSerializableExtra("question");
        // Loads the type list from the server in the background into professionTypeList and
        // typeStrs, while init matches against the EPApplication list.
        getProfessionType();
        init();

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

    private void init() {
        if (question != null) {
            title.setText(question.questionTitle);
            content.setText(question.questionContent);

            // Linear search by id; if nothing matches, selectProfessionType stays null and the
            // type label stays empty, which checkValues rejects on save.
            for (ProfessionType p : EPApplication.professionTypeList) {
                if (p.professionTypeId == question.professionTypeId) {
                    selectProfessionType = p;
                    typeTextView.setText(selectProfessionType.professionTypeName);
                    break;
                }
            }

            mainAdapter = new MainAdapter(context, R.layout.i_main, resultImage);
            // Caps the grid at three images, the same limit used when the picker is started.
            mainAdapter.setMAX_SIZE(3);
            imagesGridView.setAdapter(mainAdapter);

            // questionImages is comma-separated: "u1,u2" with a positive questionImageSize gives
            // two entries; with a size of zero the string is not split at all.
            String[] images = question.questionImageSize > 0 ? question.questionImages.split(",") : new String[0];
            for (String s : images) {
                resultImage.add(s);
            }

            // Only the value 1 turns the toggle on; any other value leaves it off.
            btnAnonymity.setChecked(question.isAnonymous == 1);

            mainAdapter.setData(resultImage);

            imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions 0 to size-1 are images; only a tap on the cell at position equal
                    // to the image count starts the permission check and picker.
                    if (position == resultImage.size())
                        checkCameraPermission();
                }
            });

        } else {
            mainAdapter = new MainAdapter(context, R.layout.i_main, resultImage);
            mainAdapter.setMAX_SIZE(3);
            imagesGridView.setAdapter(mainAdapter);
            imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == resultImage.size())
                        checkCameraPermission();
                }
            });
        }
    }

    /**
     * 检查权限后的回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Forwards the system result so the PermissionsResultAction passed in
        // checkCameraPermission gets onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void checkCameraPermission() {
        // Camera and storage are requested before the picker opens; onDenied shows a formatted
        // toast naming the denied permission.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(ModifyQuestionActivity.this,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // Asks only for the free slots: with two images present the picker allows
                        // 3 - 2 = 1 more. The picked paths return through onActivityResult with
                        // REQUEST_IMAGE.
                        ImageSelectorActivity
                                .start(ModifyQuestionActivity.this, 3 - resultImage.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
                    }

                    @Override
                    public void onDenied(String permission) {
                        String message = String.format(Locale.getDefault(),
                                getString(R.string.message_denied),
                                permission);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    @OnClick(R.id.layout_end_time)
    void inputEndTime(View view) {
        // The popup returns the tapped index straight into dates, so endTime holds one of those
        // labels.
        new StringListPW(this, view, dates, new StringListPW.CallBack() {
            @Override public void back(int position) {
                endTime.setText(dates[position]);
            }
        });
    }

    @OnClick(R.id.tv_modify)
    void modify(View view) {
        if (checkValues()) {
            // The dialog stays up across the whole upload chain; modifyRequirement's callback or a
            // failed upload closes it.
            showProgress();

            // With no images there is nothing to upload, so the update goes out directly with an
            // empty image string.
            if (resultImage.size() > 0)
                uploadImageList();
            else
                modifyRequirement();
        }
    }

    private void getProfessionType() {
        CollectionHelper.getInstance().getProfessionDao().professionTypeHome(new CallBackHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        ProfessionTypeListResponse response = (ProfessionTypeListResponse) msg.obj;
                        professionTypeList = response.result;
                        // typeStrs is filled parallel to professionTypeList, so index i in one
                        // names the type at index i in the other.
                        typeStrs = new String[professionTypeList.size()];
                        for (int i = 0; i < professionTypeList.size(); i++) {
                            typeStrs[i] = professionTypeList.get(i).professionTypeName;
                        }

                        break;
                }
            }
        });
    }

    private void modifyRequirement() {
        // Joins the uploaded URLs: ["a","b"] becomes "a,b," and the trailing comma is then cut to
        // give "a,b"; with no URLs the string stays empty.
        String images = "";
        for (String url : uploadUrl) {
            images += (url + ",");
        }

        if (images.length() > 1)
            images = images.substring(0, images.length() - 1);

        // The end days are parsed from the label, so checkValues must already have confirmed it is
        // non-empty.
        CollectionHelper.getInstance().getProfessionDao().modifyQuestion(
                question.professionQuestionId, title.getText().toString(), content.getText().toString(), images, selectProfessionType.professionTypeId, Integer.valueOf(
                        endTime.getText().toString().replace("天", "")), btnAnonymity.isChecked() ? 1 : 0, new CallBackHandler(context) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Any reply closes the dialog; only what == 1 reports RESULT_OK and closes
                        // the screen.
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
     * Index in resultImage of the entry being processed; it advances only once that entry has a
     * URL.
     */
    private int uploadIndex = 0;
    /**
     * Local file for the current upload, replaced by the compressed cache copy when one was
     * written.
     */
    private File uploadFile = null;
    /**
     * URLs in resultImage order; each upload starts only from the previous callback, so index i
     * here matches entry i there.
     */
    private List<String> uploadUrl = new ArrayList<String>();

    public void uploadImageList() {
        // Every entry has resolved to a URL, so the update can be sent.
        if (uploadUrl.size() == resultImage.size()) {
            modifyRequirement();
        } else {

            if (resultImage.size() > 0 && uploadIndex < resultImage.size()) {
                // Entries containing "http" are already on the server, so they are reused without
                // uploading and the method recurses to the next entry at once.
                if (resultImage.get(uploadIndex).contains("http")) {
                    uploadUrl.add(resultImage.get(uploadIndex));
                    uploadIndex++;
                    uploadImageList();
                    return;
                } else {
                    uploadFile = new File(resultImage.get(uploadIndex));
                    // file size in KB
                    int size = Math.round(uploadFile.length() / 1024L * 100L / 100L);

                    if (size > 100) {
                        // If reading, decoding or writing throws, the exception is swallowed and
                        // uploadFile still points at the original file, which is then uploaded as
                        // is.
                        try {
                            InputStream is = new FileInputStream(uploadFile);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decodes at half width and half height, about a quarter of the
                            // pixels, before re-encoding as JPEG at quality 50.
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

                            // the smaller copy goes to the cache dir; the picked file stays as it is
                            File compressed = new File(getCacheDir(), "upload_" + uploadFile.getName());
                            FileOutputStream out = new FileOutputStream(compressed);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

                            out.close();

                            bitmap.recycle();
                            uploadFile = compressed;
                        } catch (Exception e) {

                        }
                    }

                    // Starts the asynchronous upload; the chain goes on from its callback, not
                    // from here.
                    uploadImage();
                }
            }

            // Sends the update when the index has passed the last entry.
            if (uploadIndex > 0 && uploadIndex == resultImage.size()) {
                modifyRequirement();
            }
        }
    }

    public void uploadImage() {
        // When the file is missing nothing is sent, no callback runs and the chain does not
        // continue.
        if (uploadFile != null && uploadFile.exists()) {
            CollectionHelper.getInstance()
                    .getYmUploadDao()
                    .uploadImage(
                            uploadFile,
                            1,
                            1,
                            new CallBackHandler(this) {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case 1:
                                            ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
                                            // A success reply without a URL falls through to the
                                            // reset below, the same as any other reply.
                                            if (response.result != null) {
                                                uploadUrl.add(response.result);
                                                uploadIndex++;
                                                // Recursing here moves to the next entry, so uploads
                                                // run strictly one after another.
                                                uploadImageList();
                                                return;
                                            }

                                            break;
                                    }
                                    // the upload failed or gave no URL: the dialog closes and the
                                    // next save uploads from the first image again
                                    closeProgress();
                                    uploadIndex = 0;
                                    uploadUrl.clear();
                                }
                            });
        }

    }

    /**
     * Checks the four fields in form order and toasts only the first empty one; returns true only
     * when all are filled.
     */
    private boolean checkValues() {
        if (TextUtils.isEmpty(title.getText().toString()))
            SCToastUtil.showToast(context, "请输入标题");
        else if (TextUtils.isEmpty(content.getText().toString()))
            SCToastUtil.showToast(context, "请输入需求内容");
        else if (TextUtils.isEmpty(typeTextView.getText().toString()))
            SCToastUtil.showToast(context, "请选择需求类型");
        else if (TextUtils.isEmpty(endTime.getText().toString()))
            SCToastUtil.showToast(context, "请选择结束时间");
        else
            return true;

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImageSelectorActivity.REQUEST_IMAGE:
                    // Appends rather than replaces, so earlier images, remote or local, are kept.
                    resultImage.addAll((ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT));

                    // 刷新GridView
                    mainAdapter.setData(resultImage);
                    mainAdapter.notifyDataSetChanged();
                    break;

                // Request 101 writes the returned "EXTRA_RESULT" string into selectTextView.
                case 101:
                    String result = data.getStringExtra("EXTRA_RESULT");
                    selectTextView.setText(result);
                    break;
            }
        }
    }

}
