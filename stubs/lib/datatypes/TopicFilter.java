// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package datatypes;

// A topic filter such as subs/u1.
public final class TopicFilter {
    public final String filter;

    public TopicFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        return filter;
    }
}
