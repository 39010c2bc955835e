// Stand-in for the AppLovin SDK's network-detail list adapter (obfuscated name; not served by any
// registry): the rows of one network (its test-ads row, permissions and integration checks) under
// section headings; a tapped row goes to the listener.
package com.applovin.b.d.e.c.b;

import android.content.Context;
import android.graphics.Color;

import com.applovin.debugger.ui.ItemListAdapter;
import com.applovin.ui.list.ExistenceCheck;
import com.applovin.ui.list.ListItemViewModel;
import com.applovin.ui.list.Permission;
import com.applovin.ui.list.SectionListItemViewModel;
import com.applovin.ui.list.d;

public class b extends ItemListAdapter {
    private static final int OK = Color.rgb(0, 128, 0), MISSING = Color.rgb(192, 0, 0);

    public interface a_2 {
        void a(com.applovin.b.d.e.c.b.a.a_2 model);
    }

    public enum b_2 { TEST_ADS, INTEGRATION }

    private a_2 listener;

    public b(d network, Context context) {
        super(context);
        d.b state = network.c();
        items.add(new SectionListItemViewModel("TEST ADS"));
        items.add(com.applovin.b.d.e.c.b.a.a_2.a(b_2.TEST_ADS).a("Test Mode")
                .b(state == d.b.READY ? "Ready" : state == d.b.DISABLED ? "Restart to enable" : "Not integrated")
                .a(state == d.b.READY ? OK : MISSING).a(true)
                .c(state == d.b.DISABLED ? "Test mode turns on for " + network.i() + " when the app starts again."
                        : "Add the " + network.i() + " SDK and adapter to the app to show its test ads.").a());
        if (!network.permissions.isEmpty()) items.add(new SectionListItemViewModel("PERMISSIONS"));
        for (Permission p : network.permissions) {
            items.add(row(p.getName(), p.isPresent(), p.isPresent() ? "Granted" : "Missing", p.getDescription()));
        }
        if (!network.checks.isEmpty()) items.add(new SectionListItemViewModel("DEPENDENCIES"));
        for (ExistenceCheck c : network.checks) {
            items.add(row(c.getName(), c.isPresent(), c.isPresent() ? "Present" : "Missing", c.getDescription()));
        }
    }

    private static ListItemViewModel row(String name, boolean ok, String detail, String instructions) {
        return com.applovin.b.d.e.c.b.a.a_2.a(b_2.INTEGRATION).a(name).b(detail).a(ok ? OK : MISSING)
                .a(true).c(instructions).a();
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onItemSelected(ListItemViewModel listItem) {
        if (listener != null && listItem instanceof com.applovin.b.d.e.c.b.a.a_2) {
            listener.a((com.applovin.b.d.e.c.b.a.a_2) listItem);
        }
    }
}
