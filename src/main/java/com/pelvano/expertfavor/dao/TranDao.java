package com.pelvano.expertfavor.dao;

import com.pelvano.http.callback.CallBackHandler;

/**
 * Payment calls address an order by string id.
 */
public interface TranDao {

    void walletPayTran(String orderId, CallBackHandler callBackHandler);

    void wxpayAppPayTran(String orderId, CallBackHandler callBackHandler);

    void alipayFastPayTran(String orderId, CallBackHandler callBackHandler);

    /**
     * The amount is passed as a string, unparsed here.
     */
    void rechargeWallet(String amount, CallBackHandler callBackHandler);

    /**
     * The first argument filters by transaction type; the second is the page.
     */
    void tranRecords(int tranType, int pageIndex, CallBackHandler callBackHandler);

    void tranSingleRecord(String orderId, CallBackHandler callBackHandler);

    void resendTran(String orderId, CallBackHandler callBackHandler);

    void myBankCards(CallBackHandler callBackHandler);

    void systemBankList(CallBackHandler callBackHandler);

    void bindBankCard(long bankId, String accountNo, String openAccountLocation,
                      CallBackHandler callBackHandler);

    void removeBankCard(long bankAccountId, CallBackHandler callBackHandler);

    /**
     * The amount is a String here; the bank account id is a long, as in removeBankCard.
     */
    void changeCash(String money,long bankAccountId, CallBackHandler callBackHandler);
}
