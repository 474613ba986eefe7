package error;

import com.calvalio.droid.ticketing.exception.BelsavikSdkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "error" object a JS package receives for a failed action. An error of the ticketing SDK
 * carries its own code, domain and description; any other error gives only its message, and the
 * caller then adds its fallback code and description.
 */
public class ErrorPayload {
    private final Throwable error;

    public ErrorPayload(Throwable error) {
        this.error = error;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (error instanceof BelsavikSdkException && ((BelsavikSdkException) error).getError() != null) {
            com.belsavik.justride.sdk.error.Error sdkError = ((BelsavikSdkException) error).getError();
            if (sdkError.getCode() != null) {
                json.put("code", sdkError.getCode());
            }
            json.put("domain", sdkError.getDomain());
            json.put("description", sdkError.getRecursiveErrorDescription());
        } else if (error != null && error.getMessage() != null) {
            json.put("message", error.getMessage());
        }
        return json;
    }
}
