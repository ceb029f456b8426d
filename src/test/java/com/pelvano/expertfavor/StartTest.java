package com.pelvano.expertfavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.pelvano.expertfavor.activity.LoadingActivity;
import com.pelvano.expertfavor.application.EPApplication;
import com.pelvano.expertfavor.config.PGlobalConfig;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.fragment.MainIndexFragment;
import com.pelvano.expertfavor.model.Question;
import com.pelvano.http.callback.CallBackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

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
    public void failedHomePageIsAskedForAgainAtTheNextPull() {
        Ui.login(Ui.newUser());
        String oldest = "翻页最早需求" + System.nanoTime() % 100000;
        for (int i = 0; i <= 10; i++) {
            String title = i == 0 ? oldest : oldest + "之后" + i;
            Ui.call(h -> CollectionHelper.getInstance().getProfessionDao().publishQuestion(title, "内容", "", 1L, 0d, 3, 0, h));
        }
        MainActivity main = Ui.start(MainActivity.class, new Intent());
        AdapterView<?> newest = main.findViewById(R.id.lv);
        Ui.waitFor(() -> newest.getCount() == 10);
        MainIndexFragment home = (MainIndexFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainIndexFragment).findFirst().get();
        String api = PGlobalConfig.SERVER_API;
        PGlobalConfig.SERVER_API = "http://localhost:1/"; // the network is down for one pull
        try {
            home.onFooterRefresh(null);
            Ui.settle(300);
        } finally {
            PGlobalConfig.SERVER_API = api;
        }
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        Ui.waitFor(() -> Ui.texts(main).contains("法律咨询"));
    }
}
