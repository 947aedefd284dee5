/*
 * Holds a list of banner entries, each a plain record of public fields whose getters and setters
 * only read or write the field, with no checks or conversion.
 */
package com.pridelin.barcode.storage.beans;

import java.util.List;

public class BannerBeanMine {

    /**
     * Stays null until set; getBanner returns this same list object, not a copy.
     */
    public List<BannerBean> banner;

    public List<BannerBean> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerBean> banner) {
        this.banner = banner;
    }

    /**
     * One banner entry. Each field is public, so it can be read or set directly as well as through
     * its getter and setter.
     */
    public static class BannerBean {

        /**
         * Id, AppleId, ResourceType and RowNumber are primitive ints, so an entry built without
         * them holds 0 rather than null.
         */
        public int Id;
        public String Title;
        public int AppleId;
        public int ResourceType;
        public String Cover;
        public String OutLinkUrl;
        public int RowNumber;
        /**
         * BeginTime and EndTime are kept as raw strings; no parsing or range check happens here,
         * so any format passes through.
         */
        public String BeginTime;
        public String EndTime;
        /**
         * MinText and UrlAgree are typed Object, so they accept any value, and readers must check
         * and cast it themselves.
         */
        public Object MinText;
        public Object UrlAgree;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public int getAppleId() {
            return AppleId;
        }

        public void setAppleId(int AppleId) {
            this.AppleId = AppleId;
        }

        public int getResourceType() {
            return ResourceType;
        }

        public void setResourceType(int ResourceType) {
            this.ResourceType = ResourceType;
        }

        public String getCover() {
            return Cover;
        }

        public void setCover(String Cover) {
            this.Cover = Cover;
        }

        public String getOutLinkUrl() {
            return OutLinkUrl;
        }

        public void setOutLinkUrl(String OutLinkUrl) {
            this.OutLinkUrl = OutLinkUrl;
        }

        public int getRowNumber() {
            return RowNumber;
        }

        public void setRowNumber(int RowNumber) {
            this.RowNumber = RowNumber;
        }

        public String getBeginTime() {
            return BeginTime;
        }

        public void setBeginTime(String BeginTime) {
            this.BeginTime = BeginTime;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String EndTime) {
            this.EndTime = EndTime;
        }

        public Object getMinText() {
            return MinText;
        }

        public void setMinText(Object MinText) {
            this.MinText = MinText;
        }

        public Object getUrlAgree() {
            return UrlAgree;
        }

        public void setUrlAgree(Object UrlAgree) {
            this.UrlAgree = UrlAgree;
        }
    }
}
