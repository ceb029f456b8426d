/*
 * Lists JobResume entries in rows that swipe open to show a delete menu, for the activity passed
 * in. The type fixed at construction decides two things: the label printed on every row (0 gives
 * the certificate label, anything else the case label) and which removal method of the activity
 * the menu calls. Rows are filled from the list given to setData, which replaces it and redraws.
 * Removal is handed to the activity; the adapter never edits the list itself.
 */
package com.pelvano.expertfavor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.JobResumeListActivity;
import com.pelvano.expertfavor.model.JobResume;
import com.pelvano.swipe.SwipeLayout;
import com.pelvano.swipe.adapters.BaseSwipeAdapter;
import com.pelvano.utils.ViewHolder;

import java.util.List;

/**
 * 简历证书（type 0）或工作案例列表，左滑出现删除
 */
public class SwipeJobResumeAdapter extends BaseSwipeAdapter {

    /**
     * Kept as the concrete activity type because the delete menu calls its removeJobResume and
     * removeJobCase directly.
     */
    private JobResumeListActivity context;
    /**
     * 0 means certificate mode and every other value means case mode, both for the row label and
     * for which removal runs.
     */
    private int type;
    /**
     * Null until the first setData call.
     */
    private List<JobResume> data;

    public SwipeJobResumeAdapter(JobResumeListActivity context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * 替换数据并刷新列表
     */
    public void setData(List<JobResume> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data has loaded.
        return data == null ? 0 : data.size();
    }

    @Override
    public JobResume getItem(int position) {
        // Reads straight from the list, so it relies on setData having been called and on position
        // being below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift whenever setData swaps in a new list.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_swipe_job_resume, parent, false);
    }

    @Override
    public void fillValues(int position, View convertView) {
        TextView tvType = ViewHolder.get(convertView, R.id.tv_type);
        TextView resume = ViewHolder.get(convertView, R.id.tv_resume);
        // Final so the click listener below can close this row.
        final SwipeLayout swipeLayout = ViewHolder.get(convertView, R.id.swipe);
        final JobResume item = getItem(position);
        tvType.setText(type == 0 ? "简历证书" : "工作案例");
        resume.setText(item.text);
        // 视图会被复用，删除按钮每次绑定当前行的数据
        ViewHolder.get(convertView, R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is closed before the activity is told to remove the item, so the
                // recycled view is not left swiped open.
                swipeLayout.close();
                if (type == 0) {
                    context.removeJobResume(item);
                } else {
                    context.removeJobCase(item);
                }
            }
        });
    }
}
