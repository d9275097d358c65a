/*
 * Plain data holder for one contribution entry. Name, count, path, image, type and text are
 * private and reached only through getter and setter pairs. Position and title are public fields
 * that callers read and write directly.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

public class ContributeItem {
    private String name;
    private int count;
    private String path;
    private String image;
    private String type;
    private String text;
    /**
     * These two fields have no accessors and start as 0 and null until a caller assigns them.
     */
    public int position;
    public String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
