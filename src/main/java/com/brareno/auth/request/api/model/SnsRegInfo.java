package com.brareno.auth.request.api.model;

import java.io.Serializable;

/**
 * Per-SNS registration entry of the login response. Only kept; the SDK reads none of its fields.
 */
public class SnsRegInfo implements Serializable {
}
