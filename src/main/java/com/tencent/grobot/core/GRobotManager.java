/*
 * A process-wide registry that builds the voice and image services once, in its constructor, and
 * returns them by simple class name as Object, so callers cast to the type they asked for.
 */
package com.tencent.grobot.core;

import com.tencent.grobot.imageloader.ImageService;
import com.tencent.grobot.voice.VoiceService;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the assistant's services under their simple class names.
 */
public class GRobotManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile GRobotManager instance = null;
    private final Map<String, Object> services = new HashMap<>();

    private GRobotManager() {
        services.put(VoiceService.class.getSimpleName(), new VoiceService());
        services.put(ImageService.class.getSimpleName(), new ImageService());
    }

    public static GRobotManager getInstance() {
        if (instance == null) {
            synchronized (GRobotManager.class) {
                if (instance == null) {
                    instance = new GRobotManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null when no service has that name.
     */
    public Object getServices(String name) {
        return services.get(name);
    }
}
