/*
 * Read-only version-check answer: needUpdate and forciblyUpdate are separate flags, and version,
 * url and updateInfo describe the offered build.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * Answer of /version/checkVersion for the app's channel and version.
 */
public class CheckVersion {

    /**
     * Primitive booleans, so keys missing from the answer read as false.
     */
    private boolean needUpdate;
    private boolean forciblyUpdate;
    private String version;
    private String url;
    private String updateInfo;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public boolean isForciblyUpdate() {
        return forciblyUpdate;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

}
