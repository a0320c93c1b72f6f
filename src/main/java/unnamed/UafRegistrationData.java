package unnamed;

import com.google.gson.Gson;

/**
 * The registration data of a FIDO UAF response, written as JSON.
 */
public final class UafRegistrationData {

    public String appId;
    public String tag;
    public String challenge;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
