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
     * Paging takes an explicit page size.
     */
    void tranRecords(int pageIndex, int pageSize, CallBackHandler callBackHandler);

    void tranSingleRecord(String orderId, CallBackHandler callBackHandler);

    void resendTran(String orderId, CallBackHandler callBackHandler);

    void myBankCards(CallBackHandler callBackHandler);

    void systemBankList(CallBackHandler callBackHandler);

    void bindBankCard(long bankId, String cardNumber, String cardHolder,
                      CallBackHandler callBackHandler);

    void removeBankCard(long bankId, CallBackHandler callBackHandler);

    /**
     * The card id is a String here while removeBankCard takes a long; moneyAmount is a long.
     */
    void changeCash(String bankCardId,long moneyAmount, CallBackHandler callBackHandler);
}
