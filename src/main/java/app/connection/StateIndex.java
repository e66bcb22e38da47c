package app.connection;

/**
 * Maps a reported connection state (1 connected, 2 connecting, 3 disconnected, 4 error) to the
 * index SessionListener switches on (0..3); any other state gives -1.
 */
public final class StateIndex {
    public static int of(int state) {
        switch (state) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return -1;
        }
    }
}
