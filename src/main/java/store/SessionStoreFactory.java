/*
 * Combines ten providers into one provider for the store graph.
 */
package store;

import dagger.internal.Provider;

import java.util.Arrays;

/**
 * Gives a new list holding its ten inputs' values in order.
 */
public final class SessionStoreFactory implements Provider {
    public final Provider[] inputs;

    public SessionStoreFactory(Provider input1, Provider input2, Provider input3, Provider input4, Provider input5, Provider input6, Provider input7, Provider input8, Provider input9, Provider input10) {
        this.inputs = new Provider[] {input1, input2, input3, input4, input5, input6, input7, input8, input9, input10};
    }

    @Override
    public Object get() {
        // Each call runs get on every input again in constructor order and returns a new
        // unmodifiable list; a null value from an input stays as a null element.
        return Arrays.stream(this.inputs).map(Provider::get).toList();
    }
}
