package app.sound;

import java.util.HashSet;

/**
 * Set of known placeholder Android IDs that do not identify a device.
 */
public final class InvalidIdSet extends HashSet<String> {
}
