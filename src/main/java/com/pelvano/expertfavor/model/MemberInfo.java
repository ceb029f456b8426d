/*
 * Describes a member's profile. It covers ids, nickname, avatar, signature, birthday, job, remark,
 * star sign, sex, height, phone, age, status, province and city, popularity, rented count,
 * identity check, a single image and the expert types the member is interested in. An instance is
 * built either through one of two positional constructors or by initFromJson, which reads
 * BaseItem's fields and then each profile key. These paths do not fill the same set of fields, so
 * how an instance was created decides which fields are set.
 */
package com.pelvano.expertfavor.model;

import com.pelvano.model.BaseItem;
import com.pelvano.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息类
 *
 */
public class MemberInfo extends BaseItem {

    private static final long serialVersionUID = -8100118373764457626L;
    /**
     * 主用户Id
     */
    public long userId;
    /**
     * 昵称
     */
    public String nick;
    /**
     * 用户图像
     */
    public String image;
    /**
     * 个性签名
     */
    public String personalitySign;
    /**
     * 生日
     */
    public String birthday;
    /**
     *  工作
     */
    public String job;

    /**
     * 备注
     */
    public String remark = "";
    /**
     * 星座
     */
    public int constellation;
    /**
     * 性别
     */
    public int sex;
    /**
     * 身高
     */
    public int height;
    /**
     * 手机号
     */
    public String phoneNum;
    /**
     * 年龄
     */
    public int age;
    /**
     * 用户状态
     */
    public int rstatus;
    /**
     * 省份Id
     */
    public long provinceId;
    /**
     *城市
     */
    public long cityId;
    /**
     * 人气
     */
    public int popularity;
    /**
     * 租出条数
     */
    public int rentQuantity;
    /**
     * 身份认证
     */
    public int idAttest;

    public String singleImage;

    /**
     *  兴趣专家类型名字
     */
    public String interestedProfessionTypes;


    /**
     *  兴趣专家类型ID
     */
    public String interestedProfessionTypeIds;

    /**
     * Leaves numbers at 0, remark as an empty string and the other strings null until initFromJson
     * or direct assignment fills them.
     */
    public MemberInfo() {

    }

    /**
     * Sets sixteen fields from its arguments. phoneNum, popularity, rentQuantity and both interest
     * fields keep their defaults, so phoneNum and the interest strings are null afterwards.
     */
    public MemberInfo(long userId, String nick, String image,
                      String personalitySign, String birthday, int sex, int height,
                      int constellation, int age, String job, long provinceId, long cityId,
                      int idAttest, String singleImage, int rstatus, String remark) {
        super();
        this.userId = userId;
        this.nick = nick;
        this.image = image;
        this.personalitySign = personalitySign;
        this.birthday = birthday;
        this.sex = sex;
        this.height = height;
        this.constellation = constellation;
        this.age = age;
        this.job = job;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.idAttest = idAttest;
        this.singleImage = singleImage;
        this.rstatus = rstatus;
        this.remark = remark;
    }

    /**
     * Works like the shorter constructor but also takes phoneNum, placed between sex and height,
     * and the two interest strings at the end. popularity and rentQuantity still stay 0. Both
     * constructors take long runs of int and String arguments, so swapping two arguments of the
     * same type still compiles.
     */
    public MemberInfo(long userId, String nick, String image,
                      String personalitySign, String birthday, int sex, String phoneNum, int height,
                      int constellation, int age, String job, long provinceId, long cityId,
                      int idAttest, String singleImage, int rstatus, String remark,String interestedProfessionTypes,String interestedProfessionTypeIds) {
        super();
        this.userId = userId;
        this.nick = nick;
        this.image = image;
        this.personalitySign = personalitySign;
        this.birthday = birthday;
        this.sex = sex;
        this.phoneNum = phoneNum;
        this.height = height;
        this.constellation = constellation;
        this.age = age;
        this.job = job;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.idAttest = idAttest;
        this.singleImage = singleImage;
        this.rstatus = rstatus;
        this.remark = remark;
        this.interestedProfessionTypes = interestedProfessionTypes;
        this.interestedProfessionTypeIds = interestedProfessionTypeIds;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) throws JSONException {
        super.initFromJson(jsonObject);
        this.userId = ParseUtils.getJsonLong(jsonObject, "userId");
        this.nick = ParseUtils.getJsonString(jsonObject, "nick");
        // Falls back to the fixed placeholder nickname when the parsed nick is empty or null. For
        // example, a profile sent with nick as an empty string ends up with the placeholder, while
        // a nick of one space is kept as is. The "".equals test cannot throw on null, so the order
        // of the two checks does not matter.
        if("".equals(this.nick)||this.nick==null){
            this.nick = "新用户";
        }
        // Replaces the empty-string default with whatever ParseUtils returns for the key.
        this.remark = ParseUtils.getJsonString(jsonObject, "remark");
        this.image = ParseUtils.getJsonString(jsonObject, "image");
        this.personalitySign = ParseUtils.getJsonString(jsonObject,
                "personalitySign");
        this.birthday = ParseUtils.getJsonString(jsonObject, "birthday");
        this.job = ParseUtils.getJsonString(jsonObject, "job");
        this.sex = ParseUtils.getJsonInt(jsonObject, "sex");
        this.height = ParseUtils.getJsonInt(jsonObject, "height");
        this.constellation = ParseUtils.getJsonInt(jsonObject, "constellation");
        this.age = ParseUtils.getJsonInt(jsonObject, "age");
        this.provinceId = ParseUtils.getJsonLong(jsonObject, "provinceId");
        this.cityId = ParseUtils.getJsonLong(jsonObject, "cityId");
        this.idAttest = ParseUtils.getJsonInt(jsonObject, "idAttest");
        this.singleImage = ParseUtils.getJsonString(jsonObject, "singleImage");
        this.phoneNum = ParseUtils.getJsonString(jsonObject, "phoneNum");
        this.rstatus = ParseUtils.getJsonInt(jsonObject, "rstatus");
        this.popularity = ParseUtils.getJsonInt(jsonObject, "popularity");
        this.rentQuantity = ParseUtils.getJsonInt(jsonObject, "rentQuantity");
        // The two interest fields use optString directly instead of ParseUtils, so a missing key
        // gives an empty string here.
        this.interestedProfessionTypes = jsonObject.optString("interestedProfessionTypes");
        this.interestedProfessionTypeIds = jsonObject.optString("interestedProfessionTypeIds");
    }

}
