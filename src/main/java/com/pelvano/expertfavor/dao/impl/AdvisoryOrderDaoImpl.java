/*
 * Wraps each consultation-order server endpoint in a method that builds a fresh parameter map from
 * its arguments and passes it, with an endpoint path, to the inherited map-based post. That post
 * adds the shared device, version, user and session fields, swaps the host prefix for
 * PGlobalConfig.SERVER_API, and sends asynchronously. The method returns at once, and the result
 * reaches the caller's CallBackHandler through a CustomRequestCallBack built with the response
 * class paired with that endpoint. No state is kept between calls apart from the constant paths,
 * and this class enforces no order between calls, such as submitting before paying.
 */
package com.pelvano.expertfavor.dao.impl;

import com.pelvano.expertfavor.dao.AdvisoryOrderDao;
import com.pelvano.expertfavor.response.AdvisoryOrderResponse;
import com.pelvano.expertfavor.response.ConsultContentListResponse;
import com.pelvano.expertfavor.response.ConsultListResponse;
import com.pelvano.expertfavor.response.ConsultResponse;
import com.pelvano.expertfavor.response.ProfessionPeopleQuantityResponse;
import com.pelvano.expertfavor.response.TranOrderResponse;
import com.pelvano.expertfavor.response.UserOrderQuantityResponse;
import com.pelvano.http.callback.CallBackHandler;
import com.pelvano.http.callback.CustomRequestCallBack;
import com.pelvano.http.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 咨询订单模块
 */
public class AdvisoryOrderDaoImpl extends BaseDaoImpl implements AdvisoryOrderDao {
    /**
     * 提交咨询订单
     */
    private final String SUBMIT_ORDER = "api/AdvisoryOrder_submitOrder";
    /**
     * 支付咨询订单推荐费
     */
    private final String PAY_ORDER_FORTRAN = "api/AdvisoryOrder_payOrderForTran";
    /**
     * 咨询人订单列表
     */
    private final String ADVISORY_ORDER_LIST_BYADVISORY_USERID = "api/AdvisoryOrder_advisoryOrderListByAdvisoryUser";
    /**
     * 专业达人接收到的订单
     */
    private final String ADVISORYORDERLISTBYPROFESSIONPEOPLEUSERID = "api/AdvisoryOrder_advisoryOrderListByProfessionPeopleUser";
    /**
     * 咨询人发布咨询内容
     */
    private final String PUBLISH_ADVISORY_CONTENT = "api/AdvisoryOrder_publishAdvisoryContent";
    /**
     * 专业人士回复
     */
    private final String PUBLISH_REPLY_CONTENT = "api/AdvisoryOrder_publishReplyContent";
    /**
     * 咨询人订单详情
     */
    private final String SINGLE_ADVISORY_ORDER_BY_ADVISORY_USER = "api/AdvisoryOrder_singleAdvisoryOrderByAdvisoryUser";
    /**
     * 专家达人单个订单详情
     */
    private final String SINGLE_ADVISORY_ORDER_BY_PROFESSION_PEOPLE_USER = "api/AdvisoryOrder_singleAdvisoryOrderByProfessionPeopleUser";
    /**
     * 咨询人订单详情内容列表
     */
    private final String ADVISORY_ORDER_CONTENT_LIST_BYADVISORYUSER = "api/AdvisoryOrder_advisoryOrderContentListByAdvisoryUser";
    /**
     * 达人、专家端查看订单详情内容
     */
    private final String ADVISORY_ORDER_CONTENT_LIST_BYPROFESSION_PEOPLEUSER = "api/AdvisoryOrder_advisoryOrderContentListByProfessionPeopleUser";
    /**
     * 同意咨询订单
     */
    private final String AGREE_ADVISORY_ORDER = "api/AdvisoryOrder_agreeAdvisoryOrder";
    /**
     * 拒绝咨询订单
     */
    private final String REFUSE_ADVISORY_ORDER = "api/AdvisoryOrder_refuseAdvisoryOrder";
    /**
     * 用户获取不同状态的订单
     */
    private final String ORDER_QUANTITY_BY_ADVISORYUSER = "api/AdvisoryOrder_orderQuantityByAdvisoryUser";
    /**
     * 达人端获取不同状态的订单
     */
    private final String ORDER_QUANTITY_PROFESSION_PEOPLE_USER = "api/AdvisoryOrder_orderQuantityProfessionPeopleUser";
    /**
     * 确认结束订单
     */
    private final String FINISH_ADVISORY_ORDER = "api/AdvisoryOrder_finishAdvisoryOrder";
    /**
     * 评价
     */
    private final String PUBLISH_EVALUATE = "api/AdvisoryOrder_publishEvaluate";

