/*
 * Sends requests that need a logged-in session. Each time the headers are read, it attaches the
 * current access token from the shared auth singleton. When the server answers with the
 * access-token error code, it logs that singleton out before the base class turns the reply into
 * an error.
 */
package com.brareno.auth.request;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequestBase;

import java.util.Map;

public class PPRequestAuth<Result> extends PPRequestBase<Result> {
	private static final String HEADER_NAME_ACCESS_TOKEN = "access_token";

	/**
	 * The cast requires the factory to return a PPAuthImpl; any other type throws
	 * ClassCastException when a request object is built.
	 */
	private final PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();

	public PPRequestAuth(HttpScheme httpScheme, HttpMethod method, String apiUri, TypeToken<?> typeTokenResult) {
		super(httpScheme, method, apiUri, typeTokenResult);
	}

	@Override
	protected Throwable handleResponseError(JsonResult<?> jsonResult) {
		if (ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code.equals(jsonResult.getResultCode())) {
			this.auth.logout();
		}
		return super.handleResponseError(jsonResult);
	}
	
	@Override
	public Map<String, Object> getHeaders() {
		addHeader(HEADER_NAME_ACCESS_TOKEN, this.auth.getAccessToken());
		return super.getHeaders();
	}

}
