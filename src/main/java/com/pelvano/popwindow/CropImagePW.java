/*
 * Popup that offers a camera photo, a gallery pick or cancel, and is shown over the parent view as
 * soon as it is constructed. Each choice first stores a millisecond-based file name and path in
 * the static fields, then starts an activity for result on the given Activity, with request code 1
 * for the camera and 2 for the gallery, and closes the popup.
 */
package com.pelvano.popwindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvano.utils.ViewHolder;
import com.yimilibrary.R;

import java.io.File;

public class CropImagePW extends PopupWindow {

    /**
     * Static, so all instances share them and they keep the last choice's values after the popup
     * is gone.
     */
    public static String imageName = "";
    public static String path;
    private Activity ctx;

    @SuppressWarnings("deprecation")
    public CropImagePW(final Activity context, View parent) {
        this.ctx = context;

        View view = View.inflate(context, R.layout.pws_image, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.FILL_PARENT);
        // An empty background with focusable and outside-touchable set lets an outside touch or
        // the back key close the window.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();
        ViewHolder.get(view, R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 准备照片的存储路径
                imageName = String.valueOf(System.currentTimeMillis());

                // Example: a time of 12345 ms gives <external storage>/DCIM/Camera/12345.png.
                File file = new File(Environment.getExternalStorageDirectory()
                        .getPath() + "/DCIM/Camera/", imageName + ".png");
                path = file.getPath();
                Uri imageUri = Uri.fromFile(file);
                // EXTRA_OUTPUT asks the camera app to write the full-size image to this file.
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                openCameraIntent.putExtra("path", path);
                context.startActivityForResult(openCameraIntent, 1);
                dismiss();
                ll_popup.clearAnimation();
            }
        });

        // 图片
        ViewHolder.get(view, R.id.item_popupwindows_photo).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 预设图片名称
                        imageName = String.valueOf(System.currentTimeMillis());
                        // 图片存储地址
                        File file = new File(Environment
                                .getExternalStorageDirectory()
                                + "/DCIM/Camera/", imageName + ".png");
                        // The path is recorded although the gallery intent does not carry it; the
                        // picked image comes back as a URI in the result.
                        path = file.getPath();
                        // 通过intent 调用系统图库
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // CATEGORY_OPENABLE keeps to content that can be opened as a stream, and
                        // the type limits it to images.
                        intent.setType("image/*");
                        context.startActivityForResult(intent, 2);
                        dismiss();
                        ll_popup.clearAnimation();
                    }
                });
        // 取消
        ViewHolder.get(view, R.id.item_popupwindows_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        ll_popup.clearAnimation();
                    }
                });
    }

}
