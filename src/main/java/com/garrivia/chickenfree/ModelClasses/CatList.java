/*
 * Serializable holder of a named group and its list of Category children, which starts empty.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of categories, such as one group of onboarding chips.
 */
public class CatList implements Serializable {

    /**
     * Kept fixed so instances written by one build still deserialize in another; changing it makes
     * stored or passed instances unreadable.
     */
    static final long serialVersionUID = 1L;

    private String name;
    private String dbName;
    private ArrayList<Category> childCatArrayList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public ArrayList<Category> getChildCatArrayList() {
        return childCatArrayList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here too.
     */
    public void setChildCatArrayList(ArrayList<Category> childCatArrayList) {
        this.childCatArrayList = childCatArrayList;
    }
}
