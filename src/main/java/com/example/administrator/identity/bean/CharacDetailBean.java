package com.example.administrator.identity.bean;

/** One person of an application's group and whether they have finished. */
public class CharacDetailBean {
    private String content;
    private boolean state;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
