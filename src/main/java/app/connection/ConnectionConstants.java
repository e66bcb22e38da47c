/*
 * Exposes InstanceDefaults.INSTANCE as an implicitly public static final constant of this
 * interface.
 */
package app.connection;

import defaults.InstanceDefaults;

public interface ConnectionConstants {
    shared.SharedInstance instance = InstanceDefaults.INSTANCE;
}
