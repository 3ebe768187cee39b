/*
 * Bmob-stored description of one hero at one level. It holds the image paths for each body part,
 * with three head variants, body, both hands and both legs, plus a shop image path. It also holds
 * a gold price and a diamond price, both as strings, and a diamond-only flag. HeroEntity holds a
 * list of these objects. Each accessor only stores or returns its field; nothing checks that
 * heroName and heroLevel are unique or that paths are non-null.
 */
package com.raltatro.cuterun.entity;

import cn.bmob.v3.BmobObject;

public class HeroLevelDataEntity extends BmobObject {
    private String heroName;
    private int heroLevel;
    /**
     * Three separate head image paths are kept; how they are chosen between is not decided in this
     * class.
     */
    private String headPath1;
    private String headPath2;
    private String headPath3;
    private String bodyPath;
    private String leftHandPath;
    private String rightHandPath;
    private String leftLegPath;
    private String rightLegPath;
    /**
     * Both prices are Strings, so callers must parse them before comparing or subtracting amounts.
     */
    private String heroPrice;
    private String heroDiamondPrice;

    public boolean isOnlyDiamond() {
        return isOnlyDiamond;
    }

    public void setOnlyDiamond(boolean onlyDiamond) {
        isOnlyDiamond = onlyDiamond;
    }

    /**
     * Declared after its accessors; its bean property name is onlyDiamond while the field keeps
     * the is prefix.
     */
    private boolean isOnlyDiamond;
    public String getHeroName() {
        return heroName;
    }

    public void setHeroName(String heroName) {
        this.heroName = heroName;
    }

    public int getHeroLevel() {
        return heroLevel;
    }

    public void setHeroLevel(int heroLevel) {
        this.heroLevel = heroLevel;
    }

    public String getHeadPath1() {
        return headPath1;
    }

    public void setHeadPath1(String headPath1) {
        this.headPath1 = headPath1;
    }

    public String getHeadPath2() {
        return headPath2;
    }

    public void setHeadPath2(String headPath2) {
        this.headPath2 = headPath2;
    }

    public String getHeadPath3() {
        return headPath3;
    }

    public void setHeadPath3(String headPath3) {
        this.headPath3 = headPath3;
    }

    public String getBodyPath() {
        return bodyPath;
    }

    public void setBodyPath(String bodyPath) {
        this.bodyPath = bodyPath;
    }

    public String getLeftHandPath() {
        return leftHandPath;
    }

    public void setLeftHandPath(String leftHandPath) {
        this.leftHandPath = leftHandPath;
    }

    public String getRightHandPath() {
        return rightHandPath;
    }

    public void setRightHandPath(String rightHandPath) {
        this.rightHandPath = rightHandPath;
    }

    public String getLeftLegPath() {
        return leftLegPath;
    }

    public void setLeftLegPath(String leftLegPath) {
        this.leftLegPath = leftLegPath;
    }

    public String getRightLegPath() {
        return rightLegPath;
    }

    public void setRightLegPath(String rightLegPath) {
        this.rightLegPath = rightLegPath;
    }

    public String getHeroPrice() {
        return heroPrice;
    }

    public void setHeroPrice(String heroPrice) {
        this.heroPrice = heroPrice;
    }

    public String getHeroDiamondPrice() {
        return heroDiamondPrice;
    }

    public void setHeroDiamondPrice(String heroDiamondPrice) {
        this.heroDiamondPrice = heroDiamondPrice;
    }

    public String getHeroShopPath() {
        return heroShopPath;
    }

    public void setHeroShopPath(String heroShopPath) {
        this.heroShopPath = heroShopPath;
    }

    /**
     * Declared below its accessors; field order has no effect on behaviour.
     */
    private String heroShopPath;


}
