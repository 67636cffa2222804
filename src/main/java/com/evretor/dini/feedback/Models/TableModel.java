/*
 * Plain holder of a code and a title; TableAdapter shows only the title, and the no-argument
 * constructor leaves both null.
 */
package com.evretor.dini.feedback.Models;

public class TableModel {
    private String code, title;

    public TableModel() {
    }

    public TableModel(String code, String title) {
        this.code = code;
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
