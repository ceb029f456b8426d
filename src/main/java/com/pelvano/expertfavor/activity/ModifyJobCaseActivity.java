/*
 * Edits the text and images of a JobResume passed in the intent, then saves them through one of
 * two server calls chosen by the mode extra (0 or 1). Images come from the record's
 * comma-separated list and from the image picker, whose result onActivityResult appends. Saving
 * runs checkValues and then walks resultImage in order through uploadImageList and uploadImage,
 * collecting one URL per entry in uploadUrl. Only after the last entry does submit send the
 * comma-joined URLs. uploadIndex, uploadFile and uploadUrl carry the chain's state between the
 * asynchronous upload callbacks.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.MainAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_modify_job_case)
public class ModifyJobCaseActivity extends BasicActivity {
    @ViewInject(R.id.et_text)
    EditText text;
    @ViewInject(R.id.gv_images)
    GridView imagesGridView;

    /**
     * Image entries in display order, either URLs from the record or local paths from the picker;
     * uploadUrl is built in the same order.
     */
    private ArrayList<String> resultImage = new ArrayList<String>();
    private MainAdapter mainAdapter;

    private JobResume jobResume;
    /**
     * Read from the mode intent extra; submit uses it to pick the save call.
     */
    private int mode = 0; //简历证书：0  工作案例：1

    /**
     * Upload cursor: uploadIndex is the next entry of resultImage to handle, uploadFile is the
     * file being sent for it, and uploadUrl holds the URLs gathered so far.
     */
    private File uploadFile = null;
    private int uploadIndex = 0;
    private List<String> uploadUrl = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("ModifyJobCaseActivity");

        jobResume = (JobResume) getIntent().getSerializableExtra("jobResume");
        mode = getIntent().getIntExtra("mode", 0);
        setTitleText(mode == 0 ? "简历证书" : "工作案例");

        text.setText(jobResume.text);
        // The record's images, if it has any, fill the list; the grid, its adapter and the picker
        // are set up either way.
        if (jobResume.imageSize > 0) {
            // Example: images "a,b" with imageSize 2 adds two entries. The imageSize check keeps a
            // record with no images from adding anything.
            for (String image : jobResume.images.split(",")) {
                resultImage.add(image);
            }
        }
        mainAdapter = new MainAdapter(context, R.layout.i_main, resultImage);
        mainAdapter.setMAX_SIZE(9);
        imagesGridView.setAdapter(mainAdapter);

        imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only a tap at position resultImage.size(), just past the last image, opens the
                // multi-select picker. The picker is limited to the slots left, e.g. 9 - 3 = 6
                // more when three images are listed.
                if (position == resultImage.size()) {
                    ImageSelectorActivity.start(ModifyJobCaseActivity.this, 9 - resultImage.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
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

    @OnClick(R.id.btn_modify)
    void modify(View v) {
        // The progress dialog is shown once here and is closed by the save callback or by a failed
        // upload.
        if (checkValues()) {
            showProgress();
            if (resultImage.size() > 0) {
                uploadImageList();
            } else {
                submit();
            }
        }
    }

    private void modifyJobResume() {
        // Joins the URLs with commas and drops the trailing one: ["a", "b"] gives "a,b,", trimmed
        // to "a,b". With no URLs the string stays empty.
        String images = "";
        for (String url : uploadUrl) {
            images += url + ",";
        }
        if (images.length() > 1) {
            images = images.substring(0, images.length() - 1);
        }
        // Any reply closes the dialog. Only msg.what 1 sets RESULT_OK and finishes, so other
        // replies leave the screen open.
        CollectionHelper.getInstance().getJobResumeDao().modifyJobResume(jobResume.jobResumeId, text.getText().toString(), images, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ModifyJobCaseActivity.this.closeProgress();
                switch (msg.what) {
                    case 1:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        });
    }

    private void modifyJobCase() {
        // Same comma join as modifyJobResume, but sent through modifyJobCase.
        String images = "";
        for (String url : uploadUrl) {
            images += url + ",";
        }
        if (images.length() > 1) {
            images = images.substring(0, images.length() - 1);
        }
        CollectionHelper.getInstance().getJobResumeDao().modifyJobCase(jobResume.jobResumeId, text.getText().toString(), images, new CallBackHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ModifyJobCaseActivity.this.closeProgress();
                switch (msg.what) {
                    case 1:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        });
    }

    private boolean checkValues() {
        boolean ok = true;
        // Saving needs text or at least one image; if both are empty, a toast is shown and the
        // save is blocked.
        if (TextUtils.isEmpty(text.getText().toString()) && resultImage.size() == 0) {
            SCToastUtil.showToast(context, "请输入内容或者选择图片");
            ok = false;
        }
        return ok;
    }

    private void submit() {
        switch (mode) {
            case 0:
                modifyJobResume();
                break;
            case 1:
                modifyJobCase();
                break;
        }
    }

    public void uploadImageList() {
        // Each call handles the entry at uploadIndex and returns. The chain goes on from the
        // recursive call or from the upload callback.
        if (resultImage.size() > 0 && uploadIndex < resultImage.size()) {
            // An entry containing "http" counts as already uploaded, so its string is reused as is
            // and the next entry is handled at once. The return keeps this frame from reaching the
            // submit check after the inner call has already done it.
            if (resultImage.get(uploadIndex).contains("http")) {
                uploadUrl.add(resultImage.get(uploadIndex));
                uploadIndex++;
                uploadImageList();
                return;
            } else {
                uploadFile = new File(resultImage.get(uploadIndex));
                int maxSize = 100;
                // Integer math gives whole kilobytes: a 250,000-byte file is 244 KB, which is over
                // the 100 KB limit.
                int sizeKb = (int) ((uploadFile.length() / 1024 * 100) / 100);
                // A file over 100 KB is uploaded as a half-size JPEG at quality 50, written to a
                // copy in the cache dir; the picked file itself is left as it is.
                if (sizeKb > maxSize) {
                    try {
                        InputStream is = new FileInputStream(uploadFile);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

                        File compressed = new File(getCacheDir(), "upload_" + uploadFile.getName());
                        FileOutputStream fOut = new FileOutputStream(compressed);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                        fOut.close();
                        bitmap.recycle();
                        uploadFile = compressed;
                    } catch (Exception e) {

                    }

                }
                // If decoding or writing threw, uploadFile was never replaced, so the picked file
                // itself is sent.
                uploadImage();
            }
        }
        // uploadIndex equals the list size only once the last entry has been handled, so submit
        // runs once, after every URL is in uploadUrl.
        if (uploadIndex > 0 && uploadIndex == resultImage.size()) {
            submit();
        }
    }

    public void uploadImage() {
        if (uploadFile != null && uploadFile.exists()) {
            // The upload is asynchronous; its success callback calls uploadImageList again to
            // continue with the next entry.
            CollectionHelper.getInstance().getYmUploadDao().uploadImage(uploadFile, 1, 1, new CallBackHandler(this) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            ResourcesUrlResponse resourcesUrlResponse = (ResourcesUrlResponse) msg.obj;
                            if (resourcesUrlResponse.result != null) {
                                // The cursor advances only on success with a URL; otherwise the
                                // chain stops below.
                                uploadUrl.add(resourcesUrlResponse.result);
                                uploadIndex++;
                                uploadImageList();
                                return;
                            }
                            break;

                    }
                    // The upload failed or gave no URL: the dialog closes and the next save
                    // uploads from the first image again.
                    closeProgress();
                    uploadIndex = 0;
                    uploadUrl.clear();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ImageSelectorActivity.REQUEST_IMAGE:
                    // Picked paths are appended after the existing entries, and the adapter is
                    // given the list again before it redraws.
                    resultImage.addAll((ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT));
                    mainAdapter.setData(resultImage);
                    mainAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
