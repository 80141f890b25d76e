// Stand-in for net.sourceforge.zbar.Config of the ZBar Android binding (not served on Maven Central):
// only the constants the app uses, with ZBar's values.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
