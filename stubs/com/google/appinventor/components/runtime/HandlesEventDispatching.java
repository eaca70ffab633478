// Stand-in for the App Inventor component runtime's HandlesEventDispatching: what EventDispatcher hands events to.
package com.google.appinventor.components.runtime;

/**
 * App Inventor's interface also has canDispatchEvent, which this stub lacks.
 */
public interface HandlesEventDispatching {
    // True when a handler took the event.
    boolean dispatchEvent(Component component, String componentName, String eventName, Object[] args);
}
