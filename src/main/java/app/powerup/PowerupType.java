package app.powerup;

/**
 * The power-ups a page can name in PlatformBridge.powerupClicked; the name is sent on as is.
 */
public enum PowerupType {
    FIFTY_FIFTY,   // removes two wrong answers
    EXTRA_TIME,    // more time for the question
    SKIP_QUESTION, // moves on without answering
    DOUBLE_POINTS  // doubles the points of a right answer
}
