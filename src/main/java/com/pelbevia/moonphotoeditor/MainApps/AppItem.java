/*
 * Plain data holder for one promoted app: a display name, a link to open and an icon location,
 * filled through setters or by Gson when the saved list is read back.
 */
package com.pelbevia.moonphotoeditor.MainApps;

public class AppItem {

    String name;
    String link;
    String icon;

    public String getIcon() {
        return this.icon;
    }

    public String getLink() {
        return this.link;
    }

    public String getName() {
        return this.name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

}
