// Stand-in for Kawa's gnu.expr.ModuleInfo: the table of module instances that have been loaded.
package gnu.expr;

import java.util.ArrayList;
import java.util.List;

public class ModuleInfo {
    private static final List<Object> instances = new ArrayList<>();

    public static synchronized void register(Object instance) {
        instances.add(instance);
    }
}
