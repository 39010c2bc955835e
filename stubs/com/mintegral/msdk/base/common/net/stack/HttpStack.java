// Stand-in for the Mintegral SDK's HTTP stack interface (not served by any registry).
package com.mintegral.msdk.base.common.net.stack;

import com.mintegral.msdk.base.common.net.HttpRequest;
import com.mintegral.msdk.base.common.net.response.HttpResponse;

import java.io.IOException;

public interface HttpStack {
    HttpResponse performRequest(HttpRequest<?> request) throws IOException;
}
