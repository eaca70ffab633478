// Stand-in for Kawa's gnu.kawa.functions.GetNamedPart: (object:name) gives a procedure that calls the object's
// public method of that name, picked by the arguments it is called with.
package gnu.kawa.functions;

import gnu.mapping.Procedure;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class GetNamedPart {
    public static final Procedure getNamedPart = new Procedure() {
        @Override
        public Object applyN(Object[] args) {
            Object object = args[0];
            String name = args[1].toString();
            Method[] methods = Arrays.stream(object.getClass().getMethods())
                    .filter(method -> method.getName().equals(name)).toArray(Method[]::new);
            if (methods.length == 0) {
                throw new RuntimeException(object.getClass().getName() + " has no method " + name);
            }
            return new Procedure() {
                @Override
                public Object applyN(Object[] callArgs) throws Throwable {
                    // The first method whose parameters fit is called, in getMethods order, which
                    // Java leaves unspecified; Kawa instead picks the most specific method. Only
                    // int and boolean primitives fit, so long, double or float parameters never
                    // do.
                    for (Method method : methods) {
                        Object[] fitted = fit(method.getParameterTypes(), callArgs);
                        if (fitted != null) {
                            try {
                                Object result = method.invoke(object, fitted);
                                // Scheme's booleans are the two canonical objects; reflection may box anew.
                                return result instanceof Boolean ? Boolean.valueOf((Boolean) result) : result;
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                    }
                    throw new IllegalArgumentException("no method " + name + " of " + object.getClass().getName()
                            + " takes " + Arrays.toString(callArgs));
                }
            };
        }
    };

    // The arguments converted to the parameter types, or null when they don't fit: a number is narrowed to an
    // int parameter, a boolean unboxed, anything else must be an instance of its type.
    public static Object[] fit(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return null;
        }
        Object[] fitted = args.clone();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class && args[i] instanceof Number) {
                fitted[i] = ((Number) args[i]).intValue();
            } else if (types[i] == boolean.class ? !(args[i] instanceof Boolean)
                    : types[i].isPrimitive() || args[i] != null && !types[i].isInstance(args[i])) {
                return null;
            }
        }
        return fitted;
    }
}
