package com.pelvano.expertfavor.dao;

import android.content.Context;
import android.os.Handler;

import com.pelvano.http.callback.CallBackHandler;

import java.io.File;

/**
 * Upload and download helpers.
 */
public interface YmUploadDao {

    void upload(File file, int type, CallBackHandler callBackHandler);

    /**
     * Width and height accompany the file.
     */
    void uploadImage(File file, int width, int height, CallBackHandler callBackHandler);

    void uploadChatImage(File file, int width, int height, CallBackHandler callBackHandler);

    /**
     * Progress or results go to the given android Handler rather than a CallBackHandler.
     */
    void downloadVideo(Context context, String snapUrl,
                       Handler downloadVideoHandler);

    void downloadAuido(Context context, String audioUrl,
                       Handler downloadAudioHandler);
}
