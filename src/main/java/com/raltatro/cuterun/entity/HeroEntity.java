/*
 * Plain serializable record for one hero as a player holds it: name, id, level, experience
 * numbers, state strings, image paths, ownership flag and prices. It does not extend a Bmob type
 * itself; instead UserEntity keeps a list of these objects inside the user record. Each hero can
 * carry a list of HeroLevelDataEntity entries, but nothing here chooses among them by level. The
 * class has no logic or validation; every accessor stores or returns the field as given.
 */
package com.raltatro.cuterun.entity;

import java.io.Serializable;
import java.util.List;

public class HeroEntity implements Serializable {
    private String heroName;
    private String heroId;
    /**
     * Kept as a String like heroPrice, so any arithmetic on it needs parsing by the caller.
     */
    private String dismondPrice;
    public String getDismondPrice() {
        return dismondPrice;
    }

    public void setDismondPrice(String dismondPrice) {
        this.dismondPrice = dismondPrice;
    }

    /**
     * The accessors expose the bean property onlyDiamond while the field is isOnlyDiamond, so
     * tools that map by field and tools that map by getter see different names.
     */
    private boolean isOnlyDiamond;
    public boolean isOnlyDiamond() {
        return isOnlyDiamond;
    }

    public void setOnlyDiamond(boolean onlyDiamond) {
        isOnlyDiamond = onlyDiamond;
    }
    public String getHeroName() {
        return heroName;
    }

    public void setHeroName(String heroName) {
        this.heroName = heroName;
    }

    private int heroLevel;
    /**
     * Has no default, unlike the lists in UserEntity, so it stays null until set.
     */
    private List<HeroLevelDataEntity> heroLevelEntities;
    private int empiricalValue;
    private String hungerState;
    private String liveState;
    private String imgPath;
    private String prePath;
    private String userId;
    private String heroPrice;

    public int getEmiricalLevel() {
        return emiricalLevel;
    }

    public void setEmiricalLevel(int emiricalLevel) {
        this.emiricalLevel = emiricalLevel;
    }

    /**
     * Starts at 0 and is separate from heroLevel and empiricalValue; nothing in this class keeps
     * the three in step.
     */
    private int emiricalLevel=0;

    /**
     * Defaults to false; the same field-versus-property naming split as isOnlyDiamond applies,
     * with property name have.
     */
    private boolean isHave=false;
    public int getHeroLevel() {
        return heroLevel;
    }

    public void setHeroLevel(int heroLevel) {
        this.heroLevel = heroLevel;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this hero.
     */
    public List<HeroLevelDataEntity> getHeroLevelEntities() {
        return heroLevelEntities;
    }

    public void setHeroLevelEntities(List<HeroLevelDataEntity> heroLevelEntities) {
        this.heroLevelEntities = heroLevelEntities;
    }

    public int getEmpiricalValue() {
        return empiricalValue;
    }

    public void setEmpiricalValue(int empiricalValue) {
        this.empiricalValue = empiricalValue;
    }

    public String getHungerState() {
        return hungerState;
    }

    public void setHungerState(String hungerState) {
        this.hungerState = hungerState;
    }

    public String getLiveState() {
        return liveState;
    }

    public void setLiveState(String liveState) {
        this.liveState = liveState;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public boolean isHave() {
        return isHave;
    }

    public void setHave(boolean have) {
        isHave = have;
    }

    public String getPrePath() {
        return prePath;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeroPrice() {
        return heroPrice;
    }

    public void setHeroPrice(String heroPrice) {
        this.heroPrice = heroPrice;
    }

    public String getHeroId() {
        return heroId;
    }

    public void setHeroId(String heroId) {
        this.heroId = heroId;
    }
}
