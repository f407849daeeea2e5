/*
 * A Request subclass that carries only a method, a URL and an optional callback. compareTo always
 * returns 0, the parse hook returns null and the delivery hook does nothing, so d reads the reply
 * from the performer's return value.
 */
package com.bytedance.sdk.openadsdk.h.e;

import com.bytedance.sdk.adnet.core.Request;

import app.video.qy;
import app.video.rb;

public class e extends Request {
    public e(int method, String url) {
        this(method, url, null);
    }
    public e(int method, String url, rb.do_ callback) {
        super(method, url, callback);
    }

    @Override
    public int compareTo(Object o) {
       return 0;
    }

    @Override
    protected rb a(qy h) {
        return null;
    }

    @Override
    protected void a(rb object) {

    }
}
