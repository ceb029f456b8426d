/*
 * A simple pair of a province id and a name in public fields. Both are set once by the
 * constructor.
 */
package com.pelvano.expertfavor.model;

/**
 * 省份
 */
public class Province {
    public String provinceId;
    public String provinceName;

    public Province(String provinceId, String provinceName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }
}
