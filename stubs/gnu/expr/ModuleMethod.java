// Stand-in for Kawa's gnu.expr.ModuleMethod: a procedure that its module runs by selector.
package gnu.expr;

import gnu.mapping.CallContext;
import gnu.mapping.Procedure;
import gnu.mapping.WrongType;

public class ModuleMethod extends Procedure {
    private final ModuleBody module;
    public final int selector;
    private final Object name;
    // min | (max << 12); a max of -1 takes any number of arguments.
    private final int arity;

    public ModuleMethod(ModuleBody module, int selector, Object name, int arity) {
        this.module = module;
        this.selector = selector;
        this.name = name;
        this.arity = arity;
    }

    // A call goes through the module's match, which checks the arguments, and then its apply.
    @Override
    public Object applyN(Object[] args) throws Throwable {
        int max = arity >> 12;
        int code = args.length < (arity & 0xfff) || (max >= 0 && args.length > max) ? ModuleBody.NO_MATCH
                : module.matchN(this, args, CallContext.getInstance());
        if ((code & 0xffff0000) == ModuleBody.NO_MATCH_BAD_TYPE) {
            int position = code & 0xfff;
            throw new WrongType(null, toString(), position, args[position - 1]);
        }
        if (code != 0) {
            // Kawa signals a wrong argument count with WrongArguments. This stub throws a plain
            // IllegalArgumentException for any nonzero match code that is not a bad type.
            throw new IllegalArgumentException("wrong number of arguments to " + this);
        }
        return module.applyN(this, args);
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
