/*
 * Serializable city entry holding an id, full and short names, an abbreviation, a hot flag and a
 * province name, all as strings.
 */
package com.pelvano.expertfavor.model;

import java.io.Serializable;

/**
 * 城市
 *
 */

public class City implements Serializable{

    private static final long serialVersionUID = -5713437237239299995L;
    /**
     * 城市Id
     */
    public String cityId = "";
    /**
     * 城市名称
     */
    public String cityName = "";
    /**
     * 城市简称
     */
    public String shortCityName = "";

    /**
     * @property forshort 缩写
     */
    public String forshort = "";

    /**
     * @property isHot 是否热门
     */
    public String isHot = "0";

    /**
     * @property provinceName 省份名称
     */
    public String provinceName = "";

    /**
     * Leaves every field at its default: empty strings, with isHot set to the string "0".
     */
    public City(){

    }


    /**
     * Stores the six arguments as given, so passing null replaces the empty-string defaults with
     * null.
     */
    public City(String cityId, String cityName, String shortCityName, String forshort, String isHot,  String provinceName){
        this.cityId = cityId;
        this.cityName = cityName;
        this.shortCityName = shortCityName;
        this.forshort = forshort;
        this.isHot = isHot;
        this.provinceName = provinceName;
    }
}
