/*
 * Realm-persisted record keyed by guid that stores a category list as one string plus its update
 * time, read and written through plain getters and setters.
 */
package com.beldedex.neatreader.r2.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CategoryInfo extends RealmObject {
    /**
     * Primary key; the fields are package-private, so code in the same package can also set them
     * without going through the setters.
     */
    @PrimaryKey
    String guid;    //分类id
    String categoryList;    //分类列表
    long categoryUpdateTime;    //分类修改时间

    public CategoryInfo () {
    }

    public String getCategoryList() {
        return categoryList;
    }

    public void setCategoryUpdateTime(long categoryUpdateTime) {
        this.categoryUpdateTime = categoryUpdateTime;
    }

    public long getCategoryUpdateTime() {
        return categoryUpdateTime;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    public void setCategoryList(String categoryList) {
        this.categoryList = categoryList;
    }
}
