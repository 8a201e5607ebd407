package com.netease.htlog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * The log levels by name ("VERBOSE".."ASSERT", as the log tools are configured) and the
 * java.util.logging levels the file log uses for them. Each name has its own Level, so a written
 * record's level can be turned back into the one-letter form of android.util.Log.
 */
public class HTLogLevel {

    /** ASSERT sits above SEVERE, which stands for ERROR. */
    private static final Level ASSERT = new AssertLevel();

    private static final Map<String, Level> LEVEL_MAP;

    static {
        Map<String, Level> map = new HashMap<String, Level>();
        map.put("VERBOSE", Level.FINEST);
        map.put("DEBUG", Level.FINE);
        map.put("INFO", Level.INFO);
        map.put("WARN", Level.WARNING);
        map.put("ERROR", Level.SEVERE);
        map.put("ASSERT", ASSERT);
        LEVEL_MAP = Collections.unmodifiableMap(map);
    }

    private HTLogLevel() {
    }

    public static Map<String, Level> getLevelMap() {
        return LEVEL_MAP;
    }

    /** "V", "D", "I", "W", "E" or "A" for a level of getLevelMap(); "?" for any other. */
    public static String getSimpleLevelStringByJavaLevel(Level level) {
        if (level == null) {
            return "?";
        }
        for (Map.Entry<String, Level> entry : LEVEL_MAP.entrySet()) {
            if (entry.getValue().equals(level)) {
                return entry.getKey().substring(0, 1);
            }
        }
        return "?";
    }

    private static final class AssertLevel extends Level {
        AssertLevel() {
            super("ASSERT", Level.SEVERE.intValue() + 100);
        }
    }
}
