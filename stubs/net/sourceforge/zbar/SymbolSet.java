// Stand-in for net.sourceforge.zbar.SymbolSet of the ZBar Android binding (not served on Maven Central):
// the codes found by the last scan.
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {
    final List<Symbol> symbols = new ArrayList<Symbol>();

    public Iterator<Symbol> iterator() {
        return symbols.iterator();
    }
}
