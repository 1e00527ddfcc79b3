/*
 * Mutable holder for six string push parameters that are set only through setters and read by no
 * getter here. The launch test shows that fields left null do not appear in the saved JSON: with
 * only linkUrl and id set, the saved object has exactly two keys.
 */
package com.ixtavex.base.igexin.util;

/**
 * Push parameters from a notification tap's launch intent; Gson saves the fields as one JSON.
 */
public class PushExtra {
    private String columnType;
    private String linkUrl;
    private String id;
    private String type;
    private String subColumnType;
    private String columnName;

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubColumnType(String subColumnType) {
        this.subColumnType = subColumnType;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
}
