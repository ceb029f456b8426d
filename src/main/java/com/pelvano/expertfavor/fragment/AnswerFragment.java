package com.pelvano.expertfavor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.MainAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.ViewHolder;
import com.pelvano.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer form for one question: text plus picked images. Images are uploaded one at a time, and
 * then the answer is published with the uploaded URLs joined by commas.
 */
public class AnswerFragment extends BaseFragment {

    private MaterialEditText answerContent;
    private TextView btnSend;
    private GridView images;
    private MainAdapter mainAdapter;
    private ArrayList<String> resultImage;
    private long questionId = 0l;
    private File uploadFile = null;
    private int uploadIndex = 0;
    private List<String> uploadUrl = new ArrayList<>();
    /** True from a send until its answer is published or an upload fails; a tap meanwhile is ignored. */
    private boolean sending = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle holding "questionId"; without one,
        // getArguments() returns null here.
        questionId = getArguments().getLong("questionId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answer_fragment, container, false);
        answerContent = ViewHolder.get(view, R.id.et_input);
        btnSend = ViewHolder.get(view, R.id.btn_send);
        images = ViewHolder.get(view, R.id.gv_images);
        resultImage = new ArrayList<>();
        mainAdapter = new MainAdapter(mContext, R.layout.i_main, resultImage);
        images.setAdapter(mainAdapter);
        images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell just past the last image, at position resultImage.size(), opens
                // the picker; taps on image cells do nothing.
                if (position == resultImage.size()){
                    ImageSelectorActivity.start(getActivity(), 3, ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images go first, so the answer is published from the last upload's callback
                // rather than here.
                if (checkValues() && !sending){
                    sending = true;
                    if (resultImage.size() > 0){
                        uploadImageList();
                    }else {
                        answerQuestion();
                    }
                }
            }
        });
        return view;
    }

    private void answerQuestion(){
        showProgress();
        // Joins the URLs and drops the trailing comma: ["a", "b"] gives "a,b," and then "a,b".
        // With no uploads the string stays "".
        String images = "";
        for (String url : uploadUrl){
            images += url + ",";
        }
        if (images.length() > 1){
            images = images.substring(0, images.length() - 1);
        }
        CollectionHelper.getInstance().getProfessionDao().publishAnswer(questionId, answerContent.getText().toString(), images, new CallBackHandler(mContext) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                closeProgress();
                sending = false;
                // Only what == 1 resets the upload progress for the next answer and notifies the
                // listener; any other result just closes the progress dialog.
                switch (msg.what){
                    case 1:
                        uploadUrl.clear();
                        uploadIndex = 0;
                        if (onAnswerListener != null){
                            onAnswerListener.onAnswerSuccess();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Recursive driver. Each successful upload increments uploadIndex and calls back in here. Once
     * uploadIndex equals the list size, the answer is published.
     */
    public void uploadImageList() {
        if (resultImage.size() > 0) {
            if (uploadIndex < resultImage.size()) {
                uploadFile = new File(resultImage.get(uploadIndex));
                int imageQuality = 100;
                // Whole kilobytes, since the long division truncates; with quality 100 the
                // *100/100 cancels out. For example, 350000 bytes gives 341, which is over 100, so
                // the image is re-encoded. Anything from 103424 bytes up qualifies.
                int fileSize = Math.round((uploadFile.length() / 1024) * 100 / imageQuality);
                if (fileSize > imageQuality) {
                    try {
                        InputStream is = new FileInputStream(uploadFile);
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // Halves width and height and writes a JPEG copy at quality 50 to the
                        // cache dir, which is uploaded instead; the picked file is never written.
                        // If any step throws, the picked file is uploaded as it is.
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                        File compressed = new File(mContext.getCacheDir(), "upload_" + uploadFile.getName());
                        FileOutputStream outputStream = new FileOutputStream(compressed);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, imageQuality / 2, outputStream);
                        outputStream.close();
                        bitmap.recycle();
                        uploadFile = compressed;
                    } catch (Exception e) {

                    }
                }
                uploadImage();
            }
        }
        // A failed upload, or a null result, stops the chain and resets uploadIndex and the URL
        // list, so the next send uploads every image again; the answer is not published.
        if (uploadIndex > 0) {
            if (uploadIndex == resultImage.size()){
                answerQuestion();
            }
        }
    }

    public void uploadImage() {
        // A missing file is skipped without a callback, which stops the chain at this index and
        // ends the send.
        if (uploadFile != null) {
            if (uploadFile.exists()) {
                CollectionHelper.getInstance().getYmUploadDao().uploadImage(uploadFile, 1, 1, new CallBackHandler(mContext) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 1:
                                ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
                                if (response.result != null) {
                                    uploadUrl.add(response.result);
                                    uploadIndex += 1;
                                    uploadImageList();
                                    break;
                                }
                                // no URL: a failed upload
                            default:
                                uploadIndex = 0;
                                uploadUrl.clear();
                                sending = false;
                                break;
                        }
                    }
                });
            } else {
                sending = false;
            }
        }
    }

    private boolean checkValues(){
        // Either non-empty text or at least one image is enough to send.
        return !TextUtils.isEmpty(answerContent.getText().toString()) || resultImage.size() != 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // Replaces the whole selection with the picker's "outputList" and rebinds the
                // grid. Uploads kept from a send whose answer was not published belong to the old
                // selection, so the next send starts over.
                case ImageSelectorActivity.REQUEST_IMAGE:
                    uploadIndex = 0;
                    uploadUrl.clear();
                    resultImage = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
                    mainAdapter.setData(resultImage);
                    mainAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    public interface onAnswerListener{
        void onAnswerSuccess();
    }

    private onAnswerListener onAnswerListener;

    public void setOnAnswerListener(AnswerFragment.onAnswerListener onAnswerListener) {
        this.onAnswerListener = onAnswerListener;
    }
}
