package com.pelvano.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.BaseListAdapter;
import com.pelvano.utils.SCToastUtil;
import com.pelvano.utils.ViewHolder;
import com.yimilibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Image picker: a grid of the images on the device (the media store, plus the files under DCIM
 * and Pictures). Mode 2 returns the tapped image; mode 1 lets the user tick up to maxSelectNum and
 * returns them with "完成". The result goes to request code 66 as RESULT_OK with the Serializable
 * extra "outputList", an ArrayList of absolute paths.
 */
public class ImageSelectorActivity extends Activity {

    public static final int REQUEST_IMAGE = 66;
    public static final String REQUEST_OUTPUT = "outputList";
    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 2;

    private int maxSelectNum;
    private int mode;
    private final ArrayList<String> selected = new ArrayList<String>();
    private TextView done;
    private BaseListAdapter<String> adapter;

    /**
     * showCamera, enablePreview and enableCrop are taken for the caller's sake; this picker has
     * no camera cell, preview or crop.
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean showCamera,
                             boolean enablePreview, boolean enableCrop) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("maxSelectNum", maxSelectNum);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_selector);
        maxSelectNum = getIntent().getIntExtra("maxSelectNum", 9);
        mode = getIntent().getIntExtra("mode", MODE_MULTIPLE);
        done = (TextView) findViewById(R.id.tv_image_selector_done);
        done.setVisibility(mode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.size() > 0) {
                    finishWith(selected);
                }
            }
        });
        updateDone();

        adapter = new BaseListAdapter<String>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_image_selector, parent, false);
                }
                ImageView image = ViewHolder.get(convertView, R.id.iv_image_selector);
                TextView check = ViewHolder.get(convertView, R.id.tv_image_selector_check);
                String path = getItem(position);
                Glide.with(ImageSelectorActivity.this).load(new File(path)).centerCrop().into(image);
                check.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        GridView grid = (GridView) findViewById(R.id.gv_image_selector);
        grid.setEmptyView(findViewById(R.id.tv_image_selector_empty));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                if (mode == MODE_SINGLE) {
                    ArrayList<String> one = new ArrayList<String>();
                    one.add(path);
                    finishWith(one);
                    return;
                }
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxSelectNum) {
                    selected.add(path);
                } else {
                    SCToastUtil.showToast(ImageSelectorActivity.this, "最多只能选择" + maxSelectNum + "张图片");
                }
                adapter.notifyDataSetChanged();
                updateDone();
            }
        });
        adapter.setListData(new ArrayList<String>(loadImages()));
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + maxSelectNum + ")");
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putExtra(REQUEST_OUTPUT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private Set<String> loadImages() {
        Set<String> paths = new LinkedHashSet<String>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), paths);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), paths);
        return paths;
    }

    private void scan(File dir, Set<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, paths);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }
}
