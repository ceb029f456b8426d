/*
 * Plays the video named by the "videoPath" extra in a fixed-size VideoView with the toolbar
 * hidden. A progress indicator stays up until the player is prepared, and then playback starts on
 * its own. On an error, the indicator closes and a toast reports the format as unsupported.
 */
package com.pelvano.expertfavor.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.R;
import com.pelvano.utils.SCToastUtil;

@ContentView(R.layout.ac_video)
public class VideoActivity extends BasicActivity{

	@ViewInject(R.id.video)
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		MobclickAgent.onPageStart("VideoActivity"); 

		showProgress();
		hideToolBar(); 

		String path = getIntent().getStringExtra("videoPath");

		// Any path containing "http" is parsed as a URI; anything else is opened as a file path.
		if(path.contains("http")){
			videoView.setVideoURI(Uri.parse(path));
		}else{
			videoView.setVideoPath(path);
		}
		ViewGroup.LayoutParams  para;  
		para = videoView.getLayoutParams();  
		// Height is 3.2/3 of W and width 1.6/3, a 1:2 shape: with W 900, the height is 960 and the
		// width 480.
		para.height = (int)((W/3.0f)*3.2f);  
		para.width = (int)((W/3.0f)*1.6f);  
		videoView.setLayoutParams(para);  

		//通过OnPreparedListener 处理一些事件
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer mp) {
				closeProgress();
				videoView.start(); 
			}

		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				closeProgress();
				SCToastUtil.showToast(VideoActivity.this, "格式不支持！");
				return false;
			}

		});

	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
