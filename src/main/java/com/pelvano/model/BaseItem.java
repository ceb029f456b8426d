/*
 * Serializable base for models; subclasses override the empty initFromJson to fill their fields,
 * and id starts at zero until something sets it.
 */
package com.pelvano.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:所有model的基类
 * </p>
 */
public abstract class BaseItem implements Serializable {

    private static final long serialVersionUID = 1393708776683762043L;

    public long id = 0;

    /**
     * 子类完成自己对象的解析,并调用此方法
     */
    public void initFromJson(JSONObject jsonObject) throws JSONException {

    }

}
