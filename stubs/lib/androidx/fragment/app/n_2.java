// Stand-in for androidx's activity-result contracts; kind 2 is "start activity for result", the only
// one the app uses: the input is the Intent itself and the result an ActivityResult.
package androidx.fragment.app;

public final class n_2 {
    public final int kind;

    public n_2(int kind) {
        this.kind = kind;
    }
}
