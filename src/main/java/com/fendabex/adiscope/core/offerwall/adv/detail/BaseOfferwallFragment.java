/*
 * Declares a fragment contract: subclasses take an offerwall item through bind and implement
 * reload to refresh it.
 */
package com.fendabex.adiscope.core.offerwall.adv.detail;

import com.fendabex.adiscope.core.model.adv.OfferwallItem;
import com.fendabex.adiscope.core.support.v4.app.Fragment;

public abstract class BaseOfferwallFragment extends Fragment{
    public abstract void bind(OfferwallItem item);
    public abstract void reload();
}
