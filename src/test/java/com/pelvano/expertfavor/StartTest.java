package com.pelvano.expertfavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.pelvano.expertfavor.activity.LoadingActivity;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.views.AutoAd;
import com.pelvano.http.callback.CallBackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the splash leads to the main screen, whose home tab is filled from the backend. */
@RunWith(AppRunner.class)
public class StartTest {
    @Test
    public void splashLeadsToHomeTabWithTypesAndRequirements() {
        Ui.login(Ui.newUser());
        String title = "开机测试需求" + System.nanoTime() % 100000;
        if (Ui.call(h -> CollectionHelper.getInstance().getProfessionDao()
                .publishQuestion(title, "内容", "", 1L, 0d, 3, 0, h)).what != CallBackHandler.OK) {
            throw new AssertionError("publish");
        }

        Ui.start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Ui.settle(1500);
        Ui.later(5000);
        MainActivity main = Ui.next(MainActivity.class);
        Ui.waitFor(() -> Ui.texts(main).contains(title));

        String home = Ui.texts(main);
        assertTrue(home, home.contains("法律咨询") && home.contains("最新需求"));
    }

    @Test
    public void backOnTheSplashLeavesTheApp() {
        ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Ui.settle(1500);
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        Ui.later(5000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The home banner turns its pages while shown and stops with the screen; filled again, it has only the new pages. */
    @Test
    public void homeBannerStopsWithTheScreenAndRefillsItsPages() {
        Ui.login(Ui.newUser());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        ViewPager banner = screen.get().findViewById(R.id.home_viewpager);
        Ui.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        Ui.later(8000);
        assertEquals(1, banner.getCurrentItem());
        screen.pause().stop().destroy();
        Ui.later(8000);
        assertEquals(1, banner.getCurrentItem());

        AutoAd ad = new AutoAd(RuntimeEnvironment.getApplication(), banner);
        ad.adForStrs(new String[]{"files/seed/ad_1.png", "files/seed/ad_2.png"});
        ad.adForStrs(new String[]{"files/seed/ad_1.png", "files/seed/ad_2.png"});
        LinearLayout dots = new LinearLayout(RuntimeEnvironment.getApplication());
        ad.showCircle(dots);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(dots.getChildCount(), banner.getAdapter().getCount());
    }
}
