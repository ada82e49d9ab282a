package com.evtano.meilleurescitations.model;

/**
 * A quote as stored in the content table: its server id and its text.
 */
public class Quote {

    private long id;
    private String text;

    public Quote(long id, String text) {
        this.id = id;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
