package base.common.event;

import java.util.LinkedHashMap;

/** Stand-in for the analytics SDK's event types. */
public class Event {

    /** The parameters of one event, in the order they were put. */
    public static class EventParams extends LinkedHashMap<String, String> {
    }
}
