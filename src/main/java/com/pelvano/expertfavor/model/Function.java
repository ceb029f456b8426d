/*
 * A plain holder for an int index and a name. Its getters and setters do no checking.
 */
package com.pelvano.expertfavor.model;

/**
 * 聊天功能面板的一项（图标资源与名称）
 */
public class Function {
    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
