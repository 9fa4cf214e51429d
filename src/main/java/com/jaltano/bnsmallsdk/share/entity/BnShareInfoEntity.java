package com.jaltano.bnsmallsdk.share.entity;

/**
 * Share content from the server (share/info): field names are the JSON keys.
 */
public class BnShareInfoEntity {

    private String title;
    private String text;
    /**
     * The web page the share opens.
     */
    private String link;
    /**
     * URL of the image shown as the share's thumbnail.
     */
    private String image;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }
}
