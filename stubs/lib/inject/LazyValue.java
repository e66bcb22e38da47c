// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package inject;

import java.util.function.Supplier;

// A value made on the first get() and kept.
public final class LazyValue {
    public final Supplier supplier;
    public Object value;

    public LazyValue(Supplier supplier) {
        this.supplier = supplier;
    }

    public synchronized Object get() {
        if (value == null) {
            value = supplier.get();
        }
        return value;
    }
}