    /**
     * Sends the chosen expert's id with the text and images, and post turns the long id and every
     * other value into strings. A null text or images entry is dropped from the body rather than
     * sent. Example: submitOrder(42, "help", null) posts professionPeopleUserId=42 and text=help
     * plus the common fields, with no images field.
     */
    @Override
    public void submitOrder(long professionPeopleUserId, String text, String images, CallBackHandler handler) {
        // A new map per call is required because post clears the map after sending it.
        Map<Object, Object> map = new HashMap<>();
        map.put("professionPeopleUserId", professionPeopleUserId);
        map.put("text", text);
        map.put("images", images);
        // post rewrites this host prefix to PGlobalConfig.SERVER_API before the request goes out,
        // so only the relative path decides the endpoint.
        post("https://www.api-host.example/" + SUBMIT_ORDER, map, new CustomRequestCallBack<>(handler, AdvisoryOrderResponse.class));
    }

    /**
     * Only the order number is sent; the paying user is identified by the userId and sessionId
     * that post appends.
     */
    @Override
    public void payOrderForTran(String orderNumber, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        post("https://www.api-host.example/" + PAY_ORDER_FORTRAN, map, new CustomRequestCallBack<>(handler, TranOrderResponse.class));
    }

    /**
     * The list is filtered by orderStatus and paged by pageNo, and both ints are always sent
     * because primitives cannot be null. The consulting user is not passed here but comes from the
     * userId that post adds.
     */
    @Override
    public void advisoryOrderListByAdvisoryUserId(int orderStatus, int pageNo, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderStatus", orderStatus);
        map.put("pageNo", pageNo);
        post("https://www.api-host.example/" + ADVISORY_ORDER_LIST_BYADVISORY_USERID, map, new CustomRequestCallBack<>(handler, ConsultListResponse.class));
    }

    /**
     * Same keys and response class as the consulting user's list, with only the endpoint path
     * changed, so the caller picks the side by choosing the method.
     */
    @Override
    public void advisoryOrderListByProfessionPeopleUserId(int orderStatus, int pageNo, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderStatus", orderStatus);
        map.put("pageNo", pageNo);
        post("https://www.api-host.example/" + ADVISORYORDERLISTBYPROFESSIONPEOPLEUSERID, map, new CustomRequestCallBack<>(handler, ConsultListResponse.class));
    }

