/*
 * Holds a user's wallet balance, frozen balance, withdrawable credit balance, credit score and
 * following count, read through ParseUtils after the base parsing.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 钱包实体类
 */
public class WalletAndPop extends BaseItem {

    private static final long serialVersionUID = 4591619285326546121L;

    /**
     * 用户ID
     */
    public long userId;

    /**
     * 钱包
     */
    public double wallet;

    /**
     * 冻结钱包
     */
    public double frozenWallet;

    /**
     * 信用值
     */
    public Integer creditScore;

    /**
     * 已关注人数
     */
    public Integer followedQuantity;
    
    /**
     * 可提取的钱包
     */
    public double canWithdrawCreditWallet;

    public WalletAndPop() {
    }

    @Override
    public void initFromJson(JSONObject p_item) throws JSONException {
        super.initFromJson(p_item);
        
        this.userId = ParseUtils.getJsonLong(p_item, "userId");

        // Balances are doubles, so sums such as wallet plus frozenWallet can carry binary rounding
        // error.
        this.wallet = ParseUtils.getJsonDouble(p_item, "wallet");

        this.frozenWallet = ParseUtils.getJsonDouble(p_item, "frozenWallet");

        this.creditScore = ParseUtils.getJsonInt(p_item, "creditScore");

        // The field name differs from its source: followedQuantity is read from the
        // "attentionQuantity" key, so renaming either side means checking the other.
        this.followedQuantity = ParseUtils.getJsonInt(p_item, "attentionQuantity");

        this.canWithdrawCreditWallet = ParseUtils.getJsonDouble(p_item, "canWithdrawCreditWallet");

    }

}
