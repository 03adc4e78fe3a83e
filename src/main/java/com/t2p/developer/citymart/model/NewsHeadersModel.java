/*
 * Mutable holder for a news record: an int ID plus String fields and a list of image strings, each
 * behind a getter and setter with no validation.
 */
package com.t2p.developer.citymart.model;

import java.util.List;

public class NewsHeadersModel {
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int NewsID;
    private String LanguageCode;
    private String Title;
    private String Content;
    private String Image;
    private List<String> ImageList;
    private String ImageFolderDetail;

    public int getNewsID() {
        return NewsID;
    }

    public void setNewsID(int value) {
        this.NewsID = value;
    }

    public String getLanguageCode() {
        return LanguageCode;
    }

    public void setLanguageCode(String value) {
        this.LanguageCode = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String value) {
        this.Content = value;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String value) {
        this.Image = value;
    }

    public List<String> getImageList() {
        return ImageList;
    }

    /**
     * Keeps the caller's list reference rather than copying it, so later changes to that list show
     * through getImageList and the other way round.
     */
    public void setImageList(List<String> value) {
        this.ImageList = value;
    }

    public String getImageFolderDetail() {
        return ImageFolderDetail;
    }

    public void setImageFolderDetail(String value) {
        this.ImageFolderDetail = value;
    }
}
