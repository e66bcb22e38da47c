// Stand-in for dagger's Lazy: get() gives an instance made on first use and the same one after.
package j4;

public interface a_2 {
    Object get();
}
