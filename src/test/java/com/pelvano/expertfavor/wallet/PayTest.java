/*
 * Pays stub-server orders through PayActivity by wallet, Alipay and WeChat, then checks the
 * order's paid flag and the wallet. The helpers create a logged-in user with a seeded balance and
 * an open order directly in the shared Store, under Store.LOCK each time. They then open
 * PayActivity on a TranOrder that carries that order's id and amount. Static switches on PayTask
 * and WXAPIFactory decide whether the payment answers report paid, and the After hook clears both.
 * A finishing PayActivity with result code 2 is what these tests treat as a settled payment.
 */
package com.pelvano.expertfavor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.pelvano.activity.BaseActivity;
import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.MinePackageActivity;
import com.pelvano.expertfavor.activity.PayActivity;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.model.TranOrder;
import com.pelvano.expertfavor.response.WalletAndPopResponse;
import com.pelvano.expertfavor.wxapi.WXPayEntryActivity;
import com.pelvano.http.callback.CallBackHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.Money;
import stub.server.Store;
import stub.server.WalletApi;

/** PayActivity paying a payment order (as a bounty or consult opens one) by wallet, Alipay and WeChat. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PayTest {
    @After
    public void unpaid() {
        // Both switches are static and outlive a test, so without this reset a paid setting would
        // carry into the tests that follow.
        PayTask.setTestPaid(false);
        WXAPIFactory.setTestPaid(false);
    }

    /** Logs a new user in with money in the wallet, as a consult payout would leave it. */
    static long userWith(double money) {
        // login sets BaseActivity.userId, which is read next to find the user's store record.
        Ui.login(Ui.newUser());
        long id = BaseActivity.userId;
        synchronized (Store.LOCK) {
            // Seeds the balance as an income record; for 50 the wallet list later shows +50.0.
            WalletApi.record(Store.user(id), money, "咨询收入", 1);
        }
        return id;
    }

    static Money.Order order(long payer, double money) {
        synchronized (Store.LOCK) {
            // Opens an order for the payer in the store, under the lock; its label is what the
            // wallet list shows after payment.
            return Money.open(Store.user(payer), money, "悬赏", () -> { });
        }
    }

    static boolean paid(Money.Order order) {
        // The paid flag is set on the server side, so it is read under the same lock.
        synchronized (Store.LOCK) {
            return order.paid;
        }
    }

    /** Opens PayActivity on the order, picks the way and taps pay. */
    static PayActivity pay(Money.Order order, int way) {
        // PayActivity gets the order only through this extra: the id as a string plus the total
        // amount.
        TranOrder tranOrder = new TranOrder();
        tranOrder.tranOrderId = String.valueOf(order.id);
        tranOrder.totalMoney = order.money;
        PayActivity pay = Ui.start(PayActivity.class, new Intent().putExtra("tranOrder", tranOrder));
        // Waits for the balance label, so the screen has loaded its data before a way is picked
        // and pay is tapped.
        Ui.waitFor(() -> Ui.texts(pay).contains("可用余额"));
        pay.findViewById(way).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        return pay;
    }

    @Test
    public void walletPaysTheOrderAndTheWalletShowsIt() throws Exception {
        // Worked numbers: 50 seeded minus the 30 order leaves 20.0, and the list shows both -30.0
        // and +50.0.
        long me = userWith(50);
        Money.Order order = order(me, 30);
        PayActivity pay = pay(order, R.id.btn_yu_pay);
        Ui.waitFor(pay::isFinishing);
        // Result code 2 together with finishing is how a successful payment shows here.
        assertEquals(2, shadowOf(pay).getResultCode());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(paid(order));

        MinePackageActivity wallet = Ui.start(MinePackageActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(wallet).contains("悬赏"));
        String texts = Ui.texts(wallet);
        assertTrue(texts, texts.contains("20.0\n") && texts.contains("-30.0\n") && texts.contains("+50.0\n"));
        Ui.shot(wallet, "wallet-paid");
    }

    @Test
    public void alipayAndWeChatAnsweringPaidSettleTheOrderWithTheBackend() throws Exception {
        // The wallet starts empty, so only the outside way can pay; the final check shows neither
        // payment took money from it.
        long me = userWith(0);
        Money.Order byAlipay = order(me, 30);
        PayTask.setTestPaid(true);
        PayActivity pay = pay(byAlipay, R.id.btn_alipay);
        Ui.waitFor(pay::isFinishing);
        assertEquals(2, shadowOf(pay).getResultCode());
        assertTrue(paid(byAlipay));

        Money.Order byWeChat = order(me, 40);
        WXAPIFactory.setTestPaid(true);
        PayActivity wx = pay(byWeChat, R.id.btn_wx_pay);
        // The WeChat answer comes back through a started activity. The test waits until one is
        // queued, then Ui.next runs WXPayEntryActivity so that PayActivity can finish.
        Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Ui.next(WXPayEntryActivity.class);
        Ui.waitFor(wx::isFinishing);
        Ui.shot(wx, "pay-wechat");
        assertEquals(2, shadowOf(wx).getResultCode());
        assertTrue(paid(byWeChat));
        assertEquals(0.0, wallet(), 0);
    }

    @Test
    public void tooLittleInTheWalletIsRefused() {
        long me = userWith(10);
        Money.Order order = order(me, 30);
        PayActivity pay = pay(order, R.id.btn_yu_pay);
        // 10 in the wallet cannot cover an order of 30, so the screen refuses locally and stays
        // open.
        Ui.settle(300);
        assertEquals("余额不足，无法支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // the backend refuses too, with the app's NO_MONEY code
        assertEquals(CallBackHandler.NO_MONEY, Ui.call(h -> CollectionHelper.getInstance().getTranDao()
                .walletPayTran(String.valueOf(order.id), h)).what);
        assertFalse(paid(order));
        // The refused payment leaves the balance at 10.0.
        assertEquals(10.0, wallet(), 0);
    }

    @Test
    public void unpaidAlipayOrWeChatAnswerLeavesTheOrderUnpaid() {
        long me = userWith(0);
        Money.Order order = order(me, 30);
        PayActivity alipay = pay(order, R.id.btn_alipay);
        // With the paid switch off, the Alipay answer is unpaid, so the screen toasts failure and
        // stays open.
        Ui.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alipay.isFinishing());

        // Clears toasts so the WeChat check cannot pass on the toast left by Alipay.
        ShadowToast.reset();
        PayActivity wx = pay(order, R.id.btn_wx_pay);
        Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Ui.next(WXPayEntryActivity.class);
        Ui.settle(200);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(wx.isFinishing());
        assertFalse(paid(order));

        MinePackageActivity wallet = Ui.start(MinePackageActivity.class, new Intent());
        // The order is still unpaid, so the wallet list shows it among its records.
        Ui.waitFor(() -> Ui.texts(wallet).contains("待支付"));
    }

    private static double wallet() {
        // Reads the balance through the app's member DAO, which is the same call the screens use.
        return ((WalletAndPopResponse) Ui.call(h -> CollectionHelper.getInstance()
                .getMemberDao().walletAndOther(h)).obj).result.wallet;
    }
}
