/*
 * Realm-persisted layout result, keyed by its own guid and linked to a book through bookGuid, that
 * stores the layout parameters and the result as strings. No setters exist, so fields are set only
 * when an object is created, either through the no-arg constructor Realm uses or through Builder.
 */
package com.beldedex.neatreader.r2.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Pagination extends RealmObject {

    @PrimaryKey
    private String guid;    //分段id
    private String bookGuid;    //书籍id

    private String param;    //排版参数
    private String paginationDetail;    //排版结果

    public Pagination() {
    }

    public String getBookGuid() {
        return bookGuid;
    }

    public String getGuid() {
        return guid;
    }

    public String getPaginationDetail() {
        return paginationDetail;
    }

    public String getParam() {
        return param;
    }


    /**
     * Fluent builder: each setter returns the same builder so calls can be chained, and any field
     * left unset stays null.
     */
    public static class Builder {
        private String guid = null;

        private String bookGuid = null;

        private String param = null;

        private String paginationDetail = null;

        public Builder() {

        }

        public Builder guid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder bookGuid(String bookGuid) {
            this.bookGuid = bookGuid;
            return this;
        }

        public Builder param(String param) {
            this.param = param;
            return this;
        }

        public Builder paginationDetail(String paginationDetail) {
            this.paginationDetail = paginationDetail;
            return this;
        }

        /**
         * Each call creates a new Pagination from the builder's current values, so one builder can
         * produce several objects.
         */
        public Pagination build() {
            return new Pagination(this);
        }

    }

    Pagination(Builder builder) {
        this.guid = builder.guid;

        this.bookGuid = builder.bookGuid;

        this.param = builder.param;

        this.paginationDetail = builder.paginationDetail;
    }
}
