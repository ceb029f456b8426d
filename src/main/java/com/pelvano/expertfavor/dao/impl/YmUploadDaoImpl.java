/*
 * Moves media between the app and the resource servers. Uploads send a file in a multipart
 * RequestParams body to a PGlobalConfig server base plus a service path. Downloads write a remote
 * file to a local audio or video file through the inherited httpClient. Each upload first checks
 * that the file exists and reports FILE_NOT_EXITS without any request if it does not. A successful
 * download records the url-to-path pair in ResCacheDb and reports through an Android Handler; a
 * failed one deletes the target file.
 */
package com.pelvano.expertfavor.dao.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.YmUploadDao;
import com.pelvano.expertfavor.db.ResCacheDb;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;

import java.io.File;

/** 文件上传实现类
 */
public class YmUploadDaoImpl extends BaseDaoImpl implements YmUploadDao {
    /**
     * 音频
     */
    public final static int SOUND = 1;
    /**
     * 视频
     */
    public final static int VIDEO = 2;
    /**
     * mp3音频
     */
    public final static int SOUND_MP3 = 3;
    /**
     * 上传图片api
     */
    public static String API_IMAGE_SERVICE = "YmUpload_image";
    /**
     * 上传语音api
     */
    public static String API_SOUND_SERVICE = "YmUpload_soundFile";
    /**
     * 上传视频api
     */
    public static String API_VIDEO_SERVICE = "YmUpload_videoFile";

    @Override
    public void uploadImage(File file, int isCompre, int isCutImage, CallBackHandler callBackHandler) {
        // The null test must come first, or exists() would throw on a null file. Either failure
        // ends the call with only the FILE_NOT_EXITS message.
        if (file == null || !file.exists()) {
            callBackHandler.sendEmptyMessage(CallBackHandler.FILE_NOT_EXITS);
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file );
        // The flags are sent as decimal text, for example 1 becomes "1"; their effect is decided
        // by the server.
        params.addBodyParameter("isCompre", String.valueOf(isCompre));
        params.addBodyParameter("isCutImage", String.valueOf(isCutImage));

        params.addBodyParameter("fileFileName", file.getName());
        // The content type is image/png for every file, whatever its extension.
        params.addBodyParameter("fileContentType", "image/png");
        post(PGlobalConfig.SERVER_IMAGE + API_IMAGE_SERVICE, params,
                new CustomRequestCallBack(callBackHandler, ResourcesUrlResponse.class));
    }

    @Override
    public void downloadAuido(final Context context, final String url, final Handler handler) {
        // Every audio download targets the one path from BaseActivity.getAudioFile, so all calls
        // share that file location.
        String filePath = BaseActivity.getAudioFile().getAbsolutePath();
        httpClient.download(url, filePath,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                        // The cache row is written before the handler is told, so code reacting to
                        // the success message already finds the url mapped to the saved path.
                        ResCacheDb.getInstance(context).insert(url, fileResponseInfo.result.getAbsolutePath());
                        Message message = handler.obtainMessage();
                        // what = 1 marks success, and obj carries the downloaded file's absolute
                        // path as a String.
                        message.what = 1;
                        message.obj = fileResponseInfo.result.getAbsolutePath();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The file at the target path is removed so no partial download stays
                        // there. SERVER_ERROR is then sent whatever the cause of the failure.
                        File file = new File(filePath);
                        file.delete();
                        handler.sendEmptyMessage(CallBackHandler.SERVER_ERROR);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Progress is only logged; the handler receives no progress messages.
                        Log.d("process", "total = " + total + "   current = " + current);
                    }
                });
    }

    @Override
    public void downloadVideo(final Context context, final String url, final Handler handler) {
        // Same flow as downloadAuido, except the target path comes from
        // BaseActivity.getSurfaceFile.
        String filePath = BaseActivity.getSurfaceFile().getAbsolutePath();
        httpClient.download(url, filePath,
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                        Log.d("onSuccess", "onSuccess");
                        ResCacheDb.getInstance(context).insert(url, fileResponseInfo.result.getAbsolutePath());
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = fileResponseInfo.result.getAbsolutePath();
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.d("onFailure", "onFailure");
                        File file = new File(filePath);
                        file.delete();
                        handler.sendEmptyMessage(CallBackHandler.SERVER_ERROR);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        Log.d("process", "total = " + total + "   current = " + current);
                    }
                });
    }

    @Override
    public void uploadChatImage(File file, int isCompre, int isCutImage, CallBackHandler callBackHandler) {
        if (file == null || !file.exists()) {
            callBackHandler.sendEmptyMessage(CallBackHandler.FILE_NOT_EXITS);
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file );
        params.addBodyParameter("isCompre", String.valueOf(isCompre));
        params.addBodyParameter("isCutImage", String.valueOf(isCutImage));

        params.addBodyParameter("fileFileName", file.getName());
        params.addBodyParameter("fileContentType", "image/png");
        // Identical to uploadImage except that the base is SERVER_CHAT_RES instead of
        // SERVER_IMAGE.
        post(PGlobalConfig.SERVER_CHAT_RES + API_IMAGE_SERVICE, params,
                new CustomRequestCallBack(callBackHandler, ResourcesUrlResponse.class));
    }

    @Override
    public void upload(File file, int mediaType, CallBackHandler callBackHandler) {
        if (file == null || !file.exists()) {
            callBackHandler.sendEmptyMessage(CallBackHandler.FILE_NOT_EXITS);
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file );
        params.addBodyParameter("fileFileName", file.getName());

        // uploadUrl starts as the bare base, and only a matched mediaType appends a service path.
        String uploadUrl = PGlobalConfig.SERVER_CHAT_RES;

        switch (mediaType) {
            // SOUND and SOUND_MP3 share API_SOUND_SERVICE and differ only in content type. For
            // example, mediaType 3 posts to SERVER_CHAT_RES + "YmUpload_soundFile" with audio/mp3.
            case SOUND:
                params.addBodyParameter("fileContentType", "audio/amr");
                uploadUrl = uploadUrl + API_SOUND_SERVICE;
                break;
            case SOUND_MP3:
                params.addBodyParameter("fileContentType", "audio/mp3");
                uploadUrl = uploadUrl + API_SOUND_SERVICE;
                break;
            case VIDEO:
                params.addBodyParameter("fileContentType", "video/mp4");
                uploadUrl = uploadUrl + API_VIDEO_SERVICE;
                break;
            // Any other mediaType, such as 0, adds no content type and posts to the bare
            // SERVER_CHAT_RES.
            default:
                break;
        }

        post(uploadUrl, params,
                new CustomRequestCallBack(callBackHandler, ResourcesUrlResponse.class));
    }
}
