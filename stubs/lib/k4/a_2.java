// Stand-in for dagger's DoubleCheck: wraps a provider so that its first value is kept and given on
// every later get(). b(provider) gives such a memoizing provider, a(provider) the same as a Lazy.
package k4;

public final class a_2 implements c5.a_2, j4.a_2 {
    private static final Object UNSET = new Object();

    private c5.a_2 provider;
    private volatile Object instance = UNSET;

    public a_2(c5.a_2 provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        Object result = this.instance;
        if (result == UNSET) {
            synchronized (this) {
                result = this.instance;
                if (result == UNSET) {
                    result = this.provider.get();
                    this.instance = result;
                    this.provider = null;
                }
            }
        }
        return result;
    }

    public static c5.a_2 b(c5.a_2 provider) {
        return provider instanceof a_2 ? provider : new a_2(provider);
    }

    public static j4.a_2 a(c5.a_2 provider) {
        return provider instanceof j4.a_2 ? (j4.a_2) provider : new a_2(provider);
    }
}
