// Stand-in for Kawa's gnu.mapping.Symbol (Kawa is not served in the version this app is written for).
package gnu.mapping;

public class Symbol {
    final String name;

    Symbol(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
