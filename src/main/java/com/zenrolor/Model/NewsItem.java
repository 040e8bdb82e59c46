package com.zenrolor.Model;

/**
 * One e-paper issue: an image issue (imageurl is its first page) or a PDF issue (purl is the
 * document, imageurl its thumbnail). date is its YYYYMMDD date, datetitle the date shown as its
 * caption.
 */
public class NewsItem {
    private String id;
    private String title;
    private String shareurl;
    private String date;
    private String datetitle;
    private String purl;
    private String imageurl;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDatetitle() {
        return datetitle;
    }

    public void setDatetitle(String datetitle) {
        this.datetitle = datetitle;
    }

    public String getPurl() {
        return purl;
    }

    public void setPurl(String purl) {
        this.purl = purl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
