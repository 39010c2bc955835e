package com.brareno.member.api.model;

/**
 * The member's district and county; the srl/name accessors come from ProfileAll.
 */
public class MyArea extends ProfileAll {
}
