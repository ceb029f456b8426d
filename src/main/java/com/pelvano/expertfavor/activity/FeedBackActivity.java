/*
 * Collects feedback text and up to three picked images, and sends them as one feedback entry. On
 * submit with images, uploadImageList and the uploadImage callback take turns: each upload adds
 * one URL and advances uploadIndex until every picked image has a URL, and then publishRequirement
 * posts the text with the URLs joined by commas. Without images it posts at once. Any failure
 * resets uploadIndex and uploadUrl, so the next submit uploads every image again from the first.
 */
package com.pelvano.expertfavor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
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

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BasicActivity {

	@ViewInject(R.id.et_content)
	EditText content;

	@ViewInject(R.id.gv_images)
	GridView imagesGridView;

	private MainAdapter mainAdapter;

	/**
	 * Paths of the picked images; onActivityResult replaces the whole list, and the upload loop
	 * walks it by uploadIndex.
	 */
	private ArrayList<String> resultImage = new ArrayList<>();

	// 要上传的文件
	private File uploadFile = null;
	// 已经上传了几个
	private int uploadIndex = 0;

	/**
	 * Server URLs of the images uploaded so far, in the same order as resultImage.
	 */
	private List<String> uploadUrl = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("FeedBackActivity");

		setTitleText("需求反馈");

		mainAdapter = new MainAdapter(context, R.layout.i_main, resultImage);
		mainAdapter.setMAX_SIZE(3);
		imagesGridView.setAdapter(mainAdapter);
		imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a tap on the cell just past the last picked image opens the picker; with
				// two images picked that is position 2.
				if (position == resultImage.size()) {
					checkCameraPermission();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the results to PermissionsManager so the pending PermissionsResultAction from
		// checkCameraPermission gets onGranted or onDenied.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	private void checkCameraPermission() {
		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this,
				new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new PermissionsResultAction() {

					@Override
					public void onGranted() {
						// Asks for at most 3 images in multiple mode; the chosen paths come back
						// in onActivityResult under REQUEST_IMAGE.
						ImageSelectorActivity.start(FeedBackActivity.this, 3, ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
					}

					@Override
					public void onDenied(String permission) {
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

	private boolean validateInput() {
		// Only empty text is refused; text made of spaces passes.
		if (content.getText().toString().length() == 0) {
			SCToastUtil.showToast(this, "请填写内容");
			return false;
		} else {
			return true;
		}
	}

	@OnClick(R.id.btn_submit)
	void submit(View v) {
		if (validateInput()) {
			// The progress dialog stays up until the publish callback or a failed upload closes
			// it.
			showProgress();
			if (resultImage.size() > 0) {
				uploadImageList();
			} else {
				publishRequirement();
			}
		}
	}

	private void publishRequirement() {
		String images = "";
		// Joins the URLs: ["a", "b"] builds "a,b," and the trailing comma is cut to "a,b"; with no
		// images the string stays empty.
		for (String url : uploadUrl) {
			images += url + ",";
		}

		if (images.length() > 1) {
			images = images.substring(0, images.length() - 1);
		}
		CollectionHelper.getInstance().getFeedBackDao().addFeedBack("", content.getText().toString(), images,
				new CallBackHandler(this) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						closeProgress();
						switch (msg.what) {
							case 1:
								SCToastUtil.showToast(context, "提交成功");
								// Result code 1 tells the calling screen that the feedback was
								// saved.
								setResult(1);
								finish();
								break;
							default:
								// the next submit uploads the images again, as they may have changed
								uploadIndex = 0;
								uploadUrl.clear();
								break;
						}
					}
				});
	}

	public void uploadImageList() {
		// When every picked image has a URL, the upload step is done and the text is posted.
		if (uploadUrl.size() == resultImage.size()) {
			publishRequirement();
		} else {
			if (resultImage.size() > 0 && uploadIndex < resultImage.size()) {
				// One image per call; the next call comes from the upload callback after this
				// file's URL has been added.
				uploadFile = new File(resultImage.get(uploadIndex));
				// 压缩图片
				int size = 100;
				// The size in whole KB, since integer division drops the remainder: a 250,000-byte
				// file gives 244, which is over the 100 KB limit and gets compressed.
				int sourceFileSize = Math.round((uploadFile.length() / 1024L) * 100L / 100L);
				if (sourceFileSize > size) {
					try {
						// 读取图片
						InputStream inputStream = new FileInputStream(uploadFile);
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 2 halves the width and height, leaving a quarter of the
						// pixels. The result is written at JPEG quality 50 to a copy in the cache
						// dir, which is uploaded instead; the picked file is left as it is.
						options.inSampleSize = 2;
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
						// 压缩后的文件,输出流
						File compressed = new File(getCacheDir(), "upload_" + uploadFile.getName());
						FileOutputStream stream = new FileOutputStream(compressed);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
						stream.close();
						bitmap.recycle();
						// Set only after the compressed copy is written; if decoding or writing
						// throws, the catch leaves uploadFile pointing at the picked image, which
						// is uploaded uncompressed.
						uploadFile = compressed;
					} catch (Exception e) {
					}
				}
				uploadImage();
			}

			if (uploadIndex > 0 && uploadIndex == resultImage.size()) {
				publishRequirement();
			}
		}
	}

	public void uploadImage() {
		// Only a file that exists is sent; otherwise no request is made and no callback runs.
		if (uploadFile != null && uploadFile.exists()) {
			CollectionHelper.getInstance().getYmUploadDao().uploadImage(uploadFile, 1, 1, new CallBackHandler(this) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 1:
							ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
							if (response.result != null) {
								uploadUrl.add(response.result);
								uploadIndex++;
								// Advancing before the recursive call makes uploadImageList pick
								// the next path, or publish once the URL count matches the image
								// count.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ImageSelectorActivity.REQUEST_IMAGE:
					// The picker returns a new list, so it replaces resultImage and must be handed
					// to the adapter, which still holds the old one.
					resultImage = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
					mainAdapter.setData(resultImage);
					mainAdapter.notifyDataSetChanged();
					break;
			}
		}
	}
}
