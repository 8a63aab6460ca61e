package au.com.garsaro.inventory.model;

import java.util.ArrayList;

/**
 * An id and name pair for a pick list: a label (with its seasons as the child list), a season or a box type.
 */
public class Master {
    private String id;
    private String name;
    private ArrayList<Master> childList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Master> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<Master> childList) {
        this.childList = childList;
    }
}
