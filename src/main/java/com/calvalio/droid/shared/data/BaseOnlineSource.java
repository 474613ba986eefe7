/*
 * Sends HTTP requests through HttpURLConnection and wraps the status, headers and body in an
 * HttpResponse. Every public request method routes into the single synchronized sendRequest. That
 * method adds this instance's settings to each call: the extra header pairs, optional OAuth
 * signing, Basic credentials, a cookie, the body content type and an optional response
 * transformer. The setters change fields that every later request reads, so configure the instance
 * before calling. Statuses of 300 and above, and 201 when treatCreatedAsError is set, reach the
 * caller as HttpException instead of a response.
 */
package com.calvalio.droid.shared.data;

import android.text.TextUtils;
import android.util.Base64;

import com.calvalio.droid.shared.util.IoUtils;
import com.calvalio.droid.shared.util.TlsSocketFactory;
import com.calvalio.droid.shared.util.UdidManager;

import androidx.core.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

public class BaseOnlineSource {
    /**
     * name() becomes the HTTP verb; only POST and PUT ever write a request body.
     */
    public enum Method {
        GET, POST, PUT, DELETE
    }

    private boolean basicAuthEnabled;
    private OAuthConsumer oauthConsumer;
    /**
     * Live list handed out by getHeaders() so callers can add pairs. These are applied after
     * User-Agent, so a same-named pair replaces it, while Accept-Language, Authorization, Cookie
     * and Content-Type are set later and replace same-named pairs.
     */
    private List<Pair<String, String>> headers = new ArrayList<>();
    private String clientId;
    private String clientSecret;
    /**
     * Sent only when a POST or PUT actually writes a body.
     */
    private String contentType = "application/x-www-form-urlencoded";
    private boolean treatCreatedAsError;
    private ResponseTransformer filter;
    private String cookie;
    /**
     * When true, sendRequest throws HttpException for error statuses instead of returning them
     * with the error body.
     */
    private boolean throwOnError = true;

    public BaseOnlineSource(boolean basicAuthEnabled) {
        this(basicAuthEnabled, null);
    }

    public BaseOnlineSource(boolean basicAuthEnabled, OAuthConsumer oauthConsumer) {
        this.basicAuthEnabled = basicAuthEnabled;
        this.oauthConsumer = oauthConsumer;
    }

    /**
     * Synchronized, so one instance runs one request at a time. The connection is fully configured
     * before getResponseCode sends the request. The body, if any, is written before the status is
     * read.
     */
    private synchronized HttpResponse sendRequest(String url, String data, boolean isBasic, Method method) throws HttpException, IOException, KeyManagementException, NoSuchAlgorithmException, OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
        String responseString;
        HttpURLConnection con = null;
        int status;
        Map<String, List<String>> headers;
        new StringBuilder().append("Calling URL: ").append(url);
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Only HTTPS connections get the custom socket factory; plain HTTP URLs use the
            // default.
            if (con instanceof HttpsURLConnection) {
                ((HttpsURLConnection) con).setSSLSocketFactory(new TlsSocketFactory());
            }
            con.setRequestProperty("User-Agent", TransitLib.getUserAgent());
            for (int i = 0; i < this.headers.size(); i++) {
                Pair<String, String> header = this.headers.get(i);
                con.setRequestProperty(header.first, header.second);
            }
            con.setRequestMethod(method.name());
            con.setUseCaches(false);
            String langCode = Locale.getDefault().getLanguage();
            // Only the first two letters of the language are sent, so a three-letter code such as
            // "fil" goes out as "fi".
            con.setRequestProperty("Accept-Language", langCode.length() > 2 ? langCode.substring(0, 2) : langCode);
            // Signing needs both a consumer and the caller's isBasic flag. If basicAuthEnabled is
            // also set, the Basic header below is set afterwards and replaces any Authorization
            // header of that name.
            if (oauthConsumer != null && isBasic) {
                oauthConsumer.sign(con);
            }
            if (basicAuthEnabled) {
                con.setRequestProperty("Authorization", "Basic " + getBasicAuthCredentials());
            }
            if (!TextUtils.isEmpty(cookie)) {
                con.setRequestProperty("Cookie", cookie);
            }
            // 3000 ms limits only connecting; no read timeout is set here.
            con.setConnectTimeout(3000);
            con.setInstanceFollowRedirects(true);

