/*
 * Holder for a story's id, name and list of styles. The id has a setter but no getter, so it can
 * be stored but not read back through this class.
 */
package au.com.garsaro.inventory.model;

import java.util.ArrayList;

/**
 * A story of an order, with the styles ordered under it.
 */
public class Story {
    private String storyId;
    private String storyName;
    /**
     * Kept by reference, so changes made through the returned list change the story's own list.
     */
    private ArrayList<Style> styleList;

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public ArrayList<Style> getStyleList() {
        return styleList;
    }

    public void setStyleList(ArrayList<Style> styleList) {
        this.styleList = styleList;
    }
}
