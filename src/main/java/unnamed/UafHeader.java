/*
 * Builds a UAF message header from an org.json object, with Gson names matching the input keys so
 * serialization writes the same keys back.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header of a FIDO UAF message: {"upv":{"major":1,"minor":0},"op":"Reg","appID":...,"serverData":...}.
 */
public final class UafHeader {

    public enum Operation {
        Reg, Auth, Dereg
    }

    public static final class Version {
        public int major;
        public int minor;
    }

    @SerializedName("upv")
    public final Version version = new Version();
    @SerializedName("op")
    public final Operation operation;
    @SerializedName("appID")
    public final String appId;
    public final String serverData;

    public UafHeader(JSONObject header) throws JSONException {
        // upv, major, minor, op and appID are required; a missing key throws JSONException.
        JSONObject upv = header.getJSONObject("upv");
        version.major = upv.getInt("major");
        version.minor = upv.getInt("minor");
        // valueOf is case-sensitive: op must be exactly Reg, Auth or Dereg, or
        // IllegalArgumentException follows.
        operation = Operation.valueOf(header.getString("op"));
        appId = header.getString("appID");
        // serverData is optional; when absent the field stays null.
        serverData = header.optString("serverData", null);
    }
}
