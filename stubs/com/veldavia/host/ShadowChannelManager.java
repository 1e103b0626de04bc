package com.veldavia.host;

import com.veldavia.gcld.channel.ChannelManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's native side: collects each message that ChannelManager's
 * native functions build (begin, adds, end) as one key/value map, keeps them in order and
 * prints each.
 */
@Implements(ChannelManager.class)
public class ShadowChannelManager {
    public static final List<Map<String, Object>> messages = new ArrayList<>();
    private static Map<String, Object> building;

    @Implementation
    protected static void nativeMessageBegin() {
        building = new LinkedHashMap<>();
    }

    @Implementation
    protected static void nativeAddBoolean(String key, boolean value) {
        building.put(key, value);
    }

    @Implementation
    protected static void nativeAddInt(String key, int value) {
        building.put(key, value);
    }

    @Implementation
    protected static void nativeAddFloat(String key, float value) {
        building.put(key, value);
    }

    @Implementation
    protected static void nativeAddString(String key, String value) {
        building.put(key, value);
    }

    @Implementation
    protected static void nativeMessageEnd() {
        messages.add(building);
        System.out.println("engine message: " + building);
        building = null;
    }

    /** The last message with this action, or null. */
    public static Map<String, Object> last(String action) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (action.equals(messages.get(i).get("action"))) {
                return messages.get(i);
            }
        }
        return null;
    }
}
