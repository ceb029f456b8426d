/*
 * Wraps each wallet and payment operation as one POST request. Each method builds a fresh
 * parameter map from its arguments, joins a fixed base address with one of the endpoint paths
 * below, and passes both to the inherited post with a CustomRequestCallBack. That callback is
 * built from the caller's handler and the response class the endpoint is read as, so results reach
 * callers through their handler rather than a return value. No state is kept between calls, so the
 * methods can be called in any order. The calls that act on an existing order (wallet, WeChat and
 * Alipay payment, single record lookup, resend) each send only a tranOrderId.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.dao.TranDao;
import com.pelvano.expertfavor.response.AlipayInfoResponse;
import com.pelvano.expertfavor.response.BankListResponse;
import com.pelvano.expertfavor.response.SystemBankResponse;
import com.pelvano.expertfavor.response.TranOrderResponse;
import com.pelvano.expertfavor.response.UserMoneyListResponse;
import com.pelvano.expertfavor.response.UserMoneyResponse;
import com.pelvano.expertfavor.response.WXPayResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/** 钱包实现
 */
public class TranDaoImpl extends BaseDaoImpl implements TranDao {
    private static final String API_TRAN_BANKINFOLIST = "api/Tran_bankInfoList"; //系统常用银行
    private static final String API_TRAN_MYBANKCARDS = "api/Tran_myBankCards"; //我的银行卡
    private static final String API_TRAN_REMOVEBANKCARD = "api/Tran_removeBankCard"; //删除银行账号
    private static final String API_TRAN_BINDBANKCARD = "api/Tran_bindBankCard"; //绑定银行卡
    private static final String API_TRAN_CHANGECASH = "api/Tran_changeCash"; //钱包转账到绑定银联卡 实现提现
    private static final String API_PAY_WALLETPAYTRAN = "api/Pay_walletPayTran"; //账户余额支付消费交易。
    private static final String API_PAY_WXPAYAPPPAYTRAN = "api/Pay_wxpayAppPayTran"; //微信支付消费交易。
    private static final String API_PAY_ALIPAYFASTPAYTRAN = "api/Pay_alipayFastPayTran"; //支付宝APP快捷支付
    private static final String API_TRAN_RECHARGEWALLET = "api/Tran_rechargeWallet"; //钱包充值
    private static final String API_TRAN_TRANRECORDS = "api/Tran_tranRecords"; //用户交易账目
    private static final String API_TRAN_TRANSINGLERECORD = "api/Tran_tranSingleRecord"; //单独获取交易记录条信息
    private static final String API_TRAN_RESENDTRAN = "api/Tran_resendTran"; //交易失败/无效重新发起交易

    @Override
    public void systemBankList(CallBackHandler handler) {
        // The map stays empty, so the endpoint path alone selects what is returned; myBankCards
        // does the same.
        Map<Object,Object> map=new HashMap<>();
        post("https://www.server.example/" + API_TRAN_BANKINFOLIST,map,new CustomRequestCallBack(handler,SystemBankResponse.class));
    }

    @Override
    public void myBankCards(CallBackHandler handler) {
        Map<Object,Object> map=new HashMap<>();
        post("https://www.server.example/" + API_TRAN_MYBANKCARDS,map,new CustomRequestCallBack(handler,BankListResponse.class));
    }

    @Override
    public void removeBankCard(long bankAccountId, CallBackHandler handler) {
        Map<Object,Object> map=new HashMap<>();
        // The id is autoboxed to Long as the map value; changeCash uses the same key to name the
        // card that receives the cash.
        map.put("bankAccountId",bankAccountId);
        post("https://www.server.example/" + API_TRAN_REMOVEBANKCARD,map,new CustomRequestCallBack(handler,CommonResponse.class));
    }

    @Override
    public void bindBankCard(long bankId, String accountNo, String openAccountLocation, CallBackHandler handler) {
        Map<Object,Object> map=new HashMap<>();
        // The values are stored as given, with no checks here; a null string still goes in under
        // its key, since HashMap accepts null values.
        map.put("bankId",bankId);
        map.put("accountNo",accountNo);
        map.put("openAccountLocation",openAccountLocation);
        post("https://www.server.example/" + API_TRAN_BINDBANKCARD,map,new CustomRequestCallBack(handler,CommonResponse.class));
    }

    @Override
    public void changeCash(String money, long bankAccountId, CallBackHandler handler) {
        Map<Object,Object> map=new HashMap<>();
        // money stays a String, so the amount is sent exactly as the caller formatted it, for
        // example "100.00", with no parsing or rounding on this side.
        map.put("money",money);
        map.put("bankAccountId",bankAccountId);
        post("https://www.server.example/" + API_TRAN_CHANGECASH,map,new CustomRequestCallBack(handler,CommonResponse.class));
    }

    @Override
    public void walletPayTran(String tranOrderId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("tranOrderId",tranOrderId);
        // The wallet payment is read as a plain CommonResponse. The WeChat and Alipay variants
        // below send the same single key but are read as their own response types.
        post("https://www.server.example/" + API_PAY_WALLETPAYTRAN, map , new CustomRequestCallBack(handler, CommonResponse.class));
    }

    @Override
    public void wxpayAppPayTran(String tranOrderId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("tranOrderId",tranOrderId);
        post("https://www.server.example/" + API_PAY_WXPAYAPPPAYTRAN, map , new CustomRequestCallBack(handler, WXPayResponse.class));
    }

    @Override
    public void alipayFastPayTran(String tranOrderId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("tranOrderId",tranOrderId);
        post("https://www.server.example/" + API_PAY_ALIPAYFASTPAYTRAN, map , new CustomRequestCallBack(handler, AlipayInfoResponse.class));
    }

    @Override
    public void rechargeWallet(String money, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("money",money);
        // Recharging is read as a TranOrderResponse, the same type resendTran expects.
        post("https://www.server.example/" + API_TRAN_RECHARGEWALLET, map , new CustomRequestCallBack(handler, TranOrderResponse.class));
    }

    @Override
    public void tranRecords(int tranType, int pageNo, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        // A tranType of 0 leaves the key out, so the request carries only pageNo. For example,
        // tranType 0 with pageNo 2 sends {pageNo=2}, while tranType 1 with pageNo 2 sends both
        // keys.
        if(tranType != 0)
            map.put("tranType",tranType);

        map.put("pageNo",pageNo);
        post("https://www.server.example/" + API_TRAN_TRANRECORDS, map , new CustomRequestCallBack(handler, UserMoneyListResponse.class));
    }

    @Override
    public void tranSingleRecord(String tranOrderId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("tranOrderId",tranOrderId);
        post("https://www.server.example/" + API_TRAN_TRANSINGLERECORD, map , new CustomRequestCallBack(handler, UserMoneyResponse.class));
    }

    @Override
    public void resendTran(String tranOrderId, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("tranOrderId",tranOrderId);
        post("https://www.server.example/" + API_TRAN_RESENDTRAN, map , new CustomRequestCallBack(handler, TranOrderResponse.class));
    }
}
