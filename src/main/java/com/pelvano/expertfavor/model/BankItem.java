/*
 * Describes a user's bank card: owner id, bank name and logo, card type, account number, holder
 * name and the location where the account was opened. The string fields start as empty strings,
 * and initFromJson replaces all of them, plus id, with values read through ParseUtils.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持银行类
 *
 */
public class BankItem extends BaseItem {

    private static final long serialVersionUID = -8690246420369834640L;

    public long userId;
    /**
     * 银行名称
     */
    public String bankName = "";

    /**
     * 银行LOGO
     */
    public String bankLogo = "";

    /**
     * 银行卡类型
     */
    public int bankType;

    /**
     * 银行账号
     */
    public String accountNo = "";

    /**
     * 开户人姓名
     */
    public String accountPerson = "";

    /**
     * 开户行所在地
     */
    public String openAccountLocation = "";


    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException {
        super.initFromJson(jsonObject);
        // This is assigned after the super call, so the value read under the key id is the one the
        // object keeps, whatever BaseItem set first.
        this.id = ParseUtils.getJsonLong(jsonObject, "id");
        this.userId = ParseUtils.getJsonLong(jsonObject, "userId");
        this.bankName = ParseUtils.getJsonString(jsonObject, "bankName");
        this.bankLogo = ParseUtils.getJsonString(jsonObject, "bankLogo");
        this.bankType = ParseUtils.getJsonInt(jsonObject, "bankType");
        this.accountNo = ParseUtils.getJsonString(jsonObject, "accountNo");
        this.accountPerson = ParseUtils.getJsonString(jsonObject, "accountPerson");
        this.openAccountLocation = ParseUtils.getJsonString(jsonObject, "openAccountLocation");
    }
}
