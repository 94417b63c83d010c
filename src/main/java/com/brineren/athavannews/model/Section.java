/*
 * Pairs an id with a title; diffing compares Sections by id.
 */
package com.brineren.athavannews.model;

public class Section extends Identifiable {
    public String title;

    public Section(long id, String title) {
        super(id);
        this.title = title;
    }
}
