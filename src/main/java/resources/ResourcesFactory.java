package resources;

import dagger.internal.Provider;

import java.util.Arrays;

/**
 * Gives a new list holding its input's value; kind 3 is the resources binding.
 */
public final class ResourcesFactory implements Provider {
    public final Provider[] inputs;
    public final int kind;

    public ResourcesFactory(Provider input1, int kind) {
        this.inputs = new Provider[] {input1};
        this.kind = kind;
    }

    @Override
    public Object get() {
        return Arrays.stream(this.inputs).map(Provider::get).toList();
    }
}
