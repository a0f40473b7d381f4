/*
 * One entry of the service list as Gson fills it; the fields keep their JSON key names, so
 * renaming one stops that key from being read.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 服务条目
 */
public class ServiceModel {
    private String id;
    private String name;
    private String image_url;
    private boolean is_login;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public boolean getIs_login() {
        return is_login;
    }
}
