package com.garrivia.chickenfree.ModelClasses;

import java.util.ArrayList;

/**
 * The comments users left on a recipe: the total the server counts and the comments it sent.
 */
public class UserComments {

    private String total_count = "0";
    private final ArrayList<String[]> userComments = new ArrayList<>();

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    /**
     * Stores the comment at the given index, replacing one already there.
     */
    public void setUserComment(String name, String value, int index) {
        String[] comment = {name, value};
        if (index < userComments.size()) {
            userComments.set(index, comment);
        } else {
            userComments.add(comment);
        }
    }
}
