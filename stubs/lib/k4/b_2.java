// Stand-in for dagger's InstanceFactory: a provider that always gives the one instance e.
package k4;

public final class b_2 implements c5.a_2 {
    public final Object e;

    public b_2(Object e) {
        this.e = e;
    }

    @Override
    public Object get() {
        return this.e;
    }
}
