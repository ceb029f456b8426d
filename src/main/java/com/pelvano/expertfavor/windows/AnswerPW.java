/*
 * Bottom popup for answering a question with text and up to three picked images; it is shown as
 * soon as it is constructed. Send runs checkValues, then either publishes at once or starts an
 * upload chain: uploadImageList sends the image at uploadIndex through uploadImage, and the
 * success callback stores the returned URL, increments uploadIndex and calls uploadImageList
 * again. When uploadIndex reaches the image count, answerQuestion joins the URLs with commas and
 * publishes. On success it resets text, images and upload state and tells the onAnswerListener.
 */
package com.pelvano.expertfavor.windows;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.BasicActivity;
import com.pelvano.expertfavor.activity.RequirementDetailActivity;
import com.pelvano.expertfavor.adapter.MainAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.permission.PermissionsManager;
import com.pelvano.permission.PermissionsResultAction;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.utils.ViewHolder;
import com.pelvano.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AnswerPW extends PopupWindow {
    private RequirementDetailActivity mContext;
    private MaterialEditText answerContent;
    private GridView images;
    private TextView btnSend;
    /**
     * Local paths of the picked images, shown in the grid and uploaded in order by index.
     */
    private ArrayList<String> resultImage;
	private MainAdapter mainAdapter;
    private Question question;

    private File uploadFile = null;
    /**
     * Number of images uploaded so far, which is also the index of the next one to send.
     */
    private int uploadIndex = 0;
    /**
     * Server URLs returned by each upload, in upload order; joined into the published answer.
     */
    private List<String> uploadUrl = new ArrayList<>();
    private onAnswerListener onAnswerListener;
    
    /**
     * Compared with the question's profession type in checkValues to decide who may answer.
     */
    private long professionTypeId;
    public AnswerPW(final RequirementDetailActivity mContext, Question question, final View parent,long professionTypeId, onAnswerListener listener) {
    	this.mContext = mContext;
    	this.question = question;
        this.onAnswerListener = listener;
        this.professionTypeId = professionTypeId;
        //设置View
        View view = LayoutInflater.from(mContext).inflate(R.layout.answer_fragment, null);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationAnswerPW);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置点击外边可消失
        this.setOutsideTouchable(true);
        //设置View
        this.setContentView(view);
        // The popup is shown from the constructor, anchored to the bottom of parent.
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        this.update();

        answerContent = ViewHolder.get(view, R.id.et_input);
        btnSend = ViewHolder.get(view, R.id.btn_send);
        images = ViewHolder.get(view, R.id.gv_images);
        
    	resultImage = new ArrayList<String>();
    	mainAdapter = new MainAdapter(mContext,R.layout.i_main, resultImage);
    	images.setAdapter(mainAdapter);
		mainAdapter.setMAX_SIZE(3);
		images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a tap on the position just past the last image opens the picker; taps on
				// image cells are ignored here.
				if (position == resultImage.size()) {
					checkCameraPermission();
				}
			}
		});
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValues()){
                	if(resultImage.size()>0)
                	{
                		uploadImageList();
                	}
                	else
                	{
						answerQuestion();
                	}
                }
            }
        });
    }
    private void checkCameraPermission(){
		PermissionsManager.getInstance()
			.requestPermissionsIfNecessaryForResult(mContext, new String[]{
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					// Requests only the slots left under the limit of 3: with one image picked, up
					// to 2 more.
					ImageSelectorActivity.start(mContext, 3-resultImage.size(), ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
				}

				@Override
				public void onDenied(String permission) {
					String message = String.format(Locale.getDefault(),mContext.getString(R.string.message_denied),permission);
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				}
			});
    }
    private void answerQuestion(){
    	mContext.showProgress();
    	String images = "";
    	// Joins the URLs with commas and trims the trailing one, so {a, b} becomes "a,b"; with no
    	// uploads, images stays empty.
    	for(String url:uploadUrl){
    		images+=url+",";
    	}
    	if(images.length()>1){
    		images = images.substring(0,(images.length()-1));
    	}
    	CollectionHelper.getInstance().getProfessionDao().publishAnswer(question.professionQuestionId, answerContent.getText().toString(), images, new CallBackHandler(mContext) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress indicator is closed for any reply, but only what == 1 clears the
				// form.
				mContext.closeProgress();
				switch (msg.what){
					case 1:
						answerContent.setText("");
						resultImage.clear();
						uploadUrl.clear();
						// uploadIndex and uploadUrl must return to empty here, or the next
						// answer's upload chain would start past its first image and carry stale
						// URLs.
						uploadIndex = 0;
						mainAdapter.setData(resultImage);
						mainAdapter.notifyDataSetChanged();
						if (AnswerPW.this.onAnswerListener!=null){
							AnswerPW.this.onAnswerListener.onAnswerSuccess();
						}
						break;
					default:
						break;
				}
			}
		});
    }
	/**
	 * 上传图片
	 */
	public void uploadImageList() {
		// Entry point of the upload chain and also its step: each successful upload calls back in
		// with uploadIndex one higher.
		if (resultImage.size() > 0 && uploadIndex < resultImage.size()) {
			uploadFile = new File(resultImage.get(uploadIndex));
			int max = 100;
			// percent equals the size in KB, so files over 100 KB are downsampled by half and
			// recompressed at JPEG quality 50 into a copy in the cache dir, which is uploaded instead;
			// the picked file is never written.
			long kb = Math.round(uploadFile.length() / 1024);
			long percent = kb * 100 / 100;
			// A 250 KB file is recompressed before upload, while an 80 KB file is sent unchanged.
			if (percent > max) {
				try {
					InputStream is = new FileInputStream(uploadFile);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap bitmap = BitmapFactory.decodeStream(is, null,
							options);
					File compressed = new File(mContext.getCacheDir(), "upload_" + uploadFile.getName());
					FileOutputStream out = new FileOutputStream(compressed);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.close();
					bitmap.recycle();
					uploadFile = compressed;
				} catch (Exception e) {
				}
			}
			// If compression threw, uploadFile still points at the picked file, so that file is
			// sent.
			uploadImage();
		}

		// After the last upload callback raises uploadIndex to the image count, this publishes the
		// answer; on the first call uploadIndex is 0 and nothing is published yet.
		if (uploadIndex > 0) {
			if (uploadIndex == resultImage.size()) {
				answerQuestion();
			}
		}
	}

	public void uploadImage() {
		// A null or missing file sends no request, so no callback arrives and the chain does not
		// continue.
		if (uploadFile != null) {
			if (uploadFile.exists()) {
				CollectionHelper
				.getInstance()
				.getYmUploadDao()
				.uploadImage(uploadFile, 1,
						1,
						new CallBackHandler(mContext) {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
									// Only a non-null URL advances uploadIndex and triggers the
									// next step.
									if(response.result!=null){
										uploadUrl.add(response.result);
										uploadIndex++;
										uploadImageList();
									}
									break;
								default:
									break;
				                    }
				                }
				            });
			}
		}
	}
	/**
	 * Adopts the caller's list object itself, so later clears and uploads act on that same list.
	 */
	public void setImages(ArrayList<String> images){
		resultImage = images;
		mainAdapter.setData(resultImage);
		mainAdapter.notifyDataSetChanged();
	}
	private boolean checkValues(){
    	// Blocks the answer when the current user is not the question's publisher and the
    	// profession types differ; the publisher, or an expert of the same type, passes.
    	if(BasicActivity.userId!=question.publishUserId&&professionTypeId!=question.professionTypeId){
    		SCToastUtil.showToast(mContext, "非本专业专家无法回复");
    		return false;
    	}

    	// Rejects without a message when there is neither text nor an image.
    	if(TextUtils.isEmpty(answerContent.getText().toString())&&resultImage.size()==0){
    		return false;
    	}
    	return true;
    }

    public interface onAnswerListener {
        void onAnswerSuccess();
    }
}
