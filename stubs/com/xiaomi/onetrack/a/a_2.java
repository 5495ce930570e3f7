/*
 * Stand-in for OneTrack's record store (a singleton, kept in memory): records by id, read in
 * batches; uploaded ids are removed, failed ones stay for the next round.
 */
package com.xiaomi.onetrack.a;

import java.util.ArrayList;
import java.util.TreeMap;

public class a_2 {
    static final int BATCH_SIZE = 10;
    static final int MAX_RECORDS = 1000;

    private static volatile a_2 instance;

    private final TreeMap<Integer, com.xiaomi.onetrack.a.b.a_2> records = new TreeMap<>();
    /** Ids handed back as uploaded. */
    public final ArrayList<Integer> uploaded = new ArrayList<>();
    /** Ids handed back as failed, kept for a later round. */
    public final ArrayList<Integer> failed = new ArrayList<>();
    private int nextId = 1;
    /** Last id read in this round; 0 starts a new round. */
    private int cursor = 0;

    public static a_2 a() {
        if (instance == null) {
            synchronized (a_2.class) {
                if (instance == null) {
                    instance = new a_2();
                }
            }
        }
        return instance;
    }

    /** Stores a record and returns the id it gets. */
    public synchronized int c(com.xiaomi.onetrack.a.b.a_2 record) {
        int id = nextId++;
        record.e(id);
        records.put(id, record);
        return id;
    }

    /** Drops the oldest records beyond MAX_RECORDS. */
    public synchronized void d() {
        while (records.size() > MAX_RECORDS) {
            records.pollFirstEntry();
        }
    }

    /** The next batch of this round, at most BATCH_SIZE records; the last one ends the round. */
    public synchronized com.xiaomi.onetrack.a.c.a_2 b() {
        ArrayList<com.xiaomi.onetrack.a.b.a_2> batch = new ArrayList<>();
        for (com.xiaomi.onetrack.a.b.a_2 record : records.tailMap(cursor, false).values()) {
            if (batch.size() == BATCH_SIZE) break;
            batch.add(record);
        }
        if (!batch.isEmpty()) {
            cursor = batch.get(batch.size() - 1).b();
        }
        boolean last = records.higherKey(cursor) == null;
        if (last) {
            cursor = 0;
        }
        return new com.xiaomi.onetrack.a.c.a_2(batch, last);
    }

    /** How many records are stored. */
    public synchronized int e() {
        return records.size();
    }

    /** Uploaded: removed from the store. */
    public synchronized void a(ArrayList<Integer> ids) {
        for (Integer id : ids) {
            records.remove(id);
        }
        uploaded.addAll(ids);
    }

    /** Failed: kept for the next round. */
    public synchronized void b(ArrayList<Integer> ids) {
        failed.addAll(ids);
    }
}
