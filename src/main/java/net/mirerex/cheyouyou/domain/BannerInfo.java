/*
 * Describes one banner: the image resource it shows and the package and activity names it refers
 * to. The constructor sets all three, and each can be replaced through a setter; nothing here
 * checks that the names point to a real activity.
 */
package net.mirerex.cheyouyou.domain;

public class BannerInfo {

    private String packageName;

    private String activityName;

    private int imageResourceId;

    public BannerInfo(String packageName, String activityName, int imageResourceId) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.imageResourceId = imageResourceId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }
}
