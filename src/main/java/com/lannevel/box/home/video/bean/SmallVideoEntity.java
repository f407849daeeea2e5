/*
 * Holds one short video's fields as received from the back end. Only following, liking and the
 * like count have setters, so the id, title, url and author stay as parsed.
 */
package com.lannevel.box.home.video.bean;

import java.io.Serializable;

/**
 * A short video as the back end sends it (read by Gson, field names as in the JSON).
 */
public class SmallVideoEntity implements Serializable {
    /**
     * The underscored names match the JSON keys; renaming a field would leave it unfilled.
     */
    private String _id;
    private String title;
    private String video_url;
    private String author_id;
    private boolean is_follow;
    private boolean is_like;
    private int like_count;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }
}
