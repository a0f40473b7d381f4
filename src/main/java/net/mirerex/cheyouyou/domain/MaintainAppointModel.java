/*
 * Holds one merchant record for a list: id, company name and address, latitude and longitude,
 * distance in km and the list's total page count. Every value, including the coordinates and the
 * distance, is a string. Callers must therefore parse them before computing or sorting, and a
 * malformed value only fails at that point. It is Serializable and has plain getters and setters.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 *
 * 商家数据汇总实体
 *
 */
public class MaintainAppointModel implements Serializable {

    /**
     * 编号
     */
    private String ID;

    /**
     * 名称
     */
    private String U_COMPANY_NAME;

    /**
     * 地址
     */
    private String U_COMPANY_ADDRESS;

    /**
     * 纬度
     */
    private String LAT;

    /**
     * 经度
     */
    private String LNG;

    /**
     * 公里数
     */
    private String km;

    /**
     * The page count travels with each record rather than with the list, so any single record can
     * supply it.
     */
    private String totalPage;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getU_COMPANY_NAME() {
        return U_COMPANY_NAME;
    }

    public void setU_COMPANY_NAME(String u_COMPANY_NAME) {
        U_COMPANY_NAME = u_COMPANY_NAME;
    }

    public String getU_COMPANY_ADDRESS() {
        return U_COMPANY_ADDRESS;
    }

    public void setU_COMPANY_ADDRESS(String u_COMPANY_ADDRESS) {
        U_COMPANY_ADDRESS = u_COMPANY_ADDRESS;
    }

    public String getLAT() {
        return LAT;
    }

    public void setLAT(String LAT) {
        this.LAT = LAT;
    }

    public String getLNG() {
        return LNG;
    }

    public void setLNG(String LNG) {
        this.LNG = LNG;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }
}
