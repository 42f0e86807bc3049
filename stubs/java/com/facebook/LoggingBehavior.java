// Stand-in for the Facebook SDK in this build: the logging categories the callers switch on.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
