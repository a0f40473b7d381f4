/*
 * Describes one home-page advertisement: title, image URL, link, sort key and page routing fields.
 * isNeedLogin turns the server's string flag into a boolean.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 首页广告条目(advertInfo)
 */
public class AddsInfo implements Serializable {
    private String title;
    private String imageUrl;
    private String url;
    private String sort;
    /**
     * Kept as the raw server string; only isNeedLogin reads meaning into it.
     */
    private String isNeedLogin;
    private String pageType;
    private String whichPage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /** IS_LOGIN: "1" 需要登录 */
    public boolean isNeedLogin() {
        // Compares on the literal, so a null or missing flag means no login is needed.
        return "1".equals(isNeedLogin);
    }

    public void setIsNeedLogin(String isNeedLogin) {
        this.isNeedLogin = isNeedLogin;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getWhichPage() {
        return whichPage;
    }

    public void setWhichPage(String whichPage) {
        this.whichPage = whichPage;
    }
}
