/*
 * Shows a ListView of rows for one network item d, and handles taps on those rows. onCreate
 * inflates the layout and finds the list, so a(network) can only be called after it. For the
 * TEST_ADS row, the network's state picks the next step. When the state is READY, a lifecycle
 * listener passes the network to the test activity as it starts, and the activity is then
 * launched. Every other case passes a title, the row's n() text and this activity to s.a.
 */
package com.applovin.b.d.e.c.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.applovin.ui.list.d;
import com.applovin.debugger.ui.DebuggerActivity;
import com.applovin.impl.sdk.utils.ActivityLifecycleAdapter;
import com.applovin.b.e.g.s;
import com.applovin.b.e.w;
import com.applovin.sdk.R;

public class a_2
        extends DebuggerActivity {
    private ListView a;

    /**
     * The network is not put in the intent; the listener registered just before this call hands it
     * to the activity instead.
     */
    private void a() {
        startActivity(new Intent(this, com.applovin.b.d.e.c.c.b.class));
    }

    /**
     * The ListView is found in onCreate, so it is still null if this runs first.
     */
    public void a(final d network) {
        setTitle(network.i());

        b adapter = new b(network, this);
        adapter.a(new b.a_2() {
            @Override
            public void a(final com.applovin.b.d.e.c.b.a.a_2 model) {
                // Only the TEST_ADS row checks the network's state; any other row goes straight to
                // s.a with the row's n() text.
                if (com.applovin.b.d.e.c.b.b.b_2.TEST_ADS == model.m()) {
                    final w sdk = network.s();
                    final d.b state = network.c();

                    if (d.b.READY == state) {
                        // Hands the network to the test activity once it starts, unregisters once it is destroyed
                        ActivityLifecycleAdapter networkTestActivityLaunch = new ActivityLifecycleAdapter() {
                            @Override
                            public void onActivityDestroyed(Activity activity) {
                                if (activity instanceof com.applovin.b.d.e.c.c.b) {
                                    // Once this listener is removed, a later start of the test
                                    // activity does not receive this network from it.
                                    sdk.Z().removeListener(this);
                                }
                            }

                            @Override
                            public void onActivityStarted(Activity activity) {
                                if (activity instanceof com.applovin.b.d.e.c.c.b) {
                                    ((com.applovin.b.d.e.c.c.b) activity).a(network);
                                }
                            }
                        };

                        // It is registered before the launch, so it is already in place when the
                        // new test activity starts.
                        sdk.Z().addListener(networkTestActivityLaunch);

                        a_2.this.a();
                    } else if (d.b.DISABLED == state) {
                        // Test mode is stored for the next launch, so the developer is asked to restart the app
                        sdk.C().c();

                        s.a("Restart Required", model.n(), a_2.this);
                    } else {
                        // Any state other than READY or DISABLED is handled the same way as a row
                        // that is not TEST_ADS.
                        s.a("Instructions", model.n(), a_2.this);
                    }
                } else {
                    s.a("Instructions", model.n(), a_2.this);
                }
            }
        });

        a.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mediation_debugger_detail_activity);

        a = (ListView) findViewById(R.id.listView);
    }
}
