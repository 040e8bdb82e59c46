/*
 * A plain holder for a gallery image's id and URL; GalleryImageAdapter reads only the URL.
 */
package com.zenrolor.Model;

/**
 * One gallery image.
 */
public class PaperItem {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
