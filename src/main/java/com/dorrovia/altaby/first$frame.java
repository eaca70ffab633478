/*
 * Routes calls on the form's Scheme-callable procedures to the Java methods of the form this frame
 * is attached to. Each ModuleMethod built in the first constructor carries a selector number. The
 * matchN methods check argument types for that selector and stage the arguments in the
 * CallContext. The applyN methods switch on the same selector, cast the arguments and invoke the
 * matching method on form. Every apply case except the static settings thunks in apply0
 * dereferences form, so it must be set before any call, and unknown selectors fall through to the
 * ModuleBody defaults.
 */
package com.dorrovia.altaby;

import com.google.appinventor.components.runtime.Component;

import gnu.expr.ModuleBody;
import gnu.expr.ModuleMethod;
import gnu.mapping.CallContext;
import gnu.mapping.Symbol;
import gnu.mapping.Values;
import gnu.mapping.WrongType;

public class first$frame extends ModuleBody {
    /**
     * Form whose methods the apply cases call; the first constructor assigns it right after
     * creating this frame, and nothing here reassigns it.
     */
    first form;

    /**
     * Checks a one-argument call before it runs: selectors 3 and 5 require a Symbol and 12 a
     * Throwable, while 1, 10 and 11 accept any value. On success the argument goes into value1,
     * proc and pc record the procedure and its argument count, and 0 is returned to accept the
     * call. A failed type check returns a negative code before anything is stored.
     */
    @Override
    public int match1(ModuleMethod procedure, Object argument, CallContext context) {
        switch (procedure.selector) {
            case 1:
                context.value1 = argument;
                context.proc = procedure;
                context.pc = 1;
                return 0;
            case 3:
                // With one argument, selector 3 is the lookup without a default; the Java overload
                // then supplies Boolean.FALSE for an unbound name.
                if (!(argument instanceof Symbol)) {
                    return -786431;
                }
                context.value1 = argument;
                context.proc = procedure;
                context.pc = 1;
                return 0;
            case 5:
                if (!(argument instanceof Symbol)) {
                    return -786431;
                }
                context.value1 = argument;
                context.proc = procedure;
                context.pc = 1;
                return 0;
            case 10:
                context.value1 = argument;
                context.proc = procedure;
                context.pc = 1;
                return 0;
            case 11:
                context.value1 = argument;
                context.proc = procedure;
                context.pc = 1;
                return 0;
            case 12:
                // processException accepts any Object, but this selector rejects anything that is
                // not a Throwable before apply1 is reached.
                if (!(argument instanceof Throwable)) {
                    return -786431;
                }
                context.value1 = argument;
                context.proc = procedure;
                context.pc = 1;
                return 0;
            default:
                return super.match1(procedure, argument, context);
        }
    }

