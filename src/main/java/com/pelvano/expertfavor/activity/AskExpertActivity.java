/*
 * Lets the user write a question for the expert passed in the intent, attach up to three images
 * and then pay for it. A tap on the ask button starts a chain of calls. Images are uploaded one at
 * a time, and large ones are recompressed first. Each returned URL is collected, and the question
 * is then sent with the comma-joined URLs as an advisory order. A payment order for it is fetched
 * and PayActivity is opened. The fields uploadIndex and uploadUrl carry the chain's progress
 * between callbacks and are reset when an upload fails.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.MainAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.AdvisoryOrder;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.model.TranOrder;
import com.pelvano.expertfavor.response.AdvisoryOrderResponse;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.expertfavor.response.TranOrderResponse;
import com.pelvano.expertfavor.utils.GlideCircleTransform;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.permission.PermissionsManager;
import com.pelvano.permission.PermissionsResultAction;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.view.ImageSelectorActivity;
import com.pelvano.views.MyGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 咨询专家
 *
 */
@ContentView(R.layout.activity_ask_expert)
public class AskExpertActivity extends BasicActivity {

	@ViewInject(R.id.iv_expert_logo)
	ImageView logo;

	@ViewInject(R.id.tv_expert_name)
	TextView expertName;

	@ViewInject(R.id.tv_price)
	TextView price;

	@ViewInject(R.id.et_question_content)
	EditText questionContent;

	@ViewInject(R.id.gv_images)
	MyGridView imagesGridView;

	/**
	 * 用户上传的图片
	 */
	private ArrayList<String> resultImage = new ArrayList<>();

	/**
	 * Comes from the intent extra "professionInfo". Its userId is the target of the submitted
	 * order, and initView leaves the header blank when it is null.
	 */
	private ProfessionInfo professionInfo;

	/**
	 * Set once the payment order is fetched. From then on, a tap on ask skips validation and
	 * upload and goes straight to payment.
	 */
	private TranOrder tranOrder;

	private MainAdapter mainAdapter;

	/**
	 * The order returned on submit. Its orderNumber is used to fetch the payment order and to open
	 * the detail list.
	 */
	private AdvisoryOrder advisoryOrder;

	/**
	 * 当前上传到服务器的文件
	 */
	private File uploadFile = null;

	/**
	 * 表示当前上传的是第几张
	 */
	private int uploadIndex = 0;

	/**
	 * 当前缓存了服务器回传的图片url
	 */
	private List<String> uploadUrl = new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onPageStart("AskExpertActivity");
		ViewUtils.inject(this);
		setTitleText("发布咨询");

