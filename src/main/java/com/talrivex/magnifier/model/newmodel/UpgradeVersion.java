/*
 * Describes an available app upgrade: minimum and target version strings, a download URL and
 * update notes, all read through getters only.
 */
package com.talrivex.magnifier.model.newmodel;

public class UpgradeVersion {

    private String minVersion;
    private String upVersion;
    private String url;
    /** 以 ";" 分隔的更新说明 */
    private String updateMsg;

    public String getMinVersion() {
        return minVersion;
    }

    public String getUpVersion() {
        return upVersion;
    }


    public String getUrl() {
        return url;
    }

    public String getUpdateInfo() {
        // Adds a line break after each ";" separator, so "a;b" becomes "a;\nb"; a null updateMsg
        // throws NullPointerException here.
        return  updateMsg.replace(";", ";\n");
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    @Override
    public String toString() {
        return "UpgradeVersion{" +
                "minVersion='" + minVersion + '\'' +
                ", upVersion='" + upVersion + '\'' +
                '}';
    }
}
