package resources;

import java.util.Arrays;

/**
 * Gives a new list holding its input's value; kind 3 is the resources binding.
 */
public final class ResourcesFactory implements c5.a_2 {
    public final c5.a_2[] inputs;
    public final int kind;

    public ResourcesFactory(c5.a_2 input1, int kind) {
        this.inputs = new c5.a_2[] {input1};
        this.kind = kind;
    }

    @Override // c5.a_2
    public Object get() {
        return Arrays.stream(this.inputs).map(c5.a_2::get).toList();
    }
}
