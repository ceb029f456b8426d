/*
 * Collects a reward amount for a question whose title, content, end time, anonymity flag,
 * profession type and picked image paths arrive as intent extras, then publishes the question and
 * opens payment. The amount lives in the text field, either typed or filled from one of six preset
 * values shown in the grid. On submit, the images are uploaded one at a time: each upload callback
 * advances uploadIndex and calls uploadImageList again. When all are done, the question is
 * published with the returned URLs. A successful publish fetches a transaction order and starts
 * PayActivity, whose result code 2 returns the new question id to the caller.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.SpecAdapter;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.model.TranOrder;
import com.pelvano.expertfavor.response.QuestionResponse;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.expertfavor.response.TranOrderResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.utils.SCToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ContentView(R.layout.activity_submit_order)
public class SubmitOrderActivity extends BasicActivity implements SpecAdapter.OnSpecSelectListener{
	@ViewInject(R.id.et_money)
	EditText money;
	@ViewInject(R.id.gv_moneys)
	GridView moneysGridView;
	@ViewInject(R.id.tv_need_money)
	TextView needMoney;
	private List<String> specs = new ArrayList<String>();
	private SpecAdapter specAdapter;
	private TranOrder tranOrder;
	private Question question;
	/**
	 * Preset amounts for the grid; specs wraps this array through Arrays.asList, so that list is
	 * fixed-size.
	 */
	private String[] hotMoney = new String[]{"10","20","50","100","200","500"};
	private ArrayList<String> resultImage = new ArrayList<String>();
	private File uploadFile = null;
	/**
	 * Counts finished uploads and is also the index of the next image, so it must only grow by one
	 * per successful upload.
	 */
	private int uploadIndex = 0;
	/**
	 * Returned URLs, kept in the same order as resultImage.
	 */
	private List<String> uploadUrl = new ArrayList<String>();
	private String title;
	private String content;
	private String endTime;
	private int isAnonymous;
	private long professionTypeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("SubmitOrderActivity"); 
		setTitleText("发布需求");
		Intent data = this.getIntent();
		title = data.getStringExtra("title");
		content = data.getStringExtra("content");
		endTime = data.getStringExtra("endTime");
		isAnonymous = data.getIntExtra("isAnonymous", 0);
		professionTypeId = data.getLongExtra("professionTypeId", 0);
		// Replaces the empty list; submit calls resultImage.size(), so the caller is expected to
		// supply this extra.
		resultImage = data.getStringArrayListExtra("resultImage");
		specs = Arrays.asList(hotMoney);
		specAdapter = new SpecAdapter(this, this);
		specAdapter.setListData(specs);
		moneysGridView.setAdapter(specAdapter);
		moneysGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				specAdapter.setSelectIndex(position);
			}
		});
		money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, including text set by onSpecSelect or clear, and shows the
				// field as typed, e.g. "50" gives "支付50元".
				specAdapter.setSelectIndex(-1);
				needMoney.setText("支付"+s.toString()+"元");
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


	@OnClick(R.id.tv_clear)
	void clear(View v){
		// Leaves a value that submit parses as 0 and rejects.
		money.setText("0.0");
	}
	
	@Override
	public void onSpecSelect(String spec) {
		// Writing the preset into the field is what sets the amount; submit reads only the field.
		money.setText(spec);
	}
	
	@OnClick(R.id.tv_title_right)
	void submit(View v){
		showProgress();
		// tranOrder is set only after publishing and fetching the order both succeed, so a later
		// submit goes straight back to payment without publishing again.
		if(tranOrder==null){
			// An empty field counts as zero.
			double amount = money.getText().length() == 0 ? 0 : Double.valueOf(money.getText().toString());
			// Zero and negative amounts are rejected here, and the progress shown above is closed.
			if( amount <= 0){
				closeProgress();
				SCToastUtil.showToast(context, "悬赏金额必须大于1");
			}else{
				// With images, publishing waits for the last upload; without images it publishes
				// at once with an empty image string.
				if(resultImage.size() > 0){
					uploadImageList();
				}else{
					publishRequirement();
				}
			}
		}else{
			pay();
		}
	}
	
	private void publishRequirement(){
		String images = "";
		for(String url : uploadUrl){
			images += url +",";
		}
		// Drops the trailing comma, e.g. ["a","b"] gives "a,b," then "a,b"; with no URLs the
		// string stays "".
		if(images.length() > 1){
			images = images.substring(0, images.length()-1);
		}
		// The amount is parsed again from the field, and endTime such as "3天" becomes 3 once "天"
		// is removed.
		CollectionHelper.getInstance().getProfessionDao().publishQuestion(title, content, images, professionTypeId, Double
				.valueOf(money.getText().toString()), Integer.valueOf(endTime.replace("天", "")), isAnonymous, new CallBackHandler(context){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					QuestionResponse response = (QuestionResponse) msg.obj;
					// Kept for getOrder and for the id returned in onActivityResult.
					question = response.result;
					getOrder();
					break;
				}
			}
		});
	}
	
	
	/**
	 * Each call starts at most one upload. With two images: index 0 is sent, its callback raises
	 * the index to 1 and sends it, and the next callback raises it to 2, which skips the first
	 * block and publishes.
	 */
	public void uploadImageList(){
		if(resultImage.size() > 0 && uploadIndex < resultImage.size()){
			uploadFile = new File(resultImage.get(uploadIndex));
			long size = uploadFile.length()/1024 ;
			// Whole kilobytes by integer division, and *100/100 leaves the value unchanged, e.g.
			// 250000 bytes gives 244.
			int kb = Math.round(size * 100 / 100);
			// Files over 100 KB are uploaded as a half-width, half-height JPEG copy at quality 50 in
			// the cache dir; the picked file is left as it is. If recompressing fails, the original
			// file is uploaded.
			if(kb > 100){
				try {
					InputStream in= new FileInputStream(uploadFile); //将图片文件转化为输入流
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2; //图片的宽高缩小为原来的一半
					Bitmap bm = BitmapFactory.decodeStream(in, null, options);
					File compressed = new File(getCacheDir(), "upload_" + uploadFile.getName());
					FileOutputStream out = new FileOutputStream(compressed);
					bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.close();
					bm.recycle();
					uploadFile = compressed;
				}catch(Exception e){ }
			}
			uploadImage();
		}
		// uploadIndex > 0 keeps an empty image list from publishing here; submit publishes that
		// case itself.
		if(uploadIndex > 0 && uploadIndex == resultImage.size()){
			publishRequirement();
		}
	}
	
	public void uploadImage(){
		// The index moves on only when the server answers with a non-null URL.
		if(uploadFile != null && uploadFile.exists()){
			CollectionHelper.getInstance().getYmUploadDao().uploadImage(uploadFile, 1, 1, new CallBackHandler(this){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch(msg.what){
					case 1:
						ResourcesUrlResponse response = (ResourcesUrlResponse) msg.obj;
						if(response.result != null){
							uploadUrl.add(response.result);
							uploadIndex++;
							uploadImageList();
						}
						break;
					}
				}
			});
		}
	}
	
	private void getOrder(){
		CollectionHelper.getInstance().getProfessionDao().payQuestionForTran(question.professionQuestionId, new CallBackHandler(this){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1:
					TranOrderResponse response = (TranOrderResponse) msg.obj;
					tranOrder = response.result;
					pay();
					break;
				}
			}
		});
	}
	
	private void pay(){
		// Closes the progress opened in submit.
		closeProgress();
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("tranOrder", tranOrder);
		// onActivityResult acts on the result code alone and does not check this request code.
		startActivityForResult(intent, 10001);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the question id back on this activity's own intent and finishes with -1, which is
		// RESULT_OK.
		if(resultCode == 2){
			Intent intent = getIntent();
			intent.putExtra("professionQuestionId", question.professionQuestionId);
			setResult(-1, intent);
			finish();
		}
	}
}
