// Stand-in for the AppLovin SDK's mediated-network model (obfuscated name; not served by any registry):
// a network as the SDK's configuration describes it (JSON: "name", "state", "permissions" as name to
// description, "existence_checks"), with the permissions and integration checks of that description.
package com.applovin.ui.list;

import com.applovin.b.e.w;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class d {
    /** Whether the network's test ads can be shown now, after a restart, or not at all. */
    public enum b { READY, DISABLED, MISSING }

    private final w sdk;
    private final String name;
    private final b state;
    public final List<Permission> permissions = new ArrayList<>();
    public final List<ExistenceCheck> checks = new ArrayList<>();

    public d(JSONObject json, w sdk) {
        this.sdk = sdk;
        this.name = json.optString("name");
        this.state = b.valueOf(json.optString("state", "MISSING"));
        JSONObject perms = json.optJSONObject("permissions");
        if (perms != null) {
            for (Iterator<String> it = perms.keys(); it.hasNext(); ) {
                String p = it.next();
                permissions.add(new Permission(p, perms.optString(p), sdk.E()));
            }
        }
        JSONArray existence = json.optJSONArray("existence_checks");
        for (int i = 0; existence != null && i < existence.length(); i++) {
            checks.add(new ExistenceCheck(existence.optJSONObject(i), sdk));
        }
    }

    public String i() {
        return name;
    }

    public w s() {
        return sdk;
    }

    public b c() {
        return state;
    }
}
