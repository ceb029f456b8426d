// Stand-in for WeChat pay (com.tencent.mm.sdk): BaseReq, a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
