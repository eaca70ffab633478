// Stand-in for Kawa's gnu.mapping.Values; only the empty multiple value is made here.
package gnu.mapping;

import gnu.lists.Consumer;

public class Values {
    public static final Values empty = new Values();

    private Values() {
    }

    // Writes a single value to the consumer; the empty multiple value writes nothing.
    public static void writeValues(Object value, Consumer out) {
        // Any Values is dropped here, while Kawa writes each of its values.
        if (!(value instanceof Values)) {
            out.writeObject(value);
        }
    }
}
