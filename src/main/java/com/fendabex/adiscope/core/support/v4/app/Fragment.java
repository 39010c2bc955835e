package com.fendabex.adiscope.core.support.v4.app;

/**
 * Fragment used by the offerwall screens; the platform fragment provides the whole lifecycle.
 */
public class Fragment extends android.app.Fragment {
}