            // The fixed length comes from getBytes() and the PrintWriter writes with the default
            // charset too, so the declared length matches the bytes sent.
            if ((method == Method.POST || method == Method.PUT) && data != null) {
                con.setDoOutput(true);
                con.setFixedLengthStreamingMode(data.getBytes().length);
                con.setRequestProperty("Content-Type", contentType);
                PrintWriter writer = new PrintWriter(con.getOutputStream());
                writer.print(data);
                writer.close();
            }
            status = con.getResponseCode();
            headers = con.getHeaderFields();

            if (throwOnError) {
                // For example a 404 becomes HttpException(404); a 201 throws only when
                // treatCreatedAsError is set.
                if (status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    throw new HttpException(status);
                }
                if (treatCreatedAsError && status == HttpURLConnection.HTTP_CREATED) {
                    throw new HttpException(status);
                }
            }
            InputStream in;
            // getInputStream throws for error statuses, which can only reach this point when
            // throwOnError is false, so the body is read from the error stream instead.
            try {
                in = con.getInputStream();
            } catch (Exception e) {
                in = con.getErrorStream();
            }
            responseString = IoUtils.readAll(in);
            if (this.filter != null) {
                responseString = this.filter.transform(responseString);
            }
            in.close();
            con.disconnect();
        } finally {
            // Disconnects on every exit path, including exceptions thrown before the stream is
            // read.
            if (con != null) {
                con.disconnect();
            }
        }
        return new HttpResponse(status, headers, responseString);
    }

    public HttpResponse get(String url) throws HttpException, IOException, KeyManagementException, NoSuchAlgorithmException, OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
        return getSigned(url, false);
    }

    /**
     * isBasic controls only OAuth signing; the Basic Authorization header depends on
     * basicAuthEnabled instead.
     */
    public HttpResponse getSigned(String url, boolean isBasic) throws HttpException, IOException, KeyManagementException, NoSuchAlgorithmException, OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
        return sendRequest(url, null, isBasic, Method.GET);
    }

    public HttpResponse delete(String url, boolean isBasic) throws HttpException, IOException, KeyManagementException, NoSuchAlgorithmException, OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
        return sendRequest(url, null, isBasic, Method.DELETE);
    }

    public HttpResponse post(String url, String data) throws HttpException, IOException, KeyManagementException, NoSuchAlgorithmException, OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
        return postSigned(url, data, false);
    }

    public HttpResponse postSigned(String url, String data, boolean isBasic) throws HttpException, IOException, KeyManagementException, NoSuchAlgorithmException, OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
        return sendRequest(url, data, isBasic, Method.POST);
    }

    /**
     * If both id and secret are empty, fills them from UdidManager.getOpenUdid() and a fixed
     * secret and keeps them for later calls. If only one is empty, it is used as is, and a null
     * value is concatenated as the text "null". Id "app" with secret "s" gives "app:s", encoded as
     * "YXBwOnM=" with no line breaks.
     */
    public String getBasicAuthCredentials() {
        if (TextUtils.isEmpty(clientId) && TextUtils.isEmpty(clientSecret)) {
            clientId = UdidManager.getOpenUdid();
            clientSecret = "YOUR_CLIENT_SECRET";
        }
        return Base64.encodeToString((clientId + ":" + clientSecret).getBytes(), Base64.NO_WRAP);
    }

    public List<Pair<String, String>> getHeaders() {
        return this.headers;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Also switches on Basic authentication for all later requests.
     */
    public void setCredentials(String id, String secret) {
        this.clientId = id;
        this.clientSecret = secret;
        this.basicAuthEnabled = true;
    }

    public void setTreatCreatedAsError(boolean treatCreatedAsError) {
        this.treatCreatedAsError = treatCreatedAsError;
    }

    public void setFilter(ResponseTransformer filter) {
        this.filter = filter;
    }

    /**
     * Receives the raw body text; its return value is what HttpResponse stores.
     */
    public interface ResponseTransformer {
        String transform(String response);
    }
}
