/*
 * Bmob-stored record for one game scene: name, image path, preview path, gold and diamond prices
 * as strings, a bought flag, and a public selection marker.
 */
package com.raltatro.cuterun.entity;

import cn.bmob.v3.BmobObject;

public class SceneEntity extends BmobObject {
    private String sceneName;
    private String scenePath;
    private String prePath;
    private String scenePrice;

    /**
     * Public int with no accessor, read and written directly; it starts at 0 on every new
     * instance.
     */
    public int isSelected=0;

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getScenePath() {
        return scenePath;
    }

    public void setScenePath(String scenePath) {
        this.scenePath = scenePath;
    }

    public String getPrePath() {
        return prePath;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public String getScenePrice() {
        return scenePrice;
    }

    public void setScenePrice(String scenePrice) {
        this.scenePrice = scenePrice;
    }

    public String getSceneDiamondPrice() {
        return sceneDiamondPrice;
    }

    public void setSceneDiamondPrice(String sceneDiamondPrice) {
        this.sceneDiamondPrice = sceneDiamondPrice;
    }

    private String sceneDiamondPrice;

    public boolean isBuyState() {
        return buyState;
    }

    public void setBuyState(boolean buyState) {
        this.buyState = buyState;
    }

    /**
     * Defaults to false until set.
     */
    private boolean buyState;
}
