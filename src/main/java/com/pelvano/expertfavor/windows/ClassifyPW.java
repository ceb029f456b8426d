/*
 * Drop-down popup listing profession types plus an "all" row, reporting the chosen entry to a
 * listener and then closing itself. The constructor does all the work: it inflates the layout,
 * sets up the window, shows it at once below the anchor view, then attaches the list adapter and
 * click handlers. A list tap passes that item's id and name; the all row passes a null id with
 * "全部". The listener may be null, and the popup still dismisses.
 */
package com.pelvano.expertfavor.windows;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.adapter.CategoryAdapter;
import com.pelvano.expertfavor.model.ProfessionType;
import com.pelvano.utils.DisplayUtils;
import com.pelvano.utils.ViewHolder;

import java.util.List;

/**
 * 分类选择
 * 
 */
public class ClassifyPW extends PopupWindow {
	private OnClassifyChangedListener changedListener;
	private CategoryAdapter adapter;

	@SuppressWarnings("deprecation")
	public ClassifyPW(Context context, View parent, List<ProfessionType> categories,
			OnClassifyChangedListener classifyChangedListener) {
		this.changedListener = classifyChangedListener;
		View contentView = View.inflate(context, R.layout.pw_classify, null);

		RelativeLayout allLayout = ViewHolder.get(contentView,
				R.id.layout_all);
		TextView name = ViewHolder
				.get(contentView, R.id.tv_category_name);
		ListView listView = ViewHolder.get(contentView, R.id.lv_classify);
		// 设置popupwindow窗口的宽高
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);
		// 相对于某个控件的位置（左下方），带偏移
		showAsDropDown(parent, -DisplayUtils.dip2px(context, 70),
				+DisplayUtils.dip2px(context, 5));
		// The window is already on screen here, shown from inside the constructor 70dp left of and
		// 5dp below the anchor's bottom-left corner, so callers must not call a show method again.
		update();
		name.setText("全部");
		adapter = new CategoryAdapter(context);
		adapter.setListData(categories);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's own list, so the id and name sent always
				// match the row that was drawn.
				ProfessionType professionType = adapter.getItem(position);
				if (changedListener != null) {
					changedListener.onClassifySelect(
							professionType.professionTypeId,
							professionType.professionTypeName);
				}
				dismiss();
			}
		});
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (changedListener != null) {
					// A null id stands for "every category", which is why the listener takes a
					// boxed Long rather than a long.
					changedListener.onClassifySelect(null, "全部");
				}
				dismiss();
			}
		});
	}

	/**
	 * The callback receives a null classifyType only from the all row, and a profession type id
	 * otherwise.
	 */
	public interface OnClassifyChangedListener {
		void onClassifySelect(Long classifyType, String classifyName);
	}
}
