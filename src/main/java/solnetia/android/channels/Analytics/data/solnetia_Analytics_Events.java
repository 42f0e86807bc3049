/*
 * Describes one analytics event read from JSON: six string fields and a list of parameters built
 * from "event_paras", which may be an array or a single object. solnetia_Analytics_Channels
 * matches events on the value returned by getqjvxwemkEventKey, and getEventParas finds a parameter
 * by its paras_gameparas_key; both lookups scan in order and return the first hit or null.
 */
package solnetia.android.channels.Analytics.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class solnetia_Analytics_Events {
    private String      eventDesc;
    private String      eventName;
    private String      eventCustom;
    private String      eventKey;
    private String      sdkEventKey;
    private String      solnetiaEventId;
    private ArrayList<solnetia_Analytics_EventParas>    eventParas;

    /**
     * Leaves eventParas null, so setEventParasList must run before getEventParas or setEventParas.
     */
    public solnetia_Analytics_Events(){
        
    }

    public solnetia_Analytics_Events(JSONObject obj) {
        eventParas  = new ArrayList<solnetia_Analytics_EventParas>();
        JSONArray paraslist = obj.optJSONArray("event_paras");
        if (paraslist != null) {
            // JSONArray
            int len = paraslist.length();
            // Non-object entries are skipped; for example an array of an object, the number 3 and
            // another object yields two parameters.
            for (int i=0; i<len; i++) {
                JSONObject cureventparas = paraslist.optJSONObject(i);
                if (cureventparas != null)
                    eventParas.add(new solnetia_Analytics_EventParas(cureventparas));
            }
        }
        else {
            // JSONObject
            JSONObject parasObj = obj.optJSONObject("event_paras");
            if (parasObj != null)
                eventParas.add(new solnetia_Analytics_EventParas(parasObj));
        }

        // Each field falls back to an empty string when its key is absent, so key lookups never
        // compare against null for events built here.
        eventDesc       = obj.optString("event_desc");
        eventName       = obj.optString("event_name");
        eventCustom     = obj.optString("event_custom");
        eventKey        = obj.optString("event_key");
        sdkEventKey     = obj.optString("sdk_event_key");
        solnetiaEventId   = obj.optString("solnetia_event_id");

    }

    public ArrayList<solnetia_Analytics_EventParas> getEventParasList() {
        return eventParas;
    }

    public void setEventParasList(ArrayList<solnetia_Analytics_EventParas> eventParasList) {
        this.eventParas = eventParasList;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventCustom() {
        return eventCustom;
    }

    public void setEventCustom(String eventCustom) {
        this.eventCustom = eventCustom;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    /**
     * Returns sdkEventKey, the "sdk_event_key" value, not eventKey; this is the value
     * solnetia_Analytics_Channels.getEvents compares against.
     */
    public String getqjvxwemkEventKey() {
        return sdkEventKey;
    }

    public void setqjvxwemkEventKey(String sdkEventKey) {
        this.sdkEventKey = sdkEventKey;
    }

    public String getqjvxwemkEventId() {
        return solnetiaEventId;
    }

    public void setqjvxwemkEventId(String solnetiaEventId) {
        this.solnetiaEventId = solnetiaEventId;
    }

    /**
     * Each stored parameter needs a non-null paras_gameparas_key, which the JSON constructor
     * always provides.
     */
    public solnetia_Analytics_EventParas getEventParas(String keyname) {
        for (solnetia_Analytics_EventParas eventparas : eventParas) {
            if (eventparas.getParasGameparasKey().equals(keyname))
                return eventparas;
        }

        return null;
    }

    /**
     * Appends without checking for duplicates; getEventParas then keeps returning the earlier
     * entry with the same key.
     */
    public void setEventParas(solnetia_Analytics_EventParas eventParas) {
        this.eventParas.add(eventParas);
    }

}
