// Stand-in for Kawa's gnu.kawa.functions.Format: Common Lisp style formatting, of which ~A is used here.
package gnu.kawa.functions;

public class Format {
    // Replaces each ~A in format with the next argument's display form.
    public static String formatToString(int column, Object... args) {
        // Only ~A is replaced; other directives stay as written and column is ignored, unlike
        // Kawa's Format.
        String format = args[0].toString();
        StringBuilder out = new StringBuilder();
        int next = 1;
        for (int i = 0; i < format.length(); i++) {
            if (format.startsWith("~A", i)) {
                out.append(args[next++]);
                i++;
            } else {
                out.append(format.charAt(i));
            }
        }
        return out.toString();
    }
}
