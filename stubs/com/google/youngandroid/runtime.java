// Stand-in for the YAIL runtime, the Scheme library that a screen's blocks call: the REPL flag, the current form,
// and the setting of properties and calling of methods of the components bound in that form's environment.
package com.google.youngandroid;

import android.app.Activity;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.errors.YailRuntimeError;
import gnu.expr.ModuleBody;
import gnu.kawa.functions.GetNamedPart;
import gnu.kawa.reflect.Invoke;
import gnu.lists.LList;
import gnu.mapping.Procedure;
import gnu.mapping.Symbol;
import kawa.standard.Scheme;

public class runtime extends ModuleBody {
    public static final runtime $instance = new runtime();
    // Not false while a live development session drives the app.
    public static Object $Stthis$Mnis$Mnthe$Mnrepl$St;
    public static Object $Stthis$Mnform$St;
    // (close-screen) finishes the current form.
    public static final Procedure close$Mnscreen = new Procedure() {
        @Override
        public Object applyN(Object[] args) {
            ((Activity) $Stthis$Mnform$St).finish();
            return null;
        }
    };
    private boolean defined;

    // Defines the globals the first time only, so that a live session's flag stays set.
    public synchronized void run() {
        if (!defined) {
            defined = true;
            $Stthis$Mnis$Mnthe$Mnrepl$St = Boolean.FALSE;
        }
    }

    // Makes the active form current.
    public static void setThisForm() {
        $Stthis$Mnform$St = Form.getActiveForm();
    }

    public static void initRuntime() {
        setThisForm();
    }

    public static Object setAndCoerceProperty$Ex(Object component, Object property, Object value, Object type)
            throws Throwable {
        return invoke(lookupComponent(component), property, coerce(property, value, type));
    }

    /**
     * The types are ignored here. The YAIL runtime coerces each argument to its type before the
     * call, while this stub passes them as given.
     */
    public static Object callComponentMethod(Object component, Object method, Object args, Object types)
            throws Throwable {
        return invoke(lookupComponent(component), method, ((LList) args).toArray());
    }

    /**
     * Types and description are ignored, so the arguments reach the primitive uncoerced, unlike in
     * the YAIL runtime.
     */
    public static Object callYailPrimitive(Object primitive, Object args, Object types, Object description)
            throws Throwable {
        return Scheme.apply.apply2(primitive, args);
    }

    public static void addToCurrentFormEnvironment(Symbol name, Object value) throws Throwable {
        onForm("addToFormEnvironment", name, value);
    }

    // Builds a component of the named class in the container bound under containerName, binds it under name and
    // runs thunk, which sets its properties.
    public static Object addComponentWithinRepl(Object containerName, Object type, Object name, Object thunk)
            throws Throwable {
        Object component = Invoke.make.apply2(type, lookupComponent(containerName));
        onForm("addToFormEnvironment", name, component);
        Scheme.applyToArgs.apply1(thunk);
        return component;
    }

    // Form does not declare the environment methods, so they are reached by name on the current form.
    private static Object onForm(String method, Object... args) throws Throwable {
        return ((Procedure) GetNamedPart.getNamedPart.apply2($Stthis$Mnform$St, method)).applyN(args);
    }

    private static Object lookupComponent(Object name) throws Throwable {
        if ($Stthis$Mnform$St == null || onForm("isBoundInFormEnvironment", name) == Boolean.FALSE) {
            throw new YailRuntimeError("The component " + name + " is not defined on the current screen",
                    "Unbound Component");
        }
        return onForm("lookupInFormEnvironment", name);
    }

    private static Object invoke(Object component, Object member, Object... args) throws Throwable {
        Procedure method;
        try {
            method = (Procedure) GetNamedPart.getNamedPart.apply2(component, member);
        } catch (RuntimeException e) {
            throw new YailRuntimeError(e.getMessage(), "No Such Property or Method");
        }
        return method.applyN(args);
    }

    /**
     * Only values already of the type pass. The YAIL runtime also turns numbers into text and
     * numeric text into numbers, where this stub throws Bad Value.
     */
    private static Object coerce(Object property, Object value, Object type) {
        switch (type.toString()) {
            case "number":
                if (value instanceof Number) {
                    return value;
                }
                break;
            case "text":
                if (value instanceof CharSequence) {
                    return value.toString();
                }
                break;
            case "boolean":
                if (value instanceof Boolean) {
                    return value;
                }
                break;
        }
        throw new YailRuntimeError("The value " + value + " for " + property + " cannot be coerced to " + type,
                "Bad Value");
    }
}