    /**
     * Posts a consulting user's message on an existing order; text or images may be null, and a
     * null one is left out of the body.
     */
    @Override
    public void publishAdvisoryContent(String orderNumber, String text, String images, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        map.put("text", text);
        map.put("images", images);
        post("https://www.api-host.example/" + PUBLISH_ADVISORY_CONTENT, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    /**
     * Mirrors publishAdvisoryContent for the expert's reply, with identical keys and
     * CommonResponse but a different endpoint.
     */
    @Override
    public void publishReplyContent(String orderNumber, String text, String images, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        map.put("text", text);
        map.put("images", images);
        post("https://www.api-host.example/" + PUBLISH_REPLY_CONTENT, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    /**
     * Fetches one order by its number for the consulting user; the expert-side method below sends
     * the same single key and pairs with the same ConsultResponse.
     */
    @Override
    public void singleAdvisoryOrderByAdvisoryUser(String orderNumber, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        post("https://www.api-host.example/" + SINGLE_ADVISORY_ORDER_BY_ADVISORY_USER, map, new CustomRequestCallBack<>(handler, ConsultResponse.class));
    }

    @Override
    public void singleAdvisoryOrderByProfessionPeopleUser(String orderNumber, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        post("https://www.api-host.example/" + SINGLE_ADVISORY_ORDER_BY_PROFESSION_PEOPLE_USER, map, new CustomRequestCallBack<>(handler, ConsultResponse.class));
    }

    /**
     * Pages through an order's message content with pageNo; the expert-side method after it uses
     * the same keys and ConsultContentListResponse.
     */
    @Override
    public void advisoryOrderContentListByAdvisoryUser(String orderNumber, int pageNo, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        map.put("pageNo", pageNo);
        post("https://www.api-host.example/" + ADVISORY_ORDER_CONTENT_LIST_BYADVISORYUSER, map, new CustomRequestCallBack<>(handler, ConsultContentListResponse.class));
    }

    @Override
    public void advisoryOrderContentListByProfessionPeopleUser(String orderNumber, int pageNo, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        map.put("pageNo", pageNo);
        post("https://www.api-host.example/" + ADVISORY_ORDER_CONTENT_LIST_BYPROFESSION_PEOPLEUSER, map, new CustomRequestCallBack<>(handler, ConsultContentListResponse.class));
    }

    /**
     * Agree, refuse and finish each send only the order number and pair with CommonResponse,
     * differing only in endpoint path.
     */
    @Override
    public void agreeAdvisoryOrder(String orderNumber, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        post("https://www.api-host.example/" + AGREE_ADVISORY_ORDER, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void refuseAdvisoryOrder(String orderNumber, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        post("https://www.api-host.example/" + REFUSE_ADVISORY_ORDER, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    @Override
    public void finishAdvisoryOrder(String orderNumber, CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        post("https://www.api-host.example/" + FINISH_ADVISORY_ORDER, map, new CustomRequestCallBack<>(handler, CommonResponse.class));
    }

    /**
     * Sends an empty map, so the body holds only the four fields post adds; the reply is paired
     * with UserOrderQuantityResponse.
     */
    @Override
    public void orderQuantityByAdvisoryUser(CallBackHandler handler) {
        Map<Object, Object> map = new HashMap<>();
        post("https://www.api-host.example/" + ORDER_QUANTITY_BY_ADVISORYUSER, map, new CustomRequestCallBack<>(handler, UserOrderQuantityResponse.class));
    }

    @Override
    public void orderQuantityProfessionPeopleUser(CallBackHandler handler) {
        // Same empty-body pattern as the user-side count, but it goes to the expert-side endpoint
        // and pairs with ProfessionPeopleQuantityResponse.
        Map<Object, Object> map = new HashMap<>();
        post("https://www.api-host.example/" + ORDER_QUANTITY_PROFESSION_PEOPLE_USER, map, new CustomRequestCallBack<>(handler, ProfessionPeopleQuantityResponse.class));
    }

    /**
     * evaluateType is a boxed Integer, so passing null omits it from the body instead of failing.
     * The handler is named callBackHandler here, but it is used exactly like handler elsewhere.
     */
    @Override
    public void publishEvaluate(String orderNumber, Integer evaluateType, String evaluateText, CallBackHandler callBackHandler) {
        Map<Object, Object> map = new HashMap<>();
        map.put("orderNumber", orderNumber);
        map.put("evaluateType", evaluateType);
        map.put("evaluateText", evaluateText);
        post("https://www.api-host.example/" + PUBLISH_EVALUATE, map, new CustomRequestCallBack<>(callBackHandler, CommonResponse.class));
    }
}
