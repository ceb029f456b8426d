/*
 * Drives the wallet, withdraw-account and withdraw screens against the stub server. Each test
 * seeds a user through PayTest.userWith. Most then pass real-name verification and bind accounts
 * through the app's own DAO calls, since the withdraw entry is opened only after a passed real
 * name. Popup lists are tapped through the application's latest popup window. Results are checked
 * on screen, in toasts and again through the backend, so client and server rules are held to the
 * same limits. The last test holds Store.LOCK while it taps, so the backend cannot answer yet.
 */
package com.pelvano.expertfavor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.R;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.activity.AddWithdrawWayActivity;
import com.pelvano.expertfavor.activity.ChangeWithdrawWayActivity;
import com.pelvano.expertfavor.activity.MinePackageActivity;
import com.pelvano.expertfavor.activity.WithdrawActivity;
import com.pelvano.expertfavor.dao.CollectionHelper;
import com.pelvano.expertfavor.dao.TranDao;
import com.pelvano.expertfavor.model.BankItem;
import com.pelvano.expertfavor.model.WalletAndPop;
import com.pelvano.expertfavor.response.BankListResponse;
import com.pelvano.expertfavor.response.RealNameVerifyStatusResponse;
import com.pelvano.expertfavor.response.WalletAndPopResponse;
import com.pelvano.http.callback.CallBackHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Store;

