// Stand-in for androidx's activity-result contracts; StartActivityForResult is the only one the app
// uses: the input is the Intent itself and the result an ActivityResult.
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    public static final class StartActivityForResult {
    }
}
