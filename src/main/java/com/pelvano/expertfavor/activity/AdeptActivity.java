/*
 * Edits up to three skill strings that arrive and leave as one "#"-joined "beGood" extra. onCreate
 * splits the incoming string into the adepts list, and the RecyclerView adapter shows one editable
 * row per entry. Typing writes back into the list at the row's current position. The delete button
 * removes a row, or clears it if it is the only one, and the add button appends an empty row.
 * Saving joins the list again and returns it as the result on the launching intent.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.views.DividerItemDecoration;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 精通技能
 *
 */

@ContentView(R.layout.activity_adept)
public class AdeptActivity extends BasicActivity {
	@ViewInject(R.id.rv_adept)
	RecyclerView recyclerView;

	@ViewInject(R.id.btn_add_adept)
	TextView btnAdd;
	private List<String> adepts = new ArrayList<String>();

	private String beGood;
	private AdeptAdapter adeptAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("AdeptActivity");
		beGood = getIntent().getStringExtra("beGood");
		// The extra must be non-null. String.split drops trailing empty strings, but empty input
		// still yields one empty element: "a#b" gives two rows, "a##" gives one, and "" gives one
		// empty row.
		String[] skills = beGood.split("#");
		for (String skill : skills) {
			adepts.add(skill);
		}
		if (adepts.size() == 0) {
			adepts.add("");
		}
		setTitleText("擅长技能");
		setRightText("保存");
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adeptAdapter = new AdeptAdapter());
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		// Reusing the launching intent sends its other extras back as well, with beGood
		// overwritten by the edited value.
		Intent intent = getIntent();
		intent.putExtra("beGood", getBeGood());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Joins the entries with "#" and then cuts the final separator: ["a", "b"] builds "a#b#" and
	 * returns "a#b". Empty rows are kept, so ["a", ""] returns "a#".
	 */
	private String getBeGood() {
		StringBuffer sb = new StringBuffer();
		for (String skill : adepts) {
			sb.append(skill + "#");
		}
		// nothing to trim for an empty list
		if (sb.length() == 0) {
			return "";
		}
		return sb.substring(0, sb.length() - 1);
	}

	@OnClick(R.id.btn_add_adept)
	void addAdept(View view) {
		// The cap of three counts empty rows as well as filled ones.
		if (adepts.size() >= 3) {
			SCToastUtil.showToast(context, "最多只能添加3条");
		} else {
			adepts.add("");
			adeptAdapter.notifyItemInserted(adepts.size() - 1);
		}
	}

	public class AdeptAdapter extends RecyclerView.Adapter<AdeptAdapter.AdeptHolder> {

		@Override
		public AdeptHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			AdeptHolder holder = new AdeptHolder(
					LayoutInflater.from(AdeptActivity.this).inflate(R.layout.item_adept, parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(final AdeptHolder holder, int position) {
			String adept = "";

			// getItemCount reports one row even for an empty list, so position 0 may have no
			// entry; this size check leaves that row blank instead of calling get on an empty
			// list.
			if (adepts.size() > 0)
				adept = adepts.get(position);
			holder.adeptName.setText(adept);
			holder.adeptName.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Uses the holder's current adapter position rather than the position it was
					// bound at, because that position shifts when rows above it are removed.
					adepts.set(holder.getAdapterPosition(), s.toString());
				}
			});
			holder.btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
						return; // a second tap while the row is being removed
					}
					if (adepts.size() == 1) {
						// the last row is cleared, not removed, so the one row shown stays in the list
						adepts.set(0, "");
						adeptAdapter.notifyItemChanged(0);
						return;
					}
					// The list and the adapter are updated for the same position, so row indices
					// stay aligned with adepts.
					adepts.remove(holder.getAdapterPosition());
					adeptAdapter.notifyItemRemoved(holder.getAdapterPosition());
				}
			});
		}

		@Override
		public int getItemCount() {
			return adepts.size() == 0 ? 1 : adepts.size();
		}

		class AdeptHolder extends RecyclerView.ViewHolder {
			TextView adeptNum;
			EditText adeptName;
			ImageView btnDel;

			public AdeptHolder(View itemView) {
				super(itemView);
				adeptNum = ViewHolder.get(itemView, R.id.tv_adept_num);
				adeptName = ViewHolder.get(itemView, R.id.et_adept);
				btnDel = ViewHolder.get(itemView, R.id.btn_delete);
			}
		}
	}
}
