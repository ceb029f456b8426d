/*
 * Declares media calls. The three upload methods send a File through a CallBackHandler, while the
 * two download methods take an Android Context and a Handler instead.
 */
package com.pelvano.expertfavor.dao;

import android.content.Context;
import android.os.Handler;

import com.pelvano.http.callback.CallBackHandler;

import java.io.File;

public interface YmUploadDao {

    void upload(File file, int mediaType, CallBackHandler callBackHandler);

    /**
     * The compress and cut flags accompany the file.
     */
    void uploadImage(File file, int isCompre, int isCutImage, CallBackHandler callBackHandler);

    void uploadChatImage(File file, int isCompre, int isCutImage, CallBackHandler callBackHandler);

    /**
     * Results of the download calls reach the caller through the given android.os.Handler rather
     * than a CallBackHandler.
     */
    void downloadVideo(Context context, String snapUrl,
                       Handler downloadVideoHandler);

    void downloadAuido(Context context, String audioUrl,
                       Handler downloadAudioHandler);
}
