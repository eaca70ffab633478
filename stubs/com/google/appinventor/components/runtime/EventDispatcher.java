// Stand-in for the App Inventor component runtime's EventDispatcher: which component names each dispatcher has
// registered for each event, and the firing of an event to them.
package com.google.appinventor.components.runtime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EventDispatcher {
    private static final Map<HandlesEventDispatching, Map<String, Set<String>>> registrations = new HashMap<>();

    public static synchronized void registerEventForDelegation(HandlesEventDispatching dispatcher, String componentName,
            String eventName) {
        registrations.computeIfAbsent(dispatcher, key -> new HashMap<>())
                .computeIfAbsent(eventName, key -> new LinkedHashSet<>()).add(componentName);
    }

    public static synchronized void unregisterEventForDelegation(HandlesEventDispatching dispatcher,
            String componentName, String eventName) {
        registrations.getOrDefault(dispatcher, Map.of()).getOrDefault(eventName, new HashSet<>())
                .remove(componentName);
    }

    public static String makeFullEventName(String componentName, String eventName) {
        return componentName + "$" + eventName;
    }

    // Fires eventName of component: the dispatcher is asked once for each component name registered for the
    // event, and decides which name is this component's. True when a handler took it.
    public static boolean dispatchEvent(HandlesEventDispatching dispatcher, Component component, String eventName,
            Object... args) {
        // App Inventor's dispatcher first asks the dispatcher's canDispatchEvent and delivers
        // nothing when it refuses; this stub makes no such check.
        Set<String> names;
        synchronized (EventDispatcher.class) {
            names = new LinkedHashSet<>(
                    registrations.getOrDefault(dispatcher, Map.of()).getOrDefault(eventName, Set.of()));
        }
        boolean handled = false;
        for (String name : names) {
            handled |= dispatcher.dispatchEvent(component, name, eventName, args);
        }
        return handled;
    }
}
