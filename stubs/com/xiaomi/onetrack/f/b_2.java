/*
 * Stand-in for OneTrack's base event: who sent it (uid, tip, region), when, its body and its
 * configured value. a.b.b_2 fills it and copies c, d, e and h into each record.
 */
package com.xiaomi.onetrack.f;

import org.json.JSONObject;

public class b_2 {
    private String uid;
    private String tip;
    private String region;
    private long time;
    private JSONObject body;
    private int configValue;

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String tip) {
        this.tip = tip;
    }

    public void c(String region) {
        this.region = region;
    }

    public void b(long time) {
        this.time = time;
    }

    public void b(JSONObject body) {
        this.body = body;
    }

    public void a(int configValue) {
        this.configValue = configValue;
    }

    /** The body. */
    public JSONObject c() {
        return body;
    }

    /** The uid. */
    public String d() {
        return uid;
    }

    /** The region. */
    public String e() {
        return region;
    }

    /** The configured value. */
    public int h() {
        return configValue;
    }
}
