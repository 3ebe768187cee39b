/*
 * A Bmob-backed record holding one download URL string, read and written through plain accessors.
 */
package com.raltatro.cuterun.entity;

import cn.bmob.v3.BmobObject;

public class CuteRunData extends BmobObject {
    private String downUrl;

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
