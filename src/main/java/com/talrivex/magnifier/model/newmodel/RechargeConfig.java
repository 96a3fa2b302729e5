/*
 * Wraps a list of recharge tag entries; the nested static class holds one entry's code, title and
 * URL, all as strings with getters and setters.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.List;

public class RechargeConfig {

    /**
     * Null until setConfigList is called; the getter returns this same list reference, so changing
     * it changes this object's list.
     */
    private List<ConfigListBean> configList;

    public List<ConfigListBean> getConfigList() {
        return configList;
    }

    public void setConfigList(List<ConfigListBean> configList) {
        this.configList = configList;
    }

    public static class ConfigListBean {

        private String tagCode;
        private String tagTitle;
        private String tagUrl;

        public String getTagCode() {
            return tagCode;
        }

        public void setTagCode(String tagCode) {
            this.tagCode = tagCode;
        }

        public String getTagTitle() {
            return tagTitle;
        }

        public void setTagTitle(String tagTitle) {
            this.tagTitle = tagTitle;
        }

        public String getTagUrl() {
            return tagUrl;
        }

        public void setTagUrl(String tagUrl) {
            this.tagUrl = tagUrl;
        }
    }
}
