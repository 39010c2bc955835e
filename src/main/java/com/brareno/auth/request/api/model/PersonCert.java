/*
 * Serializable value holder for person-certification state inside a login result: six YN flags and
 * a remaining-day count, each with a getter and setter, all printed by toString.
 */
package com.brareno.auth.request.api.model;

import com.brareno.network.api.model.YN;

import java.io.Serializable;

public class PersonCert implements Serializable {
   /**
    * The YN fields are object references, so they stay null, not a No value, until set; callers
    * comparing them must handle null.
    */
   private YN regYn;
   private YN regNextYn;
   /**
    * Set to 0 explicitly, the same as the int default, so it reads 0 whenever no value was ever
    * set.
    */
   private int remainDay = 0;

   private YN ciYn;
   private YN grayYn;
   private YN forceYn;
   private YN rewardYn;

    public YN getRegYn() {
        return regYn;
    }

    public void setRegYn(YN regYn) {
        this.regYn = regYn;
    }

    public YN getRegNextYn() {
        return regNextYn;
    }

    public void setRegNextYn(YN regNextYn) {
        this.regNextYn = regNextYn;
    }

    public int getRemainDay() {
        return remainDay;
    }

    public void setRemainDay(int remainDay) {
        this.remainDay = remainDay;
    }

    public YN getCiYn() {
        return ciYn;
    }

    public void setCiYn(YN ciYn) {
        this.ciYn = ciYn;
    }

    public YN getGrayYn() {
        return grayYn;
    }

    public void setGrayYn(YN grayYn) {
        this.grayYn = grayYn;
    }

    public YN getForceYn() {
        return forceYn;
    }

    public void setForceYn(YN forceYn) {
        this.forceYn = forceYn;
    }

    public YN getRewardYn() {
        return rewardYn;
    }

    public void setRewardYn(YN rewardYn) {
        this.rewardYn = rewardYn;
    }

    @Override
    public String toString() {
        return "PersonCert{" +
                "regYn=" + regYn +
                ", regNextYn=" + regNextYn +
                ", remainDay=" + remainDay +
                ", ciYn=" + ciYn +
                ", grayYn=" + grayYn +
                ", forceYn=" + forceYn +
                ", rewardYn=" + rewardYn +
                '}';
    }
}
