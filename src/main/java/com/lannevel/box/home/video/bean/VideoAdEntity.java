/*
 * Wraps a short video with a type code for the kind of feed entry; SHORT_VIDEO_TYPE is the only
 * code defined here.
 */
package com.lannevel.box.home.video.bean;

import java.io.Serializable;

/**
 * One entry of the video feed.
 */
public class VideoAdEntity implements Serializable {
    public static final int SHORT_VIDEO_TYPE = 1;

    public SmallVideoEntity smallVideoEntity;
    public int type;

    public VideoAdEntity(SmallVideoEntity smallVideoEntity, int type) {
        this.smallVideoEntity = smallVideoEntity;
        this.type = type;
    }
}
