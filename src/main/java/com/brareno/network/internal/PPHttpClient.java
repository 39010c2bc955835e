/*
 * Drives a single HttpURLConnection through one request. The calls go in order: create opens the
 * connection, and for HTTPS gives it a TLS context using the trust manager below plus the platform
 * hostname check; configure sets the method and timeouts; setHeader and one body writer are
 * optional; connect fetches the status; readResponse returns the body or throws
 * PPNetworkException; disconnect resets. The connection and response code are instance state
 * shared by these calls, so an instance serves one request at a time.
 */
package com.brareno.network.internal;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.util.PPStreamUtil;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.multipart.PPMultipartRequestEntity;
import com.brareno.network.multipart.PPPart;
import com.brareno.network.util.PPUriUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PPHttpClient {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPHttpClient.class);

    /**
     * Timeouts are in milliseconds: 5000 to connect and 10000 for each read.
     */
    private final static int DEFAULT_CONNECTION_TIMEOUT = 5 * 1000;
    private final static int DEFAULT_READ_TIMEOUT = 10 * 1000;

    /**
     * Built once for all HTTPS connections, with a null key store, which makes the factory fall
     * back to the platform's default trust store.
     */
    private static final TrustManager[] SIMPLE_TRUST_MANAGERS = {new PPX509TrustManager(null)};

    /**
     * Each check goes to the platform default verifier, looked up at every call.
     */
    private static final HostnameVerifier DEFAULT_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private HttpURLConnection mUrlConnection = null;
    /**
     * -1 means no status has been read yet, or the client was disconnected, and readResponse
     * treats it as a failure.
     */
    private int mResponseCode = -1;

    /**
     * Checks server chains by delegating to the first X509 trust manager that the standard factory
     * returns.
     */
    private static final class PPX509TrustManager implements X509TrustManager {
        private X509TrustManager standardTrustManager;

        private PPX509TrustManager(KeyStore keyStore) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
                factory.init(keyStore);
                TrustManager[] trustManagers = factory.getTrustManagers();
                // An empty result is turned into an exception so it reaches the same catch and
                // leaves standardTrustManager null.
                if (trustManagers == null || trustManagers.length == 0) {
                    throw new NoSuchAlgorithmException("no trust manager found.");
                }
                this.standardTrustManager = (X509TrustManager) trustManagers[0];
            } catch (Exception e) {
                logger.d("failed to initialize the standard trust manager: " + e.getMessage());
                this.standardTrustManager = null;
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String s) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String s) throws CertificateException {
            if (certificates == null) {
                throw new IllegalArgumentException("there were no certificates.");
            }

            // If initialisation failed, every server chain is rejected rather than accepted.
            if (this.standardTrustManager != null) {
                this.standardTrustManager.checkServerTrusted(certificates, s);
            } else {
                throw new CertificateException("there were certificates but no trust manager found.");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    // usage 1) create() 2) configure()

    public void create(Uri uri) throws Throwable {
        // The scheme is compared case-insensitively, and any other scheme gets a plain
        // HttpURLConnection.
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            mUrlConnection = (HttpsURLConnection) new URL(uri.toString()).openConnection();

            SSLContext sc = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered.
            sc.init(null, SIMPLE_TRUST_MANAGERS, new SecureRandom());
            ((HttpsURLConnection) mUrlConnection).setSSLSocketFactory(sc.getSocketFactory());
            ((HttpsURLConnection) mUrlConnection).setHostnameVerifier(DEFAULT_VERIFIER);
        } else {
            mUrlConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        }
    }

    public void configure(String requestMethod) throws Throwable {
        mUrlConnection.setRequestMethod(requestMethod);
        mUrlConnection.setDoInput(true);
        mUrlConnection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
        mUrlConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
        // With redirects off, a 3xx status reaches readResponse unchanged, and since only 400 and
        // above throw, its body is returned as a normal response.
        mUrlConnection.setInstanceFollowRedirects(false);
        mUrlConnection.setRequestProperty("Connection", "keep-alive");
    }

    /**
     * Entries with null values are skipped, the rest are sent through toString, and a repeated key
     * replaces any earlier value.
     */
    public void setHeader(Map<String, Object> headerParams) {
        for (String key : headerParams.keySet()) {
            if (headerParams.get(key) != null) {
                mUrlConnection.setRequestProperty(key, headerParams.get(key).toString());
            }
        }
    }

    /**
     * Call this after configure and before connect. Content-Length starts at 0 so that an empty
     * map still sends an empty body.
     */
    public void writePostParam(Map<String, Object> postParams) throws Throwable {
        mUrlConnection.setRequestProperty("Content-Length", "0");
        mUrlConnection.setDoOutput(true);
        if (postParams.isEmpty()) {
            return;
        }

        String paramString = PPUriUtil.appendUrlParam(postParams);
        int paramSize = paramString.length();
        if (paramSize > 0) {
            // Fixed-length mode streams the body with the declared size instead of buffering it
            // all first.
            mUrlConnection.setFixedLengthStreamingMode(paramSize);
            mUrlConnection.setRequestProperty("Content-Length", String.valueOf(paramSize));
        }

        if (!TextUtils.isEmpty(paramString)) {
            mUrlConnection.getOutputStream().write(paramString.getBytes("UTF-8"));
        }
    }

    public void writeMultiPart(Set<PPPart> multipartParams) throws Throwable {
        mUrlConnection.setRequestProperty("Content-Length", "0");
        mUrlConnection.setDoOutput(true);

        // The entity supplies both the Content-Type and the length for the parts.
        PPMultipartRequestEntity multipartEntity = new PPMultipartRequestEntity(multipartParams);
        mUrlConnection.setRequestProperty("Content-Type", multipartEntity.getContentType());
        long paramSize = multipartEntity.getContentLength();
        if (paramSize > 0) {
            // The long overload exists only from KitKat onward, so older versions cast the size to
            // int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mUrlConnection.setFixedLengthStreamingMode(paramSize);
            } else {
                mUrlConnection.setFixedLengthStreamingMode((int) paramSize);
            }
            mUrlConnection.setRequestProperty("Content-Length", String.valueOf(paramSize));

            // When the length is 0 or less, nothing is written and the body stays empty.
            multipartEntity.writeRequest(mUrlConnection.getOutputStream());
        }
    }

    /**
     * getResponseCode sends the request and reads the status. After an IOException it is asked
     * once more, and if that call also throws, the exception leaves connect and mResponseCode
     * stays at -1.
     */
    public void connect() throws Throwable {
        try {
            mResponseCode = mUrlConnection.getResponseCode();
        } catch (IOException e) {
            mResponseCode = mUrlConnection.getResponseCode();
        }
    }

    public String readResponse() throws Throwable {
        // Throws when no status was read or the status is 400 or higher, passing the error stream
        // on so its text can be read in getErrorValue. For example, a 404 becomes
        // PPNetworkException(404, errorStream).
        if (mResponseCode == -1 || mUrlConnection.getResponseCode() >= 400) {
            throw new PPNetworkException(mUrlConnection.getResponseCode(), mUrlConnection.getErrorStream());
        } else if ("gzip".equalsIgnoreCase(mUrlConnection.getContentEncoding())) { // read gzip
            return PPStreamUtil.readStreamToString(new GZIPInputStream(mUrlConnection.getInputStream()));
        } else {
            return PPStreamUtil.readStreamToString(mUrlConnection.getInputStream());
        }
    }

    /**
     * Setting the code back to -1 makes a later readResponse without a new connect throw. The
     * connection field itself is kept.
     */
    public void disconnect() {
        if (mUrlConnection != null) {
            mUrlConnection.disconnect();
        }
        mResponseCode = -1;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * The headers are meaningful only after connect has read the status.
     */
    public Map<String, List<String>> getResponseHeaders() {
        return mUrlConnection.getHeaderFields();
    }

    public String getResponseMessage() throws Throwable {
        return mUrlConnection.getResponseMessage();
    }

}