		professionInfo = (ProfessionInfo) getIntent().getSerializableExtra(
				"professionInfo");
		// The adapter is given the same list that the selector result later replaces, and its cap
		// of 3 matches the count passed to the image selector.
		mainAdapter = new MainAdapter(context, R.layout.i_main, resultImage);
		mainAdapter.setMAX_SIZE(3);
		// 设置一个网格布局的Adapter
		imagesGridView.setAdapter(mainAdapter);
		imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断是否是空添加
				if (position == resultImage.size()) {
					// Only the cell just past the selected images, e.g. position 2 when two are
					// chosen, opens the permission check and the selector; a tap on an image does
					// nothing.
					checkCameraPermission();
				}
			}
		});
		initView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the result so that the callback registered in checkCameraPermission gets
		// onGranted or onDenied.
		PermissionsManager.getInstance()
				.notifyPermissionsChange(permissions, grantResults);
	}

	/**
	 * 检查相机权限后打开图片选择
	 */
	private void checkCameraPermission() {
		PermissionsManager.getInstance()
				.requestPermissionsIfNecessaryForResult(AskExpertActivity.this, new String[]{
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
					@Override
					public void onGranted() {
						// 打开选择,本次允许选择的数量
						ImageSelectorActivity.start(AskExpertActivity.this, 3, ImageSelectorActivity.MODE_MULTIPLE, true, true, false);
					}

					@Override
					public void onDenied(String permission) {
						// The denied message is formatted with the name of the refused permission.
						String message = String.format(Locale.getDefault(), getString(R.string.message_denied), permission);
						Toast.makeText(BaseActivity.context, message, Toast.LENGTH_SHORT).show();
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

	private void initView() {
		if (professionInfo != null) {
			Glide.with(this)
					.load(professionInfo.image)
					.centerCrop()
					.transform(new GlideCircleTransform(this))
					.dontAnimate()
					.error(R.drawable.icon_default_head)
					.into(logo);
			expertName.setText(professionInfo.nick);
			price.setText(professionInfo.price + "");
		}
	}

	/**
	 * 联系TA
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_ask)
	void ask(View view) {
		// The dialog is shown first; each branch either closes it or hands it to an async chain
		// whose callbacks close it.
		showProgress();
		// After a payment order exists, a repeat tap reopens payment without submitting the
		// question again.
		if (tranOrder != null) {
			pay();
		} else if (checkValues()) {
			if(resultImage.size()>0){
				uploadImageList();
			}else{
				// With no images, the order is submitted at once with an empty image string.
				publishRequirement();
			}
			
		} else {
			closeProgress();
		}
	}

	private void pay() {
		closeProgress();
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("tranOrder", tranOrder);
		// Request code 10001 is not matched in onActivityResult; only a result code of 2 from this
		// screen is acted on there.
		startActivityForResult(intent, 10001);
	}

	/**
	 * 获取订单信息
	 */
	private void getOrder() {
		// The order number returned by submit is needed to ask for the payment order; on failure,
		// the toast is shown.
		if (advisoryOrder != null) {
			CollectionHelper
					.getInstance()
					.getAdvisoryOrderDao()
					.payOrderForTran(advisoryOrder.orderNumber,
							new CallBackHandler(this) {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									// Success stores the payment order, so later taps on ask go
									// straight to pay.
									case 1:
										TranOrderResponse response = (TranOrderResponse) msg.obj;
										tranOrder = response.result;
										pay();
										break;
									// A -1 reply skips payment, opens the order details and
									// finishes this screen.
									case -1:
										seeDetail();
										closeProgress();
										break;
									}
								}
							});
		} else {
			SCToastUtil.showToast(this, "获取订单失败");
		}
	}

	private boolean checkValues() {
		boolean isOk = true;
		// Only an empty field is rejected; TextUtils.isEmpty does not trim, so a blank of spaces
		// passes.
		if (TextUtils.isEmpty(questionContent.getText().toString())) {
			SCToastUtil.showToast(context, "请填写您需要咨询的内容");
			isOk = false;
		}
		return isOk;
	}

	private void publishRequirement() {
		// Joins the URLs and drops the trailing comma, e.g. ["a","b"] becomes "a,b," and then
		// "a,b". An empty list stays "" and is not cut.
		String images = "";
		for (String image : uploadUrl) {
			images += image + ",";
		}
		if(images.length()>1){
			images = images.substring(0, images.length() - 1);
		}
		CollectionHelper
				.getInstance()
				.getAdvisoryOrderDao()
				.submitOrder(professionInfo.userId,
						questionContent.getText().toString(),
						images,new CallBackHandler(this) {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case 1:
									AdvisoryOrderResponse response = (AdvisoryOrderResponse) msg.obj;
									// After the question is stored, the payment order for it is
									// fetched.
									advisoryOrder = response.result;
									getOrder();
									break;
								}
							}
						});
	}
	
	/**
	 * 上传图片
	 */
	public void uploadImageList() {
		// Each call handles one image; the success callback in uploadImage raises uploadIndex and
		// calls this again.
		if (resultImage.size() > 0 && uploadIndex < resultImage.size()) {
			uploadFile = new File(resultImage.get(uploadIndex));
			int IMAGE_KB_SIZE = 100;
			InputStream is;
			// Size in whole KB. For example, 250,000 bytes is 244 KB, which is over 100, so the
			// image is recompressed.
			long length = uploadFile.length() / 1024;
			int kb = Math.round(length * 100 / 100);
			if (kb > IMAGE_KB_SIZE) {
				try {
					is = new FileInputStream(uploadFile);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 halves the width and the height, which keeps about a
					// quarter of the pixels, and the result is then saved as JPEG at quality 50.
					options.inSampleSize = 2;
					Bitmap sourceBitmap = BitmapFactory
							.decodeStream(is, null, options);
					// The smaller JPEG goes to a copy in the cache dir, which is uploaded instead;
					// the user's original image on disk is left as it is.
					File compressed = new File(getCacheDir(), "upload_" + uploadFile.getName());
					FileOutputStream fos = new FileOutputStream(compressed);
					sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
					fos.close();
					sourceBitmap.recycle();
					uploadFile = compressed;
				} catch (Exception e) {
				}
			}
			// If decoding or writing throws, uploadFile still points at the original image, and
			// that image is uploaded.
			uploadImage();
		}
		// Runs when the last callback has moved the index to the list size. With two images, index
		// 0 uploads, the callback moves it to 1, the second uploads, and it moves to 2, so the
		// order is submitted. The check for an index above 0 keeps the no-image path out.
		if (uploadIndex > 0 && uploadIndex == resultImage.size()) {
			publishRequirement();
		}
	}
	
	/**
	 * 上传图片
	 */
	public void uploadImage() {
		// Nothing is sent for a file that is absent on disk.
		if (uploadFile != null && uploadFile.exists()) {
			CollectionHelper
					.getInstance()
					.getYmUploadDao()
					.uploadImage(uploadFile,
							1,
							1,
							new CallBackHandler(AskExpertActivity.this) {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									switch (msg.what) {
									case 1:
										ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
										if (response.result != null) {
											uploadUrl.add(response.result);
											// The index only moves on a non-null URL; a failed or
											// empty response stops the chain below.
											uploadIndex++;
											uploadImageList();
											return;
										}
										break;
									}
									// The upload failed or gave no URL: the dialog closes and the
									// next tap uploads from the first image again.
									closeProgress();
									uploadIndex = 0;
									uploadUrl.clear();
								}
							});
		}
	}
	
	// 处理图片选择和支付页面的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 图片选择返回
			case ImageSelectorActivity.REQUEST_IMAGE:
				// 拿到选中的图片路径集合
				resultImage = (ArrayList<String>) data.getSerializableExtra(ImageSelectorActivity.REQUEST_OUTPUT);
				mainAdapter.setData(resultImage);
				mainAdapter.notifyDataSetChanged();
				break;
			}
		}
		// A result code of 2 is checked outside the RESULT_OK switch for any request and goes to
		// the order details.
		if (resultCode == 2) {
			seeDetail();
		}
	}
	
	/**
	 * Needs advisoryOrder set, which holds on both callers' paths. The screen finishes so that
	 * Back does not return to the paid question.
	 */
	private void seeDetail(){
		Intent intent = new Intent(this, ConsultListActivity.class);
		intent.putExtra("orderNumber", advisoryOrder.orderNumber);
		intent.putExtra("type", 1);
		startActivity(intent);
		finish();
	}
}
