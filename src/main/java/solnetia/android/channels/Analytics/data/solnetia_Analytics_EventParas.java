/*
 * Holds one event parameter as seven strings read from a JSON object, with plain getters and
 * setters; solnetia_Analytics_Events finds a parameter by its paras_gameparas_key value.
 */
package solnetia.android.channels.Analytics.data;

import org.json.JSONObject;

public class solnetia_Analytics_EventParas {
    private String      parasCustom;
    private String      parasKey;
    private String      parasName;
    private String      parasType;
    private String      parasValue;
    /**
     * Lookup key matched by solnetia_Analytics_Events.getEventParas, which calls equals on it, so
     * it must be non-null by the time that scan runs.
     */
    private String      parasGameparasKey;
    private String      parasValueType;

    public solnetia_Analytics_EventParas() {

    }

    /**
     * optString never leaves a field null: a missing key gives an empty string and a non-string
     * value is turned into text, so "paras_value": 5 is stored as "5". Fields are null only after
     * the no-argument constructor, until their setters run.
     */
    public solnetia_Analytics_EventParas(JSONObject obj) {
        parasCustom         = obj.optString("paras_custom");
        parasKey            = obj.optString("paras_key");
        parasName           = obj.optString("paras_name");
        parasType           = obj.optString("paras_type");
        parasValue          = obj.optString("paras_value");
        parasGameparasKey   = obj.optString("paras_gameparas_key");
        parasValueType      = obj.optString("paras_value_type");
    }

    public String getParasCustom() {
        return parasCustom;
    }

    public void setParasCustom(String parasCustom) {
        this.parasCustom = parasCustom;
    }

    public String getParasKey() {
        return parasKey;
    }

    public void setParasKey(String parasKey) {
        this.parasKey = parasKey;
    }

    public String getParasName() {
        return parasName;
    }

    public void setParasName(String parasName) {
        this.parasName = parasName;
    }

    public String getParasType() {
        return parasType;
    }

    public void setParasType(String parasType) {
        this.parasType = parasType;
    }

    public String getParasValue() {
        return parasValue;
    }

    public void setParasValue(String parasValue) {
        this.parasValue = parasValue;
    }

    public String getParasGameparasKey() {
        return parasGameparasKey;
    }

    public void setParasGameparasKey(String parasGameparasKey) {
        this.parasGameparasKey = parasGameparasKey;
    }

    public String getParasValueType() {
        return parasValueType;
    }

    public void setParasValueType(String parasValueType) {
        this.parasValueType = parasValueType;
    }
}
