// Stand-in for Kawa's gnu.kawa.reflect.Invoke: (make class args...) builds an instance of the named class.
package gnu.kawa.reflect;

import gnu.kawa.functions.GetNamedPart;
import gnu.mapping.Procedure;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public class Invoke {
    public static final Procedure make = new Procedure() {
        @Override
        public Object applyN(Object[] args) throws Throwable {
            Class<?> type = Class.forName(args[0].toString());
            Object[] constructorArgs = Arrays.copyOfRange(args, 1, args.length);
            // The first public constructor that fits is used, not the most specific one as Kawa's
            // make picks.
            for (Constructor<?> constructor : type.getConstructors()) {
                Object[] fitted = GetNamedPart.fit(constructor.getParameterTypes(), constructorArgs);
                if (fitted != null) {
                    try {
                        return constructor.newInstance(fitted);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            }
            throw new IllegalArgumentException("no constructor of " + type.getName() + " takes "
                    + Arrays.toString(constructorArgs));
        }
    };
}