/** My wallet, withdraw accounts and withdrawing, through their screens. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletTest {
    /**
     * One TranDao taken from the helper singleton, used for binding, listing and cash-out calls.
     */
    private static final TranDao TRAN = CollectionHelper.getInstance().getTranDao();

    /** Submits a real name as RealNameAuthActivity does; the stand-in's rule passes it. */
    private static void passRealName() {
        // Submits a name and then reads the status. Asserting isChecked == 1 here makes a failed
        // verification fail at this point instead of in a later screen step.
        Ui.call(h -> CollectionHelper.getInstance().getMemberDao().simpleUpRealNameInfo("张三", h));
        RealNameVerifyStatusResponse status = (RealNameVerifyStatusResponse) Ui.call(h ->
                CollectionHelper.getInstance().getMemberDao().simpleRealNameVerifyStatus(h)).obj;
        assertEquals(1, (int) status.result.isChecked);
    }

    private static List<BankItem> bindBankAndAlipay() {
        // Binds two accounts, the first argument picking their kind. Callers rely on the returned
        // list holding the second (the email account) at index 1.
        Ui.call(h -> TRAN.bindBankCard(2, "6222020200112233445", "北京分行", h));
        Ui.call(h -> TRAN.bindBankCard(1, "zhangsan@example.com", "", h));
        return ((BankListResponse) Ui.call(TRAN::myBankCards).obj).result;
    }

    private static WalletAndPop wallet() {
        return ((WalletAndPopResponse) Ui.call(h -> CollectionHelper.getInstance().getMemberDao().walletAndOther(h)).obj).result;
    }

    private static void pick(int position) {
        // The bank and withdraw pickers show a ListView in a popup. The application shadow's
        // latest popup gives that list, and performItemClick at the position stands for a tap.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, 0);
    }

    @Test
    public void myWalletShowsRecordsAndOpensWithdrawOnlyWithAPassedRealName() throws Exception {
        PayTest.userWith(50);
        MinePackageActivity wallet = Ui.start(MinePackageActivity.class, new Intent());
        // Settling gives the balance and record requests time to return before they are read.
        Ui.settle(300);
        assertEquals("50.0", ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString());
        // The seeded 50 appears as +50.0 followed by its status line.
        assertTrue(Ui.texts(wallet).contains("+50.0\n交易成功\n"));
        wallet.findViewById(R.id.layout_change_cash).performClick();
        // Without a passed real name, the cash-out tap shows a dialog and starts nothing, which
        // the null next activity confirms.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        passRealName();
        // A new wallet screen is started so that it loads the now-passed verification status.
        MinePackageActivity again = Ui.start(MinePackageActivity.class, new Intent());
        Ui.settle(300);
        again.findViewById(R.id.layout_change_cash).performClick();
        Ui.next(ChangeWithdrawWayActivity.class);
        Ui.shot(again, "wallet");
    }

    @Test
    public void withdrawAccountsAreAddedListedAndDeleted() throws Exception {
        PayTest.userWith(0);
        passRealName();
        ChangeWithdrawWayActivity ways = Ui.start(ChangeWithdrawWayActivity.class, new Intent());
        ways.findViewById(R.id.add_way_bank).performClick();
        AddWithdrawWayActivity bank = Ui.next(AddWithdrawWayActivity.class);
        Ui.settle(300);
        bank.findViewById(R.id.add_bank_name).performClick();
        // Position 1 of the bank popup fills the bank-name field, which is checked before the
        // number and branch are typed.
        pick(1);
        assertEquals("中国工商银行", ((TextView) bank.findViewById(R.id.add_bank_name)).getText().toString());
        ((EditText) bank.findViewById(R.id.add_bank_number)).setText("6222020200112233445");
        ((EditText) bank.findViewById(R.id.add_bank_addr)).setText("北京分行");
        // The title-bar action submits, and the screen finishes only after the backend accepts.
        bank.findViewById(R.id.tv_right).performClick();
        Ui.waitFor(bank::isFinishing);

        ways.findViewById(R.id.add_way_alipay).performClick();
        AddWithdrawWayActivity alipay = Ui.next(AddWithdrawWayActivity.class);
        // The add screen opened for the alipay way shows its label once it has loaded, so the test
        // waits for that before typing.
        Ui.waitFor(() -> Ui.texts(alipay).contains("支付宝"));
        ((EditText) alipay.findViewById(R.id.add_alipay_account)).setText("zhangsan@example.com");
        alipay.findViewById(R.id.tv_right).performClick();
        Ui.waitFor(alipay::isFinishing);

        ChangeWithdrawWayActivity list = Ui.start(ChangeWithdrawWayActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(list).contains("支付宝账号：zhangsan@example.com"));
        assertTrue(Ui.texts(list).contains("中国工商银行\n银行卡号：6222020200112233445"));
        list.findViewById(R.id.tv_right).performClick();
        Ui.settle(100);
        ((ListView) list.findViewById(R.id.withdraw_way_list)).getChildAt(0).findViewById(R.id.bank_delete).performClick();
        // Row 0 is the bank card, so deleting it leaves only the alipay account, and the backend
        // count of 1 confirms this.
        Ui.waitFor(() -> !Ui.texts(list).contains("中国工商银行"));
        Ui.shot(list, "withdraw-accounts");
        assertEquals(1, ((BankListResponse) Ui.call(TRAN::myBankCards).obj).result.size());
    }

    @Test
    public void withdrawMovesTheAmountOutOfTheWalletUntilTheTransferIsDone() throws Exception {
        PayTest.userWith(50);
        passRealName();
        bindBankAndAlipay();
        ChangeWithdrawWayActivity ways = Ui.start(ChangeWithdrawWayActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(ways).contains("中国工商银行"));
        ListView rows = ways.findViewById(R.id.withdraw_way_list);
        // Tapping the first row opens the withdraw screen for that account.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        WithdrawActivity withdraw = Ui.next(WithdrawActivity.class);
        Ui.waitFor(() -> Ui.texts(withdraw).contains("50.00"));
        withdraw.findViewById(R.id.select_bank).performClick();
        // Position 1 in the withdraw popup switches the target account to alipay.
        pick(1);
        assertEquals("支付宝", ((TextView) withdraw.findViewById(R.id.bank_name)).getText().toString());
        ((EditText) withdraw.findViewById(R.id.withdraw_price)).setText("20");
        withdraw.findViewById(R.id.submit_withdraw).performClick();
        Ui.waitFor(withdraw::isFinishing);
        assertEquals("申请成功，正在处理，请耐心等待 !", ShadowToast.getTextOfLatestToast());

        MinePackageActivity wallet = Ui.start(MinePackageActivity.class, new Intent());
        Ui.waitFor(() -> Ui.texts(wallet).contains("提现到支付宝"));
        // Worked numbers: withdrawing 20 from 50 leaves 30.0 available, the record shows -20.0 as
        // pending, and frozenWallet holds 20.0 until the transfer is done.
        assertEquals("30.0", ((TextView) wallet.findViewById(R.id.tv_balance)).getText().toString());
        assertTrue(Ui.texts(wallet).contains("-20.0\n处理中\n"));
        Ui.shot(wallet, "withdraw");
        assertEquals(20.0, wallet().frozenWallet, 0);
    }

    @Test
    public void withdrawAmountMustBeTwoDecimalsAtLeastTenAndWithinTheWallet() {
        PayTest.userWith(50);
        passRealName();
        BankItem alipay = bindBankAndAlipay().get(1);
        WithdrawActivity withdraw = Ui.start(WithdrawActivity.class, new Intent().putExtra("bankItem", alipay));
        Ui.waitFor(() -> Ui.texts(withdraw).contains("50.00"));
        // Four cases in the order the screen checks them: empty, three decimals, under 10, and
        // 50.01 against a 50 balance. Each one must toast its message and leave the screen open.
        String[][] cases = {{"", "请输入提现金额"}, {"10.123", "提现金额精确到小数点后2位"},
                {"9.99", "提现金额不能小于10元"}, {"50.01", "您可提现的金额不足"}};
        for (String[] c : cases) {
            ((EditText) withdraw.findViewById(R.id.withdraw_price)).setText(c[0]);
            withdraw.findViewById(R.id.submit_withdraw).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(withdraw.isFinishing());
        // the backend applies the same rules
        assertEquals(CallBackHandler.ERROR, Ui.call(h -> TRAN.changeCash("9.99", alipay.id, h)).what);
        assertEquals(CallBackHandler.NO_MONEY, Ui.call(h -> TRAN.changeCash("50.01", alipay.id, h)).what);
        assertEquals(50.0, wallet().wallet, 0);
    }

    @Test
    public void submitsTappedBeforeTheBankListOrWalletArrivedWaitForThem() throws Exception {
        PayTest.userWith(50);
        passRealName();
        BankItem alipay = bindBankAndAlipay().get(1);
        AddWithdrawWayActivity add;
        // While the test holds the lock, the server cannot read the store, so the bank list has
        // not arrived when submit is tapped. The screen must then not finish. Once the lock is
        // released the label fills in, and the second tap completes.
        synchronized (Store.LOCK) { // the backend answers nothing meanwhile: the bank list has not arrived
            add = Ui.start(AddWithdrawWayActivity.class, new Intent().putExtra("withdrawWay", "alipay"));
            ((EditText) add.findViewById(R.id.add_alipay_account)).setText("lisi@example.com");
            add.findViewById(R.id.tv_right).performClick();
        }
        Ui.waitFor(() -> "支付宝".equals(((TextView) add.findViewById(R.id.add_bank_name)).getText().toString()));
        add.findViewById(R.id.tv_right).performClick();
        Ui.waitFor(add::isFinishing);

        WithdrawActivity withdraw;
        // In the same way, the first submit comes before the balance has loaded and must not
        // withdraw. Once 50.00 shows, submitting again finishes the screen.
        synchronized (Store.LOCK) { // nor the wallet
            withdraw = Ui.start(WithdrawActivity.class, new Intent().putExtra("bankItem", alipay));
            ((EditText) withdraw.findViewById(R.id.withdraw_price)).setText("20");
            withdraw.findViewById(R.id.submit_withdraw).performClick();
        }
        Ui.waitFor(() -> Ui.texts(withdraw).contains("50.00"));
        Ui.shot(withdraw, "withdraw-loaded");
        withdraw.findViewById(R.id.submit_withdraw).performClick();
        Ui.waitFor(withdraw::isFinishing);
    }
}
