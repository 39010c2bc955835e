// Stand-in for the Mintegral SDK's frequency-record table (obfuscated name; not served by any registry).
package com.mintegral.msdk.base.db;

import com.mintegral.msdk.base.entity.e;

public class j {
    private final f db;

    private j(f db) {
        this.db = db;
    }

    public static j a(f db) {
        return new j(db);
    }

    /** Whether the campaign has a record. */
    public boolean a(String id) {
        synchronized (db) {
            return db.frequencies.containsKey(id);
        }
    }

    public void a(e record) {
        synchronized (db) {
            db.frequencies.put(record.id, record);
        }
    }

    /** Counts one more impression of the campaign. */
    public void b(String id) {
        synchronized (db) {
            db.frequencies.get(id).impressions++;
        }
    }
}
