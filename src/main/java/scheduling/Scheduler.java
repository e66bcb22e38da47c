package scheduling;

/**
 * The scheduler binding that ServiceFactory kind 0 provides.
 */
public final class Scheduler {
}
