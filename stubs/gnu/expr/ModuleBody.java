// Stand-in for Kawa's gnu.expr.ModuleBody: a module whose ModuleMethods it runs by selector. A module overrides
// matchK, which checks the arguments (0, or a NO_MATCH code), and applyK, which runs the method; the defaults here
// refuse every selector.
package gnu.expr;

import gnu.lists.Consumer;
import gnu.mapping.CallContext;

public class ModuleBody {
    // Codes that match returns: the argument count does not fit, or (ORed with its 1-based position) an argument
    // of the wrong type.
    public static final int NO_MATCH = 0xfff10000;
    public static final int NO_MATCH_BAD_TYPE = 0xfff40000;

    public int match0(ModuleMethod procedure, CallContext context) {
        return NO_MATCH;
    }

    public int match1(ModuleMethod procedure, Object arg1, CallContext context) {
        return NO_MATCH;
    }

    public int match2(ModuleMethod procedure, Object arg1, Object arg2, CallContext context) {
        return NO_MATCH;
    }

    public int match4(ModuleMethod procedure, Object arg1, Object arg2, Object arg3, Object arg4, CallContext context) {
        return NO_MATCH;
    }

    /**
     * A count of three falls to the default here and in applyN, unlike Kawa's ModuleBody, which
     * has match3 and apply3 for it.
     */
    public int matchN(ModuleMethod procedure, Object[] args, CallContext context) {
        switch (args.length) {
            case 0:
                return match0(procedure, context);
            case 1:
                return match1(procedure, args[0], context);
            case 2:
                return match2(procedure, args[0], args[1], context);
            case 4:
                return match4(procedure, args[0], args[1], args[2], args[3], context);
            default:
                return NO_MATCH;
        }
    }

    public Object apply0(ModuleMethod procedure) throws Throwable {
        throw refused(procedure);
    }

    public Object apply1(ModuleMethod procedure, Object arg1) throws Throwable {
        throw refused(procedure);
    }

    public Object apply2(ModuleMethod procedure, Object arg1, Object arg2) throws Throwable {
        throw refused(procedure);
    }

    public Object apply4(ModuleMethod procedure, Object arg1, Object arg2, Object arg3, Object arg4) throws Throwable {
        throw refused(procedure);
    }

    public Object applyN(ModuleMethod procedure, Object[] args) throws Throwable {
        switch (args.length) {
            case 0:
                return apply0(procedure);
            case 1:
                return apply1(procedure, args[0]);
            case 2:
                return apply2(procedure, args[0], args[1]);
            case 4:
                return apply4(procedure, args[0], args[1], args[2], args[3]);
            default:
                throw refused(procedure);
        }
    }

    private static IllegalArgumentException refused(ModuleMethod procedure) {
        return new IllegalArgumentException("wrong number of arguments to " + procedure);
    }

    // Ends a module body's run: gives the context its consumer back and passes on the body's failure, if any.
    public static void runCleanup(CallContext context, Throwable failure, Consumer saved) {
        // When nothing failed, Kawa's runCleanup first runs the context until done, and it wraps a
        // checked failure in WrappedException. This stub only restores the consumer and uses a
        // plain RuntimeException.
        context.consumer = saved;
        if (failure instanceof RuntimeException) {
            throw (RuntimeException) failure;
        }
        if (failure instanceof Error) {
            throw (Error) failure;
        }
        if (failure != null) {
            throw new RuntimeException(failure);
        }
    }
}
