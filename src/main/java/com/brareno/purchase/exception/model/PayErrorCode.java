package com.brareno.purchase.exception.model;

/**
 * Purchase error codes shared by all stores. API_ERR_PAY_VERIFY_TIMEOUT has the same code as
 * ErrorCode.API_ERR_PAY_VERIFY_TIMEOUT of the API server.
 */
public enum PayErrorCode {
    /**
     * Codes are strings because they travel as PPPurchaseException result codes next to store and
     * server codes.
     */
    API_ERR_PAY_VERIFY_TIMEOUT("20050"),
    API_ERR_PAY_INVALID_PAY_ID("20051"),
    API_ERR_PAY_ITEM_NOT_CONSUME("20052"),
    API_ERR_PAY_ITEM_NOT_EFFECT("20053"),
    API_ERR_PAY_VERIFY("20054");

    /**
     * Read through PayErrorCode.X.code wherever a purchase error is built.
     */
    public String code;

    PayErrorCode(String code) {
        this.code = code;
    }
}
