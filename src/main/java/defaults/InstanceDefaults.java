/*
 * Holds one SharedInstance, created when the class is first initialised.
 */
package defaults;

import shared.SharedInstance;

public final class InstanceDefaults {
    public static final SharedInstance INSTANCE = new SharedInstance();
}
