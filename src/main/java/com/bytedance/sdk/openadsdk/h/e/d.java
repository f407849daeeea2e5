/*
 * Sends one request and wraps the reply. The constructor takes a performer from the shared factory
 * call, or uses a new qw when that returns null; a(f) builds an e, runs it through the performer
 * and returns the reply as a g.
 */
package com.bytedance.sdk.openadsdk.h.e;

import com.bytedance.sdk.adnet.err.VAdError;

import java.io.IOException;

import app.video.qo;
import app.video.qt;
import app.video.qw;
import app.video.rn;

public class d implements b {
    private rn performer;

    public d() {
        this.performer = com.bytedance.sdk.openadsdk.g.e.a();

        if (performer == null) {
            this.performer = new qw();
        }
    }


    @Override
    public a a(f requestParams) throws IOException, VAdError {
        e adRequest = new e(requestParams.a, requestParams.b);
        // A value of -1 keeps the request's default retry policy. Any other value is narrowed to
        // int before it is applied.
        if (requestParams.c != -1) {
            adRequest.setRetryPolicy(new qt().ʻ((int) requestParams.c));
        }

        qo response = performer.performRequest(adRequest, requestParams.e);
        return new g(response, requestParams);
    }
}
