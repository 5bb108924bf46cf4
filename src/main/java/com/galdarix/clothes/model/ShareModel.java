/*
 * Share fields, each starting as an empty string rather than null.
 */
package com.galdarix.clothes.model;

public class ShareModel {
    public String title = "";
    public String content = "";
    public String imageUrl = "";
    public String titleUrl = "";
    public String shareTitle = "";
    public String shareUrl = "";
}
