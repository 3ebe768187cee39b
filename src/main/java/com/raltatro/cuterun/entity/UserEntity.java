/*
 * Bmob user account extended with game progress. It stores currency, with gold as an int and
 * diamonds as a String, and step counters: total, shown and cost. It also holds the current scene
 * paths, a list of owned heroes as full HeroEntity objects and a list of scene strings. The
 * remaining fields are a list of Long click values, two date strings and a flag named isCanPk. A
 * new instance starts with 10000 gold, "0" diamonds, costStep 0, isCanPk true and empty hero and
 * scene lists. Every accessor stores or returns the field directly, with no checks.
 */
package com.raltatro.cuterun.entity;

import cn.bmob.v3.BmobUser;

import java.util.ArrayList;
import java.util.List;

public class UserEntity extends BmobUser {
    private String headerPath;
    private int showStep;
    private String currentScenePrePath;
    private String downUrl;
    public List<Long> getClicks() {
        return clicks;
    }

    public void setClicks(List<Long> clicks) {
        this.clicks = clicks;
    }

    /**
     * Unlike the hero and scene lists, this has no initial value, so it is null until set.
     */
    private List<Long> clicks;
    /**
     * Defaults to true; the bean property is canPk while the field name keeps the is prefix.
     */
    private boolean isCanPk=true;
    /**
     * Both dates are plain Strings, so their format is whatever the caller writes.
     */
    private String currentDate;
    private String creatDate;
    /**
     * totalStep, showStep and costStep are independent ints; nothing here derives one from
     * another.
     */
    private int totalStep;

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public String getCreatDate() {
        return creatDate;
    }

    public void setCreatDate(String creatDate) {
        this.creatDate = creatDate;
    }

    public boolean isCanPk() {
        return isCanPk;
    }
    public void setCanPk(boolean canPk) {
        isCanPk = canPk;
    }
    private int costStep=0;

    /**
     * A freshly constructed user holds 10000 gold before any other value is set.
     */
    private int totalGold=10000;
    /**
     * Diamonds are kept as a String starting at "0", unlike the int gold count, so adding or
     * spending them needs parsing and re-formatting.
     */
    private String totalDiamond="0";
    /**
     * Holds whole HeroEntity objects, so each owned hero's level, experience and state travel
     * inside the user record.
     */
    private List<HeroEntity> heroEntityList=new ArrayList<>();
    /**
     * Holds Strings rather than SceneEntity objects; the meaning of each string is left to
     * callers.
     */
    private List<String> sceneEntities=new ArrayList<>();

    public String getCurrentScenePath() {
        return currentScenePath;
    }

    public void setCurrentScenePath(String currentScenePath) {
        this.currentScenePath = currentScenePath;
    }

    private String currentScenePath;

    public int getCostStep() {
        return costStep;
    }

    public void setCostStep(int costStep) {
        this.costStep = costStep;
    }

    public int getTotalGold() {
        return totalGold;
    }

    public void setTotalGold(int totalGold) {
        this.totalGold = totalGold;
    }

    public String getTotalDiamond() {
        return totalDiamond;
    }

    public void setTotalDiamond(String totalDiamond) {
        this.totalDiamond = totalDiamond;
    }

    /**
     * Returns the live list, so adding a hero through it changes this user directly.
     */
    public List<HeroEntity> getHeroEntityList() {
        return heroEntityList;
    }

    /**
     * Replaces the list outright; passing null removes the empty-list default.
     */
    public void setHeroEntityList(List<HeroEntity> heroEntityList) {
        this.heroEntityList = heroEntityList;
    }

    public List<String> getSceneEntities() {
        return sceneEntities;
    }

    public void setSceneEntities(List<String> sceneEntities) {
        this.sceneEntities = sceneEntities;
    }

    public int getShowStep() {
        return showStep;
    }

    public void setShowStep(int showStep) {
        this.showStep = showStep;
    }

    public String getHeaderPath() {
        return headerPath;
    }

    public void setHeaderPath(String headerPath) {
        this.headerPath = headerPath;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public String getCurrentScenePrePath() {
        return currentScenePrePath;
    }

    public void setCurrentScenePrePath(String currentScenePrePath) {
        this.currentScenePrePath = currentScenePrePath;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
