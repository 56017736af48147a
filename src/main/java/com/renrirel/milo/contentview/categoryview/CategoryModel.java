package com.renrirel.milo.contentview.categoryview;

/**
 * One entry of the category strip: its label and the thumbnail Glide loads for it.
 */
public class CategoryModel {

    private final String name;
    private final String thumbName;

    /**
     * Both values are fixed here; the class has no setters.
     */
    public CategoryModel(String name, String thumbName) {
        this.name = name;
        this.thumbName = thumbName;
    }

    public String getName() {
        return name;
    }

    public String getThumbName() {
        return thumbName;
    }
}
