// Stand-in for javax.inject's Provider: get() gives an instance.
package c5;

public interface a_2 {
    Object get();
}
