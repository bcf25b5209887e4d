/*
 * Stand-in for Tencent MTA's StatService (an analytics service, not reached here): it sends
 * nothing and records each event in order as "kind event {properties}".
 */
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class StatService {
    public static final List<String> recordedEvents = Collections.synchronizedList(new ArrayList<String>());

    public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
        recordedEvents.add("begin " + event + " " + properties);
    }

    public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
        recordedEvents.add("end " + event + " " + properties);
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        recordedEvents.add("kv " + event + " " + properties);
    }
}
