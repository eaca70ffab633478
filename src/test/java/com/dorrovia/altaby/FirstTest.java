/*
 * Robolectric tests of the first screen. Each test starts the screen as the launcher would, so
 * Form.onCreate has already run $define and fired Initialize before any check. Small helpers find
 * the WebView in the content layout, make symbols, fetch the newest alert and read the log under
 * one tag. The tests follow a screen through launch, back presses, runtime errors, event delivery,
 * a REPL re-definition against a live form, and direct calls of the form's procedures with good
 * and bad arguments. The runtime's REPL flag and current form are statics that every test shares.
 */
package com.dorrovia.altaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.ThunkableAdMobBanner;
import com.google.appinventor.components.runtime.WebViewer;
import com.google.appinventor.components.runtime.errors.YailRuntimeError;
import com.google.youngandroid.runtime;

import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.mapping.SimpleSymbol;
import gnu.mapping.WrongType;

import kawa.lib.lists;
import kawa.lib.misc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstTest {
    /**
     * The title the screen must show after launch, and the one a REPL run sets back.
     */
    static final String TITLE = "\u0627\u0644\u0627\u0648\u0644 \u0645\u062a\u0648\u0633\u0637";
    /**
     * The page Web_Viewer1 loads at launch. The back tests also push it as the first history
     * entry, so going back lands on it.
     */
    static final String HOME = "http://blog.example/2018/09/blog-post_64.html";

    @After
    public void leaveRepl() {
        // runtime.run() clears this flag only the first time it runs. A test that sets it TRUE
        // would leave it set for the tests that follow.
        runtime.$Stthis$Mnis$Mnthe$Mnrepl$St = Boolean.FALSE;
    }

    /**
     * setup() takes the activity through create, start and resume, so the components, handlers and
     * Initialize event are done on return.
     */
    static first launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(first.class, launcher).setup().get();
    }

    /**
     * The content frame's only child is the LinearLayout that Form.onCreate installs, and each
     * WebViewer appends its WebView to it. Index 0 is the first viewer built; index 1 is the next,
     * such as one that a REPL run adds.
     */
    static WebView webView(first screen, int index) {
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) content.getChildAt(index);
    }

    /**
     * Kawa interns symbols, so two calls with one name give the same object and assertSame can
     * compare them.
     */
    static SimpleSymbol sym(String name) {
        return misc.string$To$Symbol(name);
    }

    /**
     * Only the newest dialog is seen: after two errors, this gives the second alert's shadow.
     */
    static ShadowAlertDialog alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Every entry under the tag since the last ShadowLog.clear, joined into one string for
     * contains checks.
     */
    static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    @Test
    public void launchSetsUpTheScreen() {
        first screen = launch();
        assertEquals(TITLE, screen.getTitle().toString());
        assertFalse(screen.getActionBar().isShowing());
        assertEquals(0xFF607D8B, screen.getWindow().getStatusBarColor());
        WebView web = webView(screen, 0);
        assertEquals(HOME, web.getUrl());
        assertFalse(web.getSettings().getDisplayZoomControls());
        // The field and the form environment must hold one object, or blocks that look the name up
        // would act on a different viewer than the field.
        assertSame(screen.Web_Viewer1, screen.lookupInFormEnvironment(sym("Web_Viewer1")));
        assertTrue(screen.AdMob_Banner1 instanceof ThunkableAdMobBanner);
        assertTrue(screen.global$Mnvar$Mnenvironment.isBound(sym("*the-null-value*")));
    }

    @Test
    public void initializeLoadsTheAd() {
        launch();
        // The whole log is the failure message, so a mismatch shows what LoadAd actually printed.
        assertTrue(log("ThunkableAdMobBanner"), log("ThunkableAdMobBanner")
                .contains("LoadAd: ad unit ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX, test mode false"));
    }

    @Test
    public void backGoesBackThenClosesTheScreen() {
        first screen = launch();
        WebView web = webView(screen, 0);
        // The shadow WebView keeps no history of loadUrl: the home page goes in first, then the page followed.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory("http://blog.example/next.html");
        // With HOME and then next.html in history, the first press finds CanGoBack true and goes
        // back one entry instead of leaving the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(HOME, web.copyBackForwardList().getCurrentItem().getUrl());
        // At the first entry there is nothing to go back to, so this press ends the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void runtimeErrorsShowTheAlert() {
        first screen = launch();
        // The handler's CanGoBack call fails: what Web_Viewer1 names now has no such method.
        screen.addToFormEnvironment(sym("Web_Viewer1"), "not a component");
        // GetNamedPart finds no CanGoBack on a String, and runtime turns that into a
        // YailRuntimeError titled No Such Property or Method. The dispatch reports it in an alert
        // and returns false instead of throwing.
        assertFalse(screen.dispatchEvent(screen, "first", "BackPressed", new Object[0]));
        assertEquals("No Such Property or Method", alert().getTitle());
        assertTrue(alert().getMessage().toString().contains("CanGoBack"));
        assertFalse(screen.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The button's click reaches its listener through a message on the main looper. The looper
        // is idled before checking that RuntimeErrorAlert's listener finished the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The banner is found first, then coerce rejects the String "yes" for boolean, giving "The
        // value yes for TestMode cannot be coerced to boolean".
        assertTrue(assertThrows(YailRuntimeError.class, () -> runtime.setAndCoerceProperty$Ex(sym("AdMob_Banner1"),
                sym("TestMode"), "yes", sym("boolean"))).getMessage().contains("TestMode"));

        // A live session with no form to change: run() fails while building the queues, and setup goes on.
        runtime.$Stthis$Mnis$Mnthe$Mnrepl$St = Boolean.TRUE;
        // With no current form, runtime's lookupComponent throws Unbound Component naming "first"
        // before any environment call, and that is what the alert shows.
        runtime.$Stthis$Mnform$St = null;
        first broken = launch();
        assertEquals("Unbound Component", alert().getTitle());
        assertTrue(alert().getMessage().toString().contains("first"));
        // The screen still binds its own name, so setup carried on past the failure.
        assertSame(broken, broken.lookupInFormEnvironment(sym("first")));
    }

    @Test
    public void dispatchIgnoresOtherObjectsAndUnregistersUnboundNames() {
        first screen = launch();
        // The component is the viewer, not the object bound to first, so no handler runs and the
        // screen stays.
        assertFalse(screen.dispatchEvent(screen.Web_Viewer1, "first", "BackPressed", new Object[0]));
        assertFalse(screen.isFinishing());

        EventDispatcher.registerEventForDelegation(screen, "Gone", "Custom");
        assertFalse(screen.dispatchEvent(screen, "Gone", "Custom", new Object[0]));
        screen.addToFormEnvironment(sym("Gone"), screen);
        screen.addToFormEnvironment(sym("Gone$Custom"), screen.first$Initialize);
        // This expects the failed dispatch above to have dropped the registration. Binding Gone
        // and a Gone$Custom handler, the name that makeFullEventName builds, still gives false.
        assertFalse(EventDispatcher.dispatchEvent(screen, screen, "Custom"));

        // The event ignored above is still delivered.
        assertTrue(EventDispatcher.dispatchEvent(screen, screen, "BackPressed"));
        // The dispatch returned true, so Form.onBackPressed's fallback never ran. The handler
        // itself ends the screen when the viewer has no page to go back to.
        assertTrue(screen.isFinishing());
        // Before run() there is no environment, and a lookup gives the default.
        assertEquals("default", new first().lookupInFormEnvironment(sym("first"), "default"));
    }

    @Test
    public void replChangesTheLiveForm() {
        first live = launch();
        live.setTitle("changed");
        // The flag goes on only after the live screen was built normally, so just the run below
        // acts as a REPL session.
        runtime.$Stthis$Mnis$Mnthe$Mnrepl$St = Boolean.TRUE;
        first repl = new first();
        // repl is never launched, yet the assertions below show that its run() changes live.
        repl.run();
        assertEquals(TITLE, live.getTitle().toString());
        Object viewer = live.lookupInFormEnvironment(sym("Web_Viewer1"));
        assertTrue(viewer instanceof WebViewer);
        // The environment now holds a new viewer while live's field keeps the old one, so code
        // that reads the field would miss the REPL's viewer.
        assertNotSame(live.Web_Viewer1, viewer);
        Object banner = live.lookupInFormEnvironment(sym("AdMob_Banner1"));
        assertTrue(banner instanceof ThunkableAdMobBanner);
        assertNotSame(live.AdMob_Banner1, banner);
        // The index is 1 because live's first WebView stays at index 0 and Form.$add appends the
        // new one below it.
        WebView web = webView(live, 1);
        assertEquals(HOME, web.getUrl());
        // Events on live now run the handler that repl defined.
        assertSame(repl.first$BackPressed, live.lookupHandler("first", "BackPressed"));

        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory("http://blog.example/next.html");
        // Back uses the viewer now bound to Web_Viewer1, so the new WebView's history decides.
        live.onBackPressed();
        assertFalse(live.isFinishing());
        assertEquals(HOME, web.copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void formProceduresRunThroughTheirModuleMethods() throws Throwable {
        first screen = launch();
        SimpleSymbol x = sym("x");
        // Each field is a ModuleMethod, so these calls go through ModuleMethod.applyN, the
        // module's match for argument checks, and then its apply. This call is only checked not to
        // throw.
        screen.android$Mnlog$Mnform.apply1("message");
        screen.add$Mnto$Mnform$Mnenvironment.apply2(x, "value");
        assertEquals("value", screen.lookup$Mnin$Mnform$Mnenvironment.apply1(x));
        assertSame(screen, screen.lookup$Mnin$Mnform$Mnenvironment.apply1(sym("first")));
        assertEquals("default", screen.lookup$Mnin$Mnform$Mnenvironment.apply2(sym("unbound"), "default"));
        assertSame(Boolean.TRUE, screen.is$Mnbound$Mnin$Mnform$Mnenvironment.apply1(x));
        screen.add$Mnto$Mnglobal$Mnvar$Mnenvironment.apply2(x, 1);
        assertEquals(1, screen.global$Mnvar$Mnenvironment.get(x));

        screen.add$Mnto$Mnevents.apply2(x, sym("Click"));
        // Each add-to procedure conses onto the front, so the list's car is the entry just added:
        // here (x Click), whose car is x.
        assertSame(x, lists.car.apply1(((Pair) screen.events$Mnto$Mnregister).getCar()));
        screen.add$Mnto$Mncomponents.apply4(sym("first"), "type", x, Boolean.FALSE);
        // The entry keeps the arguments in order, so x, the third argument, is its caddr.
        assertSame(x, lists.caddr.apply1(((Pair) screen.components$Mnto$Mncreate).getCar()));
        screen.add$Mnto$Mnglobal$Mnvars.apply2(x, screen.$define);
        assertSame(x, lists.car.apply1(((Pair) screen.global$Mnvars$Mnto$Mncreate).getCar()));
        screen.add$Mnto$Mnform$Mndo$Mnafter$Mncreation.apply1("thunk");
        assertEquals("thunk", ((Pair) screen.form$Mndo$Mnafter$Mncreation).getCar());

        screen.send$Mnerror.apply1("oops");
        assertTrue(log("RetValManager").contains("oops"));
        assertSame(screen.first$BackPressed, screen.lookup$Mnhandler.apply2("first", "BackPressed"));
        // Cleared so that the check below sees only what this Initialize call logs.
        ShadowLog.clear();
        screen.first$Initialize.apply0();
        assertTrue(log("ThunkableAdMobBanner").contains("LoadAd"));
        Object viewer = screen.Web_Viewer1;
        // Running $define again builds a fresh Web_Viewer1 and stores it in the field.
        screen.$define.apply0();
        assertNotSame(viewer, screen.Web_Viewer1);

        screen.process$Mnexception.apply1(new IllegalStateException("boom"));
        // For an exception that is not a YailRuntimeError, the alert is titled Runtime Error and
        // carries the exception's own message.
        assertEquals("Runtime Error", alert().getTitle());
        assertEquals("boom", alert().getMessage().toString());
        // The procedure returns the canonical TRUE. The new viewer has no history, so the handler
        // ends the screen.
        assertSame(Boolean.TRUE, screen.dispatchEvent.apply4(screen, "first", "BackPressed", new Object[0]));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void matchRefusesWrongArguments() {
        first screen = launch();
        // A String where a symbol is wanted fails the match as a bad type. ModuleMethod reports
        // its 1-based position, here #1, with the procedure's name.
        WrongType wrong = assertThrows(WrongType.class,
                () -> screen.lookup$Mnin$Mnform$Mnenvironment.apply1("first"));
        assertTrue(wrong.getMessage(), wrong.getMessage().contains("#1"));
        assertTrue(wrong.getMessage().contains("lookup-in-form-environment"));
        // The fourth argument must be an array, so "args" fails at position 4.
        wrong = assertThrows(WrongType.class, () -> screen.dispatchEvent.apply4(screen, "first", "BackPressed", "args"));
        assertTrue(wrong.getMessage(), wrong.getMessage().contains("#4"));
        assertThrows(WrongType.class, () -> screen.process$Mnexception.apply1("not an exception"));
        // Two arguments to a one-argument procedure fail the arity or match check. ModuleMethod
        // then throws IllegalArgumentException rather than WrongType.
        assertThrows(IllegalArgumentException.class, () -> screen.android$Mnlog$Mnform.apply2("a", "b"));
    }

    @Test
    public void symbolAppendJoinsSymbolNames() throws Throwable {
        // Names join in order: ab and cd give abcd, the same interned symbol that sym returns.
        assertSame(sym("abcd"), first.symbolAppend$V(new Object[] {sym("ab"), sym("cd")}));
        // Every part must be a symbol, so a String part fails with WrongType.
        assertThrows(WrongType.class, () -> first.symbolAppend$V(new Object[] {sym("ab"), "cd"}));
    }
}
