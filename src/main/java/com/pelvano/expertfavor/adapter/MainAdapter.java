/*
 * Backs a photo-picking grid. Each cell shows one entry of a list of image paths or URLs, and one
 * add cell follows until the list reaches MAX_SIZE. getCount decides how many cells exist. getView
 * draws either a picture with an optional delete button or the add icon, and the delete button
 * removes the entry from the caller's list and refreshes the grid. getImages joins the current
 * entries into one comma-separated string, and setDeleteFlag and setMAX_SIZE take effect on the
 * next redraw.
 */
package com.pelvano.expertfavor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvano.expertfavor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * @ClassName: MainAdapter
 * @Description: GridView gridAdapter
 */
public class MainAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, so entries removed by the delete button are also gone from the list the
     * caller passed in.
     */
    private ArrayList<String> mList;
    private Context mContext;
    /**
     * When false, picture cells hide the delete button instead of wiring it.
     */
    private boolean deleteFlag = true;
    /**
     * Cap on picture entries, 9 unless setMAX_SIZE changes it.
     */
    private int MAX_SIZE = 9;

    public MainAdapter(Context context, int flag, ArrayList<String> dataList) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = dataList;
    }

    /**
     * With MAX_SIZE 9, 3 entries give 4 cells (3 pictures plus the add cell), while 9 entries give
     * 9 cells and no add cell.
     */
    public int getCount() {
        // 返回 list +1，要不然不能添加图片了
        return mList.size() == MAX_SIZE ? MAX_SIZE : mList.size() + 1;
    }

    public String getItem(int position) {
        return mList.get(position);
    }

    /**
     * Every cell reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, which the
        // SuppressLint annotation covers.
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.i_main, null);
        holder.imageView = (ImageView) view.findViewById(R.id.iv_image);
        holder.btnDelete = (ImageView) view.findViewById(R.id.btn_delete);

        // Position equal to the list size is the extra cell that getCount adds past the last
        // picture.
        if (position == mList.size()) {// 最后一个 显示为 加号
            holder.imageView.setBackgroundResource(R.drawable.icon_add_image); // 设置这一张为"+"号图片
            holder.btnDelete.setVisibility(View.GONE);
            if (position == MAX_SIZE) { // 达到上限时不显示加号
                holder.imageView.setVisibility(View.GONE);
            }
        } else { // 显示 上传的图片，和删除按钮
            holder.imageView.setBackgroundResource(0);

            // 网络图片加载缩略尺寸，本地图片从路径加载
            String photo = getItem(position);
            // Any entry containing http anywhere is loaded as a remote URL. Everything else is
            // read as a local file path.
            if (photo.contains("http")) {
                String url = photo.replace("YM0000", "240X240");
                Glide.with(mContext).load(url).centerCrop().thumbnail(0.5f)
                        .placeholder(R.drawable.icon_default_load)
                        .error(R.drawable.icon_default_load).dontAnimate()
                        .into(holder.imageView);

            } else {
                Glide.with(mContext).load(new File(photo)).centerCrop()
                        .thumbnail(0.5f).placeholder(R.drawable.icon_default_load)
                        .error(R.drawable.icon_default_load).dontAnimate()
                        .into(holder.imageView);
            }

            if (deleteFlag) {
                holder.btnDelete.setVisibility(View.VISIBLE);

                // 删除事件
                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the one captured when this cell was bound.
                        // notifyDataSetChanged then rebinds every cell, so later entries move down
                        // by one.
                        mList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.btnDelete.setVisibility(View.GONE);
            }

        }

        return view;
    }

    /**
     * @ClassName: Holder
     * @Description: view Holder
     */
    private class Holder {
        public ImageView imageView;
        public ImageView btnDelete;
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<String> data) {
        // Replaces the list reference only. The grid shows the new data after the next
        // notifyDataSetChanged.
        mList = data;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setMAX_SIZE(int maxSize) {
        MAX_SIZE = maxSize;
    }

    /**
     * 获取用逗号隔开的图片路径。
     */
    public String getImages() {
        // Entries a.jpg and b.jpg build a.jpg,b.jpg, and a null or empty list returns an empty
        // result.
        String result = "";

        if (mList != null && mList.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (String s : mList) {
                sb.append(s + ",");
            }

            // Cuts off the comma the loop left after the last entry. The size check above ensures
            // the buffer is not empty here.
            result = sb.subSequence(0, sb.length() - 1).toString();
        }

        return result;
    }

}
