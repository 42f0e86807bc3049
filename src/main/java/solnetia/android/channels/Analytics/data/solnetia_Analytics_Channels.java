/*
 * Builds a list of event definitions from a JSON object whose "events" entry may be an array or a
 * single object, and looks an event up by the value its getqjvxwemkEventKey returns (the
 * "sdk_event_key" value). Each entry is parsed into a solnetia_Analytics_Events, which in turn
 * parses its own parameter list.
 */
package solnetia.android.channels.Analytics.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class solnetia_Analytics_Channels {
    private ArrayList<solnetia_Analytics_Events>    events;

    /**
     * Leaves events null, so setEventsList must run before getEvents or setEvents.
     */
    public solnetia_Analytics_Channels(){

    }
    public solnetia_Analytics_Channels(JSONObject obj) {
        events  = new ArrayList<solnetia_Analytics_Events>();
        JSONArray eventslist = obj.optJSONArray("events");
        if (eventslist != null) {
            // JSONArray
            int len = eventslist.length();
            // Array elements that are not objects give null from optJSONObject and are skipped.
            for (int i=0; i<len; i++) {
                JSONObject curevents = eventslist.optJSONObject(i);
                if (curevents != null)
                    events.add(new solnetia_Analytics_Events(curevents));
            }
        }
        else {
            // JSONObject
            JSONObject eventsObj = obj.optJSONObject("events");
            if (eventsObj != null)
                events.add(new solnetia_Analytics_Events(eventsObj));
        }
    }

    public ArrayList<solnetia_Analytics_Events> getEventsList() {
        return events;
    }


    public void setEventsList(ArrayList<solnetia_Analytics_Events> events) {
        this.events = events;
    }

    /**
     * Scans in list order and returns the first match, or null when none matches.
     */
    public solnetia_Analytics_Events getEvents(String eventkey) {
        for (solnetia_Analytics_Events curevents : events) {
            if (curevents.getqjvxwemkEventKey().equals(eventkey))
                return curevents;
        }

        return null;
    }

    public void setEvents(solnetia_Analytics_Events events) {
        this.events.add(events);
    }
}
