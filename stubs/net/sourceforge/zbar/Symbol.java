// Stand-in for net.sourceforge.zbar.Symbol of the ZBar Android binding (not served on Maven Central):
// one decoded code; only its text is used.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
