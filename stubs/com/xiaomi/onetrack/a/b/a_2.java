/*
 * Stand-in for OneTrack's stored record: its id in the store, one item of an event and the
 * event's fields copied by a.b.b_2.
 */
package com.xiaomi.onetrack.a.b;

import org.json.JSONObject;

public class a_2 {
    int id;
    String item;
    JSONObject body;
    String uid;
    String region;
    int configValue;

    /** The id the store gave it. */
    public int b() {
        return id;
    }

    public void e(int id) {
        this.id = id;
    }

    public void b(String item) {
        this.item = item;
    }

    /** The data to upload: the event's body. */
    public JSONObject c() {
        return body;
    }

    public void c(JSONObject body) {
        this.body = body;
    }

    public void d(String uid) {
        this.uid = uid;
    }

    public void a(String region) {
        this.region = region;
    }

    public void a(int configValue) {
        this.configValue = configValue;
    }
}
