// Stand-in for WeChat pay (com.tencent.mm.sdk): ConstantsAPI, the request/response types.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
