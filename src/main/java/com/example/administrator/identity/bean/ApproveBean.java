/*
 * Plain holder for one row of the application list. It carries the content, the time, the group id
 * and a finished flag, which ListAdapter reads through the getters.
 */
package com.example.administrator.identity.bean;

/** One application awaiting the user's identity check, as a row of the list. */
public class ApproveBean {
    private String content;
    private String time;
    private String groupId;
    /**
     * True when the application is finished; ListAdapter picks the state label and its colour from
     * it.
     */
    private boolean state;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
