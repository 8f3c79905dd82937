/*
 * Plain holder for one posted comment's fields, all strings filled through setters; the user id
 * and image can be set, but only name, posting time and text are read back.
 */
package com.lorbeno.android.lorbeNo.models;

public class CommentItem {

    private String uid;
    private String image;
    private String userName;
    private String postedOn;
    private String comment;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(String postedOn) {
        this.postedOn = postedOn;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
