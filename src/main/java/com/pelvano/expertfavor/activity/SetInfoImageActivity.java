/*
 * Collects text and up to nine images and publishes them as one of four kinds of content, chosen
 * by the "mode" extra. Saving validates the input, then uploads the picked images one at a time.
 * uploadImageList may shrink the current file, and uploadImage sends it. The upload callback
 * records the returned URL, advances uploadIndex and calls uploadImageList again, and when every
 * image is done submit runs. submit dispatches by mode to a publish method that joins the
 * collected URLs with commas and, on success, finishes with RESULT_OK. resultImage, uploadIndex
 * and uploadUrl are the state this chain shares.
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
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.MainAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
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

@ContentView(R.layout.activity_set_info_image)
public class SetInfoImageActivity extends BasicActivity {
    private MainAdapter mainAdapter;

    @ViewInject(R.id.et_text)
    EditText text;

    @ViewInject(R.id.gv_images)
    GridView imagesGridView;

    /**
     * Local paths of the picked images. The grid adapter is built over this same list, and its
     * size drives both the add cell and the picker's free slots.
     */
    private ArrayList<String> resultImage = new ArrayList<>();

    /**
     * Selects the publish call in submit: 0 resume, 1 case, 2 advisory content, 3 reply content.
     */
    private int mode = 0;
    private String orderNumber;
    private String hint = "";

    /**
     * Hold the file currently being sent and the index of the next image to upload.
     */
    private File uploadFile = null;
    private int uploadIndex = 0;

    /**
     * Server URLs returned so far, in upload order. The publish methods join them.
     */
    private List<String> uploadUrl = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        MobclickAgent.onPageStart("SetInfoImageActivity");

        setTitleText("内容填写");
        setRightText("保存");

        orderNumber = getIntent().getStringExtra("orderNumber");
        hint = getIntent().getStringExtra("hint");
        text.setHint(hint);
        mode = getIntent().getIntExtra("mode",0);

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

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);

        // When images are picked, submit is reached only at the end of the upload chain. Otherwise
        // it runs right away.
        if (checkValues()) {
            showProgress();
            if (resultImage.size() > 0)
                uploadImageList();
            else
                submit();
        }
    }

    private void submit(){
        // A mode outside 0 to 3 matches no case, so nothing is published.
        switch (mode){
            case 0:
                publishJobResume();
                break;
            case 1:
                publishJobCase();
                break;
            case 2:
                publishAdvisoryContent();
                break;
            case 3:
                publishReplyContent();
                break;

        }
    }

    private void publishAdvisoryContent(){

        showProgress();

        // Joins the URLs with commas and drops the trailing one, so ["a","b"] becomes "a,b,", then
        // "a,b". With no URLs the string stays empty.
        String images = "";
        for (String str : uploadUrl) {
            images += str + ",";
        }
        if (images.length() > 1) {
            images = images.substring(0, images.length() - 1);
        }
        // Advisory content is tied to the order number from the launching intent. Only a success
        // result closes the screen, and any other result just closes the progress.
        CollectionHelper.getInstance().getAdvisoryOrderDao().publishAdvisoryContent(orderNumber,text.getText().toString(),images,new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what){
                    case 1:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        });

    }

    private void publishReplyContent(){

        showProgress();

        String images = "";
        for (String str : uploadUrl) {
            images += str + ",";
        }
        if (images.length() > 1) {
            images = images.substring(0, images.length() - 1);
        }
        // Same join and handling as the advisory call, posted as a reply for the same order
        // number.
        CollectionHelper.getInstance().getAdvisoryOrderDao().publishReplyContent(orderNumber,text.getText().toString(),images,new CallBackHandler(this){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                switch (msg.what){
                    case 1:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        });

    }


    private void publishJobResume() {
            showProgress();

            String images = "";
            for (String str : uploadUrl) {
                images += str + ",";
            }
            if (images.length() > 1) {
                images = images.substring(0, images.length() - 1);
            }

            // Resume and case publishing send only the text and images, with no order number.
            CollectionHelper.getInstance().getJobResumeDao().publishJobResume(text.getText().toString(),images, new CallBackHandler(context) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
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

    public void publishJobCase() {

        String images = "";
        for (String str : uploadUrl) {
            images += str + ",";
        }
        if (images.length() > 1) {
            images = images.substring(0, images.length() - 1);
        }

        CollectionHelper.getInstance().getJobResumeDao().publishJobCase(text.getText().toString(),images, new CallBackHandler(context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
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

    private boolean checkValues() {
        boolean result = true;
        // Saving is refused only when both the text and the image list are empty. Either one alone
        // is enough.
        if ((TextUtils.isEmpty(text.getText().toString()))&&(resultImage.size()==0)) {
            SCToastUtil.showToast(context, "请输入内容或者选择图片");

            result = false;
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the grant results so the PermissionsResultAction registered in
        // checkCameraPermission gets its onGranted or onDenied call.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void checkCameraPermission() {

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {

            @Override
            public void onGranted() {
                // Asks the picker only for the free slots, so with 3 images already picked the
                // user can add up to 6 more.
                ImageSelectorActivity.start(SetInfoImageActivity.this, 9 - resultImage.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
            }

            @Override
            public void onDenied(String permission) {
                String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission);
                Toast.makeText(BaseActivity.context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void init() {
        // The adapter is given the resultImage list itself, with a cap of 9 matching the picker
        // limit.
        mainAdapter = new MainAdapter(context, R.layout.i_main, resultImage);
        mainAdapter.setMAX_SIZE(9);
        imagesGridView.setAdapter(mainAdapter);
        imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the cell after the last image opens the image picker
                if (position == resultImage.size()) {
                    checkCameraPermission();
                }
            }
        });

    }

    public void uploadImageList(){
        // Uploads the image at uploadIndex only while some remain. The call returns at once, and
        // the callback drives the next step.
        if ((resultImage.size() > 0) && (uploadIndex < resultImage.size())) {
            uploadFile = new File(resultImage.get(uploadIndex));

            int limitKb = 100;
            // Whole kilobytes of the file, with the division done in integers. A 250,000-byte file
            // gives 244 KB, which is over the 100 KB limit, so it is shrunk first.
            int kb = Math.round(uploadFile.length() / 1024 * 100 / 100);
            if (kb > limitKb) {
                try {
                    InputStream fis = new FileInputStream(uploadFile);

                    BitmapFactory.Options bfo = new BitmapFactory.Options();
                    // Decodes at half width and height and re-encodes as JPEG quality 50 into a
                    // copy in the cache dir, which is uploaded instead; the picked file is kept.
                    bfo.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeStream(fis, null, bfo);

                    File compressed = new File(getCacheDir(), "upload_" + uploadFile.getName());
                    FileOutputStream out = new FileOutputStream(compressed);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.close();
                    bitmap.recycle();
                    uploadFile = compressed;
                } catch (Exception e) {
                }
            }
            // If the file was small enough, or shrinking threw before uploadFile was reassigned,
            // the picked file itself is sent.
            uploadImage();
        }
        // Runs when the chain re-enters after the last upload. With 2 images, the second callback
        // raises uploadIndex to 2, and this call sees 2 == size and submits. On the first call
        // uploadIndex is 0, so nothing is submitted early.
        if((uploadIndex>0)&&(uploadIndex == resultImage.size())){
            submit();
        }

    }

    public void uploadImage(){
        if (uploadFile!=null) {
            if (uploadFile.exists()) {
                // The call is asynchronous, and its callback either continues the chain or resets
                // it.
                CollectionHelper.getInstance().getYmUploadDao().uploadImage(uploadFile, 1, 1, new CallBackHandler(this) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                ResourcesUrlResponse resourcesUrlResponse = (ResourcesUrlResponse) msg.obj;
                                if (resourcesUrlResponse.result != null) {
                                    uploadUrl.add(resourcesUrlResponse.result);
                                    // Only a result with a URL advances the index. Any other
                                    // outcome stops the chain and closes the progress; the next
                                    // save uploads every image again.
                                    uploadIndex++;
                                    uploadImageList();
                                    break;
                                }
                                // no URL: a failed upload
                            default:
                                closeProgress();
                                uploadIndex = 0;
                                uploadUrl.clear();
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 66 is the request code used for the picker result. The returned paths are
                // added to the selection (the picker offers only the free slots).
                case ImageSelectorActivity.REQUEST_IMAGE:
                    // The paths returned by the picker are appended to the current selection, then
                    // the grid is refreshed.
                    resultImage.addAll((ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT));
                    mainAdapter.setData(resultImage);
                    mainAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
