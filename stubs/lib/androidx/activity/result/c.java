// Stand-in for androidx.activity.result's ActivityResultCallback.
package androidx.activity.result;

public interface c {
    void a(Object result);
}
