package com.pelvano.expertfavor.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;

import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.response.ResourcesUrlResponse;
import com.pelvano.http.callback.CallBackHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UpLoadImage
{
	/**
	 * Shared statics, overwritten by each upload; the reply handler works on its own upload's file
	 * and delete flag, copied when it is sent, and on its own callback.
	 */
	private static File uploadFile;
	private static boolean needDelete=true;
	private static String url;
	public static void upload(final Activity context,File file,String filename,final UpLoadImage.Back callback)
	{
		File fp = new File(Environment.getExternalStorageDirectory()
				+ "/RentMe/");
		if (!fp.exists())
			fp.mkdirs();
		uploadFile=new File(fp,filename);
		int max=300;
		// Integer division truncates to whole KB, e.g. 307,000 bytes gives 299, so the round call
		// changes nothing.
		int fileSize = Math.round(file.length()/1024*100/100);	
		// Files over 300 KB are re-encoded at half width and height as JPEG quality 50 into the
		// app folder.
		if(fileSize>max)
		{
			try
			{
				needDelete=true;
				 InputStream is = new FileInputStream(file);
			     BitmapFactory.Options options = new  BitmapFactory.Options();
			     options.inSampleSize = 2;
			     Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			     FileOutputStream fos=new FileOutputStream(uploadFile);  
			     bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);  
			     bitmap.recycle() ;   
			     fos.close();
			} 
			catch (Exception e)
			{
				// not decoded: the caller's file is sent as it is
				uploadFile=file;
				needDelete=false;
			}
		}
		else
		{
			// Small files are sent as they are and must not be deleted, as they belong to the
			// caller.
			uploadFile=file;
			needDelete=false;
		}
		final File sentFile=uploadFile;
		final boolean sentNeedDelete=needDelete;
		CollectionHelper.getInstance().getYmUploadDao()
		.uploadImage(uploadFile, 1, 1, new CallBackHandler(context){

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				// Only what 1 (success) is handled; other results never reach the callback.
				case CallBackHandler.OK:
					ResourcesUrlResponse r=(ResourcesUrlResponse)msg.obj;
					// The result holds the url that ResourcesUrlResponse read from "data".
					url=r.result;
					if(callback!=null)
						callback.back(url);
					// only the compressed copy is ours to delete, not the caller's original
					if(sentNeedDelete)
						sentFile.deleteOnExit();
					break;
				}
			}
			
		});
	}
	public interface Back
	{
		public void back(String url);
	}
	
}
