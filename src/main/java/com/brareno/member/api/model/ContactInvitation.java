/*
 * Invitation record whose four private fields have no accessors, so only reflection reaches them.
 */
package com.brareno.member.api.model;

import com.brareno.network.api.model.YN;

public class ContactInvitation {

    private Long id;
    private String memberId;
    private Long appId;
    private YN inviteEnabled;

}
