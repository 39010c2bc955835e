/*
 * Bundles several `PPRequest`s into one authenticated HTTPS POST to "/composite" and splits the
 * combined reply back out by request id. `getParamMap` turns each entry of `requestMap` into a
 * `{req_id, req_path, params}` map and sends them all as one JSON list under "req".
 * `handleResponse` reads the reply as one JSON object keyed by those ids and decodes each member
 * with its own request's type token.
 */
package com.brareno.member.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestAuth;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.model.ErrorCode;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.network.request.PPRequest;
import com.brareno.network.util.PPUriUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPRequestComposite extends PPRequestAuth<Map<String, Object>> {
  /**
   * Keys are the request ids sent as "req_id" and expected back as top-level members of the
   * response.
   */
  private final Map<String, PPRequest> requestMap;

  public PPRequestComposite(Map<String, PPRequest> requestMap) {
    super(HttpScheme.HTTPS, HttpMethod.POST, "/composite", new TypeToken<JsonResult<Object>>() {
    });

    this.requestMap = requestMap;
  }

  @Override
  public Map<String, Object> handleResponse(String response) throws Throwable {
    Map<String, Object> result = new HashMap<String, Object>();

    JsonObject json = new JsonParser().parse(response).getAsJsonObject();
    for (String reqId : this.requestMap.keySet()) {
      PPRequest request = this.requestMap.get(reqId);

      // Each member is decoded with the type token of the matching sub-request, so every
      // sub-request may have its own result type.
      Object value = PPGsonManager.getInstance().fromJson(json.get(reqId), request.getTypeToken().getType());
      // Decoded values that are not a `JsonResult` are skipped and get no entry in the returned
      // map.
      if (value instanceof JsonResult) {
        JsonResult<?> jsonResult = (JsonResult<?>) value;
        // Every sub-result gets the whole combined response body, not only its own member.
        jsonResult.setRespBody(response);
        // A missing or non-OK result code in any one sub-result throws at once, so the caller gets
        // no partial map.
        if (jsonResult.getResultCode() == null || !jsonResult.getResultCode().equals(ErrorCode.API_OK.code)) {
          throw handleResponseError(jsonResult);
        }

        result.put(reqId, jsonResult.getValue());
      }
    }

    return result;
  }


  @Override
  public Map<String, Object> getParamMap() {
    // Each sub-request's own URL and params become the entries of "req", sent under req_method
    // GET.
    addParam("req_method", "GET");

    List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
    for (String reqId : this.requestMap.keySet()) {
      PPRequest request = this.requestMap.get(reqId);

      Map<String, Object> paramMap = new HashMap<String, Object>();
      paramMap.put("req_id", reqId);
      // `req_path` is built from the sub-request's URL and its params, and the same params are
      // also sent on their own under "params".
      paramMap.put("req_path", PPUriUtil.formatForPath(request.getUrl(), request.getParamMap(), true));
      paramMap.put("params", request.getParamMap());

      reqList.add(paramMap);
    }

    addParam("req", PPGsonManager.getInstance().toJson(reqList));

    return super.getParamMap();
  }
}
