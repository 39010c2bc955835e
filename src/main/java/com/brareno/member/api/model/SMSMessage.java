/*
 * Carries an SMS message text together with a YN value named useClientSms, both plain mutable
 * fields with a getter, a setter and a toString that prints them.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

public class SMSMessage {

    private String message;
    private YN useClientSms;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public YN getUseClientSms() {
        return useClientSms;
    }

    public void setUseClientSms(YN useClientSms) {
        this.useClientSms = useClientSms;
    }

    @Override
    public String toString() {
        return "SMSMessage [message=" + message + ", useClientSms=" + useClientSms + "]";
    }
}
