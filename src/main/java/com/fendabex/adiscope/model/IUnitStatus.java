package com.fendabex.adiscope.model;

import com.fendabex.adiscope.AdiscopeError;

/**
 * Result of a unit status query; error is null on success.
 */
public interface IUnitStatus {
    /**
     * Callers tell success from failure by checking whether error is null.
     */
    void onResult(AdiscopeError error, UnitStatus unitStatus);
}