    /**
     * Runs the one-argument selectors against form. The Symbol casts repeat the checks in match1,
     * so the ClassCastException branches fire only when apply1 is called without a prior match.
     * They become a WrongType naming the Scheme procedure and argument position 1. Void Java
     * methods return Values.empty as their Scheme result.
     */
    @Override
    public Object apply1(ModuleMethod procedure, Object argument) throws Throwable {
        switch (procedure.selector) {
            case 1:
                form.androidLogForm(argument);
                return Values.empty;
            case 3: {
                Symbol name;
                try {
                    name = (Symbol) argument;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "lookup-in-form-environment", 1, argument);
                }
                return form.lookupInFormEnvironment(name);
            }
            case 5: {
                Symbol name;
                try {
                    name = (Symbol) argument;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "is-bound-in-form-environment", 1, argument);
                }
                // Maps the Java boolean to the shared Boolean constants, because callers in first
                // test results by identity against Boolean.FALSE.
                return form.isBoundInFormEnvironment(name) ? Boolean.TRUE : Boolean.FALSE;
            }
            case 10:
                form.addToFormDoAfterCreation(argument);
                return Values.empty;
            case 11:
                form.sendError(argument);
                return Values.empty;
            case 12:
                form.processException(argument);
                return Values.empty;
            default:
                return super.apply1(procedure, argument);
        }
    }

    /**
     * Four-argument check: selector 8 accepts any values, while 13 requires a Component, two
     * Strings and an Object[] in that order. Each argument is stored only after it passes its
     * test, and the failure code rises by one per position: -786431 for the first argument through
     * -786428 for the fourth. On failure proc and pc are never set.
     */
    @Override
    public int match4(ModuleMethod procedure, Object first, Object second, Object third, Object fourth, CallContext context) {
        switch (procedure.selector) {
            case 8:
                context.value1 = first;
                context.value2 = second;
                context.value3 = third;
                context.value4 = fourth;
                context.proc = procedure;
                context.pc = 4;
                return 0;
            case 13:
                if (!(first instanceof Component)) {
                    return -786431;
                }
                context.value1 = first;
                if (!(second instanceof String)) {
                    return -786430;
                }
                context.value2 = second;
                if (!(third instanceof String)) {
                    return -786429;
                }
                context.value3 = third;
                if (!(fourth instanceof Object[])) {
                    return -786428;
                }
                context.value4 = fourth;
                context.proc = procedure;
                context.pc = 4;
                return 0;
            default:
                return super.match4(procedure, first, second, third, fourth, context);
        }
    }

    /**
     * Selector 8 forwards the four raw values to addToComponents. Selector 13 casts each argument
     * in order and reports the first one that fails as a WrongType with its 1-based position, then
     * calls dispatchEvent.
     */
    @Override
    public Object apply4(ModuleMethod procedure, Object first, Object second, Object third, Object fourth) throws Throwable {
        switch (procedure.selector) {
            case 8:
                form.addToComponents(first, second, third, fourth);
                return Values.empty;
            case 13: {
                Component component;
                try {
                    component = (Component) first;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "dispatchEvent", 1, first);
                }
                String componentName;
                try {
                    componentName = (String) second;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "dispatchEvent", 2, second);
                }
                String eventName;
                try {
                    eventName = (String) third;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "dispatchEvent", 3, third);
                }
                Object[] arguments;
                try {
                    arguments = (Object[]) fourth;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "dispatchEvent", 4, fourth);
                }
                return form.dispatchEvent(component, componentName, eventName, arguments) ? Boolean.TRUE : Boolean.FALSE;
            }
            default:
                return super.apply4(procedure, first, second, third, fourth);
        }
    }

    /**
     * Two-argument check: selectors 2, 3 and 6 need a Symbol first argument, the environment key,
     * and accept any second value; 7, 9 and 14 accept anything. Only the first argument is ever
     * type-checked, so any second value reaches apply2 unchanged.
     */
    @Override
    public int match2(ModuleMethod procedure, Object first, Object second, CallContext context) {
        switch (procedure.selector) {
            case 2:
                if (!(first instanceof Symbol)) {
                    return -786431;
                }
                context.value1 = first;
                context.value2 = second;
                context.proc = procedure;
                context.pc = 2;
                return 0;
            // Selector 3 also appears in match1; with two arguments the second is the default
            // returned when the name is unbound.
            case 3:
                if (!(first instanceof Symbol)) {
                    return -786431;
                }
                context.value1 = first;
                context.value2 = second;
                context.proc = procedure;
                context.pc = 2;
                return 0;
            case 6:
                if (!(first instanceof Symbol)) {
                    return -786431;
                }
                context.value1 = first;
                context.value2 = second;
                context.proc = procedure;
                context.pc = 2;
                return 0;
            case 7:
                context.value1 = first;
                context.value2 = second;
                context.proc = procedure;
                context.pc = 2;
                return 0;
            case 9:
                context.value1 = first;
                context.value2 = second;
                context.proc = procedure;
                context.pc = 2;
                return 0;
            case 14:
                context.value1 = first;
                context.value2 = second;
                context.proc = procedure;
                context.pc = 2;
                return 0;
            default:
                return super.match2(procedure, first, second, context);
        }
    }

    /**
     * Dispatches the two-argument selectors. Cases 2 and 6 write into the form and global-variable
     * environments, and 3 returns the bound value or the caller's default. Cases 7 and 9 queue
     * registration data for $define, and 14 returns whatever is bound for the component and event
     * names.
     */
    @Override
    public Object apply2(ModuleMethod procedure, Object first, Object second) throws Throwable {
        switch (procedure.selector) {
            case 2: {
                Symbol name;
                try {
                    name = (Symbol) first;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "add-to-form-environment", 1, first);
                }
                form.addToFormEnvironment(name, second);
                return Values.empty;
            }
            case 3: {
                Symbol name;
                try {
                    name = (Symbol) first;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "lookup-in-form-environment", 1, first);
                }
                return form.lookupInFormEnvironment(name, second);
            }
            case 6: {
                Symbol name;
                try {
                    name = (Symbol) first;
                } catch (ClassCastException error) {
                    throw new WrongType(error, "add-to-global-var-environment", 1, first);
                }
                form.addToGlobalVarEnvironment(name, second);
                return Values.empty;
            }
            case 7:
                form.addToEvents(first, second);
                return Values.empty;
            case 9:
                form.addToGlobalVars(first, second);
                return Values.empty;
            case 14:
                return form.lookupHandler(first, second);
            default:
                return super.apply2(procedure, first, second);
        }
    }

    /**
     * Accepts every no-argument selector from 15 to 23 without checks; there are no values to
     * stage, so only proc and pc = 0 are set.
     */
    @Override
    public int match0(ModuleMethod procedure, CallContext context) {
        switch (procedure.selector) {
            case 15:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            case 16:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            case 17:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            case 18:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            case 19:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            case 20:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            case 21:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            case 22:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            case 23:
                context.proc = procedure;
                context.pc = 0;
                return 0;
            default:
                return super.match0(procedure, context);
        }
    }

    /**
     * Runs the zero-argument thunks. Cases 15, 17 and 20 to 23 call static methods of first that
     * use no form state, while 16, 18 and 19 run instance methods on form. Cases 17 and 20 to 23
     * apply property settings, and 18 and 19 are the BackPressed and Initialize handlers.
     */
    @Override
    public Object apply0(ModuleMethod procedure) throws Throwable {
        switch (procedure.selector) {
            case 15:
                return first.nullValue();
            case 16:
                // Selector 16 runs the queued form setup; its work is all side effects, so
                // Values.empty is returned.
                form.$define();
                return Values.empty;
            case 17:
                return first.formSettings();
            case 18:
                return form.first$BackPressed();
            case 19:
                return form.first$Initialize();
            case 20:
                return first.webViewerReplSettings();
            case 21:
                return first.webViewerInitSettings();
            case 22:
                return first.adMobBannerReplSettings();
            case 23:
                return first.adMobBannerInitSettings();
            default:
                return super.apply0(procedure);
        }
    }
}
