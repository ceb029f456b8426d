/*
 * Starts the splash and main screens in the Robolectric sandbox against the stub backend, running
 * the main looper and moving the clock through Ui. Each test first sets up its own user or data.
 * It then checks one of these: what the home tab shows, that back on the splash starts nothing,
 * that the banner stops and refills, that a failed page is asked for again, or that restored state
 * shows the types once they arrive.
 */
package com.pelvano.expertfavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelvano.expertfavor.activity.LoadingActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.fragment.MainIndexFragment;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.expertfavor.views.AutoAd;
import com.pelvano.http.callback.CallBackHandler;

import java.util.ArrayList;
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
        // nanoTime mod 100000 tags the title, so the home list can be searched for this run's
        // requirement among those from earlier runs.
        String title = "开机测试需求" + System.nanoTime() % 100000;
        // Fails at once when the publish reply is not OK, before any screen starts.
        if (Ui.call(h -> CollectionHelper.getInstance().getProfessionDao()
                .publishQuestion(title, "内容", "", 1L, 0d, 3, 0, h)).what != CallBackHandler.OK) {
            throw new AssertionError("publish");
        }

        Ui.start(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Ui.settle(1500);
        // Moves the clock past the splash's delayed post; next then opens the MainActivity intent
        // the splash sent.
        Ui.later(5000);
        MainActivity main = Ui.next(MainActivity.class);
        // The title can only show once the home list has come from the backend.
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
        // After destroy the clock moves 5 s on; no started intent means the splash's delayed start
        // did not fire after back.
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
        // Eight seconds on the clock move the banner from page 0 to page 1 while the screen is
        // shown.
        assertEquals(1, banner.getCurrentItem());
        screen.pause().stop().destroy();
        Ui.later(8000);
        // After destroy the same 8 s leave it on page 1, so the turning stopped with the screen.
        assertEquals(1, banner.getCurrentItem());

        AutoAd ad = new AutoAd(RuntimeEnvironment.getApplication(), banner);
        ad.adForStrs(new String[]{"files/seed/ad_1.png", "files/seed/ad_2.png"});
        // Filled twice with the same two pages, the adapter must still count 2, not 4, and
        // showCircle must make exactly one dot per page.
        ad.adForStrs(new String[]{"files/seed/ad_1.png", "files/seed/ad_2.png"});
        LinearLayout dots = new LinearLayout(RuntimeEnvironment.getApplication());
        ad.showCircle(dots);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(dots.getChildCount(), banner.getAdapter().getCount());
    }

    @Test
    public void failedHomePageIsAskedForAgainAtTheNextPull() {
        Ui.login(Ui.newUser());
        String oldest = "翻页最早需求" + System.nanoTime() % 100000;
        // Publishes 11 requirements, the oldest first; the first home page shows the newest 10.
        for (int i = 0; i <= 10; i++) {
            String title = i == 0 ? oldest : oldest + "之后" + i;
            Ui.call(h -> CollectionHelper.getInstance().getProfessionDao().publishQuestion(title, "内容", "", 1L, 0d, 3, 0, h));
        }
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        AdapterView<?> newest = main.findViewById(R.id.lv);
        Ui.waitFor(() -> newest.getCount() == 10);
        MainIndexFragment home = (MainIndexFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainIndexFragment).findFirst().get();
        // The first footer refresh fails offline. The second, made online, must ask for the same
        // next page, whose first item lands at position 10 and must be the oldest requirement.
        Ui.offline(() -> home.onFooterRefresh(null));
        home.onFooterRefresh(null);
        Ui.waitFor(() -> newest.getCount() > 10);
        assertEquals(oldest, ((Question) newest.getItemAtPosition(10)).questionTitle);
    }

    @Test
    public void homeRestoredInANewProcessShowsTheTypesOnceTheyCome() {
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitFor(() -> before.get().findViewById(R.id.gv_classify) != null);
        Bundle saved = new Bundle();
        before.saveInstanceState(saved).pause().stop().destroy();
        EPApplication.professionTypeList = new ArrayList<>(); // as in the new process, before the type request replied
        // Restores from the saved bundle; waitFor passes only after the type request replies and
        // its names show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        Ui.waitFor(() -> Ui.texts(main).contains("法律咨询"));
    }
}
