package logging;

import dagger.internal.Provider;

import java.util.Arrays;

/**
 * Gives a new list holding its eleven inputs' values in order; kind 1 is the service composite,
 * kind 0 the logger.
 */
public final class CompositeFactory implements Provider {
    public final Provider[] inputs;
    public final int kind;

    public CompositeFactory(Provider input1, Provider input2, Provider input3, Provider input4, Provider input5, Provider input6, Provider input7, Provider input8, Provider input9, Provider input10, Provider input11, int kind) {
        this.inputs = new Provider[] {input1, input2, input3, input4, input5, input6, input7, input8, input9, input10, input11};
        this.kind = kind;
    }

    @Override
    public Object get() {
        return Arrays.stream(this.inputs).map(Provider::get).toList();
    }
}
