/*
 * Single-field text editor. The caller passes the starting text, helper text, a character limit
 * and an input kind as extras. Tapping the right-hand save action returns the edited text under
 * EXTRA_RESULT with RESULT_OK. The result travels on the launching Intent itself, so the caller
 * also gets back every extra it sent.
 */
package com.pelvano.expertfavor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.views.CustomDialog;

@ContentView(R.layout.activity_set_text)
public class SetTextActivity extends BasicActivity {

	public static final String EXTRA_MAX_LENGHT = "EXTRA_MAX_LENGHT";
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	public static final String EXTRA_HELP_TEXT = "EXTRA_HELP_TEXT";
	public static final String EXTRA_TEXT = "EXTRA_TEXT";
	public static final String EXTRA_RESULT = "EXTRA_RESULT";

	/**
	 * Values accepted in EXTRA_TYPE; any other value leaves the layout's input type unchanged.
	 */
	public static final int INPUT_TYPE_STRING = 0;// 标示类型
	public static final int INPUT_TYPE_DOUBLE = 1;// 标示类型

	public int max_length = 200;

	private CustomDialog.Builder builder;

	@ViewInject(R.id.et_input)
	MaterialEditText inputEdit;

	private String helpText; // 输入框提示文字
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("SetTextActivity");
		setTitleText("信息填写");
		setRightText("保存");

		helpText = getIntent().getStringExtra(EXTRA_HELP_TEXT);
		content = getIntent().getStringExtra(EXTRA_TEXT);

		// Falls back to 200 characters when the extra is absent, which matches the field's initial
		// value.
		max_length = getIntent().getIntExtra(EXTRA_MAX_LENGHT, 200);
		inputEdit.setMaxCharacters(max_length);

		int type = getIntent().getIntExtra(EXTRA_TYPE, INPUT_TYPE_STRING);
		init(type);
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

	private void init(int type) {
		inputEdit.setHelperText(helpText);
		// Shows the caller's starting text, so saving without edits returns it unchanged.
		inputEdit.setText(content);

		switch (type) {
		case INPUT_TYPE_STRING:
			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case INPUT_TYPE_DOUBLE:
			inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;

		default:
			break;
		}
	}

	private boolean checkChange() {
		if (!content.equals(inputEdit.getText().toString())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		// Intent.putExtra returns the same Intent, so the result is added to the original request
		// along with its extras.
		Intent data = getIntent()
				.putExtra(EXTRA_RESULT, inputEdit.getText().toString());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

}
