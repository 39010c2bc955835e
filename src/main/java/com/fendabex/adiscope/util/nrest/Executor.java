/*
 * Sends one HTTP request described by a RequestInfo. The base URL, default headers, connection
 * interceptor, body converter and debug flag are read from its NRest at send time. execute runs
 * the request on the calling thread and returns a Response. executeAsync runs the same sendRequest
 * on the AsyncTask thread pool and reports to a Callback from onPostExecute, which AsyncTask runs
 * on the main thread. Body text, error text, content type and length are read before the
 * connection is closed, and a typed body is produced only for 2xx replies.
 */
package com.fendabex.adiscope.util.nrest;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Executor<T> {
    private RequestInfo requestInfo = null;
    private NRest nrest = null;

    public Executor(NRest nrest, RequestInfo requestInfo) {
        this.nrest = nrest;
        this.requestInfo = requestInfo;
    }

    /**
     * Blocks on network I/O, so it cannot run on the Android main thread; connection and stream
     * errors propagate as IOException.
     */
    public Response<T> execute() throws IOException {
        return sendRequest();
    }

    @SuppressWarnings("unchecked")
    public <T> void executeAsync(final Callback<T> callback) {
        DownloadFilesTask<T> task = new DownloadFilesTask<>((Executor<T>) (Executor<?>) this, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressWarnings("unchecked")
    private Response<T> sendRequest() throws IOException {
        String baseUrl = nrest.getBaseUrl();
        // The path is appended as-is, so the base URL and the path must agree on the slash between
        // them.
        String requestUrl = baseUrl + this.requestInfo.getPath();

        URL url = new URL(requestUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Connect and read each time out after 20 seconds, surfacing as an IOException.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setRequestMethod(this.requestInfo.getMethod());

        nrest.logd("[Request] --> " + conn.getRequestMethod() + " " + conn.getURL());

        // 기본헤더 설정
        Map<String, String> map = nrest.getDefaultHeader();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // 헤더 설정
        map = this.requestInfo.getHeader();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }

        // The interceptor runs last, so it sees and can override every header set above.
        if (nrest.getConnectionInterceptor() != null) {
            nrest.getConnectionInterceptor().intercept(conn);
        }

        if (nrest.isShowDebugLog()) {
            for (Map.Entry<String, List<String>> entry : conn.getRequestProperties().entrySet()) {
                nrest.logd("[Request header] " + entry.getKey() + ": " + entry.getValue().toString());
            }

            if (conn.getRequestMethod().equals("POST") && !TextUtils.isEmpty(this.requestInfo.getBody())) {
                nrest.logd("[Request body] " + this.requestInfo.getBody());
            }
        }

        // Only POST sends a body, and only when it is non-empty; PUT and DELETE requests go out
        // without the body built for them.
        if (conn.getRequestMethod().equals("POST") && !TextUtils.isEmpty(this.requestInfo.getBody())) {
            conn.setDoOutput(true);

            OutputStream postOut = conn.getOutputStream();
            // The body string is encoded as UTF-8 bytes.
            postOut.write(this.requestInfo.getBody().getBytes("UTF-8"));
            postOut.flush();
            postOut.close();
        }

        nrest.logd("[Request] --> END " + this.requestInfo.getMethod());

        // The measured time covers waiting for the status plus reading both bodies, not the
        // upload.
        long timeStart = System.currentTimeMillis();
        // getResponseCode sends the request if needed and waits for the status line.
        final int responseCode = conn.getResponseCode();
        // For a 4xx or 5xx status the input stream throws and the body is empty, while the error
        // stream is null on success, so usually only one of the two texts is filled.
        String responseBody = getSafeBody(conn);
        String errorBody = getSafeErrorBody(conn);
        String contentType = conn.getContentType();
        int contentLength = conn.getContentLength();

        conn.disconnect();

        long timeEnd = System.currentTimeMillis();
        if (nrest.isShowDebugLog()) {
            nrest.logd("[Response] <-- " + responseCode + " " + conn.getURL() +" (" + (timeEnd - timeStart) + "ms)");
            nrest.logd("[Response] Content-Type: " + contentType);
            nrest.logd("[Response] responseMessage: " + conn.getResponseMessage());
            nrest.logd("[Response] contentLength: " + contentLength);
            nrest.logd("[Response body] " + responseBody);
            nrest.logd("[Response errorBody] " + errorBody);
            nrest.logd("[Response] <-- END");
        }

        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) this.requestInfo.getResponseType();
        // A Void response type skips conversion; callers still get the raw text.
        if (clazz.getName().equals(Void.class.getName())) {
            return Response.create(responseCode, null, responseBody, errorBody, contentType, contentLength);
        }

        T body = null;
        // Conversion runs only with a converter set and a 2xx code; otherwise body stays null and
        // the raw and error text carry the reply.
        if (nrest.getBodyConverter() != null && responseCode >= 200 && responseCode < 300) {
            body = (T) nrest.getBodyConverter().convert(clazz, responseBody);
        }

        return Response.create(responseCode, body, responseBody, errorBody, contentType, contentLength);
    }

    private String getSafeBody(HttpURLConnection conn) {
        // Reads the whole stream as UTF-8, joining lines without their line breaks. Any failure,
        // including a missing stream, returns what was read so far, usually an empty string.
        StringBuffer sb = new StringBuffer("");
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return sb.toString();
    }

    private String getSafeErrorBody(HttpURLConnection conn) {
        // Reads the error stream the same way. When the server sent no error body that stream is
        // null, the reader constructor throws, and the result is empty.
        StringBuffer sb = new StringBuffer("");
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = conn.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Throwable ignored) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return sb.toString();
    }

    /**
     * Inner class, so doInBackground calls the enclosing executor's sendRequest; the executor
     * field is only handed back to the callback.
     */
    private class DownloadFilesTask<T> extends AsyncTask<Object, Integer, Void> {
        Response<T> response;
        Callback<T> callback;
        Throwable t;
        Executor<T> executor;
        public DownloadFilesTask(Executor<T> executor, Callback<T> callback) {
            this.executor = executor;
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Void doInBackground(Object... thises) {
            try {
                this.response = (Response<T>) (Response<?>) sendRequest();
            } catch (Throwable t) {
                // Any throwable, including converter errors, is kept and later routed to onFailure
                // instead of escaping the worker thread.
                this.t = t;
            }
            return null;
        }

        // onPostExecute(): 작업이 완료되었을 때 호출되며 파라미터는 doInBackground()가 리턴한 값입니다.
        @Override
        protected void onPostExecute(Void result) {
            // onResponse is used for every completed exchange, including 4xx and 5xx codes; only
            // exceptions reach onFailure.
            if (t != null) {
                callback.onFailure(executor, t);
            } else {
                callback.onResponse(executor, response);
            }
        }
    }
}
