package com.belsavik.justride.sdk;

import android.app.Application;

import com.belsavik.justride.sdk.exception.JustRideSdkException;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.ui.configuration.UiConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Builds an {@link AndroidJustRideSdk} from the application and a configuration file.
 *
 * <p>The configuration is a JSON object with the brand id, brand name, environment, the host of
 * the ticketing backend, and the country code, e.g.
 * {"brandId":"demo","brandName":"Demo","environment":"test","hostname":"tickets.example","countryCode":"CA"}.
 * The system property justride.hostname, when set, names the host instead (a back end on this machine).</p>
 */
public class AndroidJustRideSdkBuilder {

    private final boolean registerForegroundDetector;
    private Application application;
    private SdkConfiguration configuration;

    AndroidJustRideSdkBuilder(final boolean registerForegroundDetector) {
        this.registerForegroundDetector = registerForegroundDetector;
    }

    public AndroidJustRideSdkBuilder application(final Application application) {
        this.application = application;
        return this;
    }

    /**
     * Reads the configuration now; the stream is not closed here.
     *
     * @throws JustRideSdkException if the stream can't be read or holds no valid configuration
     */
    public AndroidJustRideSdkBuilder configuration(final InputStream inputStream) {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            final JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            this.configuration = new SdkConfiguration(
                    json.getString("brandId"),
                    json.optString("brandName", json.getString("brandId")),
                    json.getString("environment"),
                    System.getProperty("justride.hostname", json.getString("hostname")),
                    json.optString("countryCode", null));
        } catch (IOException | JSONException e) {
            throw new JustRideSdkException("Invalid Justride SDK configuration: " + e.getMessage());
        }
        return this;
    }

    /**
     * @throws JustRideSdkException if the application or the configuration is missing
     */
    public AndroidJustRideSdk build() {
        if (application == null || configuration == null) {
            throw new JustRideSdkException("An application and a configuration are needed to build the Justride SDK.");
        }
        return new AndroidJustRideSdk(registerForegroundDetector, application, configuration, new UiConfiguration(), null);
    }
}
