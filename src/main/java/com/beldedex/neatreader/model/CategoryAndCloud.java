/*
 * Bundles a category response, a cloud response and an update flag into one value; there are no
 * setters, so the constructor is the only place the three fields are set and the getters read them
 * back unchanged.
 */
package com.beldedex.neatreader.model;

public class CategoryAndCloud {
    @Override
    public String toString() {
        return "CategoryAndCloud{" +
                "serverCategoryResBody=" + categoryResponse +
                ", cloudResponse=" + cloudResponse +
                ", isCategoryNeedUpdate=" + isCategoryNeedUpdate +
                '}';
    }

    private CategoryResponse categoryResponse;
    private CloudResponse cloudResponse;

    public CategoryResponse getCategoryResponse() {
        return categoryResponse;
    }

    public CloudResponse getCloudResponse() {
        return cloudResponse;
    }

    public boolean isCategoryNeedUpdate() {
        return isCategoryNeedUpdate;
    }

    private boolean isCategoryNeedUpdate;


    /**
     * Arguments map in order: serverResBody becomes the category response, cloud the cloud
     * response, and needChange the update flag.
     */
    public CategoryAndCloud(
            CategoryResponse serverResBody, CloudResponse cloud, boolean needChange) {
        this.categoryResponse = serverResBody;
        this.cloudResponse = cloud;
        isCategoryNeedUpdate = needChange;
    }


}
