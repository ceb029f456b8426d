/*
 * Fills a ViewPager with full-width banner pages and turns them on a timer. adForClass builds
 * clickable pages from AppAd items and adForStrs builds plain pages from image paths. Each of them
 * installs the page-change listener, replaces the adapter and restarts the timer runnable on the
 * shared handler. showCircle draws one dot per page, using the size left by the last adFor call,
 * so it must run after one of them; the listener then keeps the highlighted dot in step with the
 * current page.
 */
package com.pelvano.expertfavor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelvano.adapter.MyFramePagerAdapter;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.activity.WebActivityWithJs;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.model.AppAd;
import com.pelvano.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AutoAd
{
	private Context context;
	private ViewPager viewpager;
	/**
	 * The handler is static, so it is shared by every AutoAd instance; the screen removes this
	 * banner's runnable with stop() when it is destroyed.
	 */
	private static Handler handler = new Handler();
	private Runnable viewpagerRunnable;
	/**
	 * Delay in milliseconds between automatic page turns, here 8 seconds.
	 */
	private final int TIME = 8000;//定制时间
	/**
	 * Page views for the current adapter; each adFor call clears and refills this list and hands
	 * it to MyFramePagerAdapter.
	 */
	private List<View> lists = new ArrayList<View>();
	
	/**
	 * Page count from the last adFor call; showCircle draws this many dots.
	 */
	private int size;
	/**
	 * Dot container set by showCircle; the listener checks it for null, so pages may turn before
	 * any dots exist.
	 */
	private LinearLayout layout;
	/**
	 * Never changed in the shown code, so showCircle always highlights the first dot.
	 */
	private int circleIndex = 0;

	public AutoAd(Context context, ViewPager viewpager)
	{
		this.context = context;
		this.viewpager = viewpager;
	}

	public void adForClass(final List<AppAd> adItems)
	{
		initListener(this.viewpager);
		lists.clear();
		size = adItems.size();
		for (int i = 0; i < adItems.size(); i++)
		{
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_ad_image, null);
			ImageView imageview = (ImageView) view
					.findViewById(R.id.imageview);
			ViewGroup.LayoutParams para = imageview.getLayoutParams();
			para.width = DisplayUtils.getScreenWidth();
			// Height is 300/960 of the screen width in integer math; a 1080-pixel-wide screen
			// gives 1080*300/960 = 337 pixels.
			para.height = DisplayUtils.getScreenWidth()*300/960;
			imageview.setLayoutParams(para);
			Glide.with(context)
					.load(adItems.get(i).smallImage).centerCrop().dontAnimate()
					.into(imageview);
			// The tag carries the ad's index, so the click handler can look up that ad's title and
			// outLink when the page is tapped.
			imageview.setTag(i);
			imageview.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context,
							WebActivityWithJs.class);
					intent.putExtra("webTitle", adItems.get(Integer.parseInt(v
							.getTag().toString())).adTitle);
					intent.putExtra("webUrl", adItems.get(Integer.parseInt(v
							.getTag().toString())).outLink);
					context.startActivity(intent);
				}
			});
			lists.add(view);
		}
		viewpager.removeAllViews();
		viewpager.setAdapter(new MyFramePagerAdapter(lists));
		// Each call replaces the previous timer runnable (initRunnable removes it), so one
		// auto-advance loop runs.
		initRunnable(this.viewpager);
	}

	/**
	 * Entries equal to "0" are skipped, and entries without "http" get PGlobalConfig.SERVER_IMAGE
	 * in front; the prefixed value is written back into the caller's array. For example {"0",
	 * "a.jpg"} yields one URL, SERVER_IMAGE + "a.jpg".
	 */
	public void adForStrs(String[] strs)
	{
		initListener(this.viewpager);
		lists.clear();
		
		List<String> imageUrls = new ArrayList<>();
		for(int i = 0;i<strs.length;i++)
		{
			if(!strs[i].equals("0"))
			{
				if(!strs[i].contains("http"))
				{
					strs[i] = PGlobalConfig.SERVER_IMAGE+strs[i];
				}
				imageUrls.add(strs[i]);
			}
		}
		// When nothing usable remains, one fixed default image is shown, so the banner always has
		// at least one page.
		if(imageUrls.size()==0)
		{
			imageUrls.add("http://img.weidiancdn.com/img/A/YMXXXX1997424-59221_YM0000.jpg");
		}
		size = imageUrls.size();
		
		
		for (int i = 0; i < imageUrls.size(); i++)
		{
			View view = LayoutInflater.from(context).inflate(
					R.layout.ac_ad_image, null);
			ImageView imageview = (ImageView) view
					.findViewById(R.id.imageview);
			ViewGroup.LayoutParams para = imageview.getLayoutParams();
			para.width = DisplayUtils.getScreenWidth();
			para.height = para.width/2;
			imageview.setLayoutParams(para);
			Glide.with(context)
					.load(imageUrls.get(i)).centerCrop().dontAnimate()
					.into(imageview);
			// The page list was cleared above, as in adForClass, so only this call's pages show.
			lists.add(view);
		}
		viewpager.setAdapter(new MyFramePagerAdapter(lists));
		// Because of the fallback above, this is always true here, so the timer always starts.
		if (lists.size() > 0)
		{
			initRunnable(viewpager);
		}
	}
	
	
	
	/**
	 * Rebuilds the dot row from scratch with one unpressed dot per page and marks dot circleIndex
	 * pressed; with size 0 no dots are added and the guard below skips the highlight.
	 */
	public void showCircle(LinearLayout layout){
		this.layout = layout;
		layout.removeAllViewsInLayout();
		for (int i = 0; i < size; i++)
		{
			ImageView iv = new ImageView(context);
			iv.setBackgroundResource(R.drawable.shop_banner_circle_unpressed);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			iv.setLayoutParams(params);
			layout.addView(iv);
		}
		if (layout.getChildCount() > 0)
			layout.getChildAt(circleIndex).setBackgroundResource(
					R.drawable.shop_banner_circle_pressed);
	}
	
	protected void initRunnable(final ViewPager viewpager)
	{
		// Removes the previous loop's pending post first; without this, repeated calls would stack
		// timers and turn pages faster.
		handler.removeCallbacks(viewpagerRunnable);
		viewpagerRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				int nowIndex = viewpager.getCurrentItem();
				int count = viewpager.getAdapter().getCount();

				// Wraps after the last page: with 3 pages, index 2 goes to 0, while index 0 goes
				// to 1.
				if ((nowIndex + 1) >= count)
				{
					viewpager.setCurrentItem(0);
				} else
				{
					viewpager.setCurrentItem(nowIndex + 1);
				}
				// Re-posts itself, so the loop runs until stop() or the next initRunnable removes
				// it.
				handler.postDelayed(viewpagerRunnable, TIME);
			}
		};
		handler.postDelayed(viewpagerRunnable, TIME);
	}

	/** Stops the auto-advance; called when the screen holding the banner is destroyed. */
	public void stop()
	{
		handler.removeCallbacks(viewpagerRunnable);
	}

	private void initListener(final ViewPager viewpager)
	{
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// Set true once the pager settles toward a page and reset on each new drag; IDLE with
			// false means the user dragged and let go without a page change.
			boolean isScrolled = false;

			@Override
			public void onPageScrollStateChanged(int state)
			{
				switch (state)
				{
				case ViewPager.SCROLL_STATE_IDLE:
					// 在首尾页拖动但未翻页时，循环跳到另一端
					if (viewpager.getCurrentItem() == viewpager.getAdapter()
							.getCount() - 1 && !isScrolled)
					{
						// With 4 pages, dragging past the last page without turning jumps to page
						// 0 and marks dot 0; the branch below does the same for a drag before page
						// 0.
						viewpager.setCurrentItem(0);
						if(layout!=null && layout.getChildCount()>0)
						{
							for (int i = 0; i < layout.getChildCount(); i++)
							{
								layout.getChildAt(i).setBackgroundResource(
										R.drawable.shop_banner_circle_unpressed);
							}
							layout.getChildAt(0).setBackgroundResource(
									R.drawable.shop_banner_circle_pressed);
						}
					} else if (viewpager.getCurrentItem() == 0 && !isScrolled)
					{
						viewpager.setCurrentItem(viewpager.getAdapter()
								.getCount() - 1);

						if(layout!=null && layout.getChildCount()>0)
						{
							for (int i = 0; i < layout.getChildCount(); i++)
							{
								layout.getChildAt(i).setBackgroundResource(
										R.drawable.shop_banner_circle_unpressed);
							}
							layout.getChildAt(viewpager.getAdapter().getCount() - 1).setBackgroundResource(
									R.drawable.shop_banner_circle_pressed);
						}
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					isScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isScrolled = true;
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(int index)
			{
				if(layout!=null && layout.getChildCount()>0)
				{
					for (int i = 0; i < layout.getChildCount(); i++)
					{
						layout.getChildAt(i).setBackgroundResource(
								R.drawable.shop_banner_circle_unpressed);
					}
					layout.getChildAt(index).setBackgroundResource(
							R.drawable.shop_banner_circle_pressed);
				}
			}
		});
	}
}
