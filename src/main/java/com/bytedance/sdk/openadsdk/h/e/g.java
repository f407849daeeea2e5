/*
 * Adapts a performer response to the a base type. The constructor copies each non-null header into
 * list a as an i.b pair and keeps the request params in b. Status, success, body stream and reason
 * text are all read from the wrapped response on every call. The protocol is always reported as
 * http/1.1.
 */
package com.bytedance.sdk.openadsdk.h.e;

import com.bytedance.sdk.openadsdk.h.i;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.video.qn;
import app.video.qo;

public class g extends a {
    private qo response;
    public g(qo response, f requestParams){
        this.response = response;
        a = new ArrayList<>();
        for (int i = 0; i < this.response.ʼ().size(); i++) {
            qn header = (qn) this.response.ʼ().get(i);
            if (header != null) {
                a.add(new i.b(header.ʻ(), header.ʼ()));
            }
        }
        this.b = requestParams;
    }
    
    @Override
    public int a() {
        return response.ʻ();
    }

    @Override
    public boolean b() {
        // Success means a 2xx status, 200 through 299. For example, 204 passes and 304 fails.
        return response.ʻ() >=200 && response.ʻ() < 300;
    }

    
    @Override
    public String a(String key, String defaultValue) {
        // When a(key) returns null the default is returned; otherwise the b of the found entry is
        // returned.
        return null != a(key) ? a(key).b : defaultValue;
    }
    
    @Override
    public List<i.b> c() {
        // Returns the list built in the constructor, not a copy.
        return a;
    }

    @Override
    public InputStream d() {
        return response.ʾ();
    }

    @Override
    public String e() {
        return "http/1.1";
    }

    @Override
    public String f() {
       // Passes the status code to the inherited one-argument a(int) to get the reason text.
       return a(response.ʻ());
    }

}
