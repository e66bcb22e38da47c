// Stand-in (stubs/lib): part of the small MQTT client library subset the app uses, over Eclipse Paho.
package futures;

import java.util.concurrent.CompletableFuture;

// The future of a single result, such as the acknowledgement of a SUBSCRIBE.
public final class ResultFuture extends CompletableFuture {
}
