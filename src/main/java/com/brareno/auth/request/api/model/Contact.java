package com.brareno.auth.request.api.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The member's contact state: the registered phone number and when the contact friends were last
 * refreshed (sent as epoch milliseconds). Both may be null.
 */
public class Contact implements Serializable {
    /**
     * Null when no phone number is registered; toString then prints "null" rather than failing.
     */
    private String phoneNumber;
    private Date refreshDt;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Date getRefreshDt() {
        return refreshDt;
    }

    public void setRefreshDt(Date refreshDt) {
        this.refreshDt = refreshDt;
    }

    /**
     * Prints the phone number in full and the date through Date.toString, not as epoch
     * milliseconds.
     */
    @Override
    public String toString() {
        return "Contact{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", refreshDt=" + refreshDt +
                '}';
    }
}
