package logging;

import java.util.Arrays;

/**
 * Gives a new list holding its eleven inputs' values in order; kind 1 is the service composite,
 * kind 0 the logger.
 */
public final class CompositeFactory implements c5.a_2 {
    public final c5.a_2[] inputs;
    public final int kind;

    public CompositeFactory(c5.a_2 input1, c5.a_2 input2, c5.a_2 input3, c5.a_2 input4, c5.a_2 input5, c5.a_2 input6, c5.a_2 input7, c5.a_2 input8, c5.a_2 input9, c5.a_2 input10, c5.a_2 input11, int kind) {
        this.inputs = new c5.a_2[] {input1, input2, input3, input4, input5, input6, input7, input8, input9, input10, input11};
        this.kind = kind;
    }

    @Override // c5.a_2
    public Object get() {
        return Arrays.stream(this.inputs).map(c5.a_2::get).toList();
    }
}
