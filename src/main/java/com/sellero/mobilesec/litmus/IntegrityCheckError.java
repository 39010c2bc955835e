/*
 * A checked exception whose message names the failed check, as thrown by
 * LitmusBand.CheckIntegrity.
 */
package com.sellero.mobilesec.litmus;

public class IntegrityCheckError extends Exception
{
    public IntegrityCheckError(final String message) {
        super(message);
    }
}
