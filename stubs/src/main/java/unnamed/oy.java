// Stand-in for StandOut's window flags (StandOutFlags), under the shrunk names that FloatWindow
// uses: distinct bits, kept with the window.
package unnamed;

public final class oy {
    public static final int a = 1;
    public static final int f = 1 << 5;
    public static final int l = 1 << 11;
    public static final int m = 1 << 12;

    private oy() {
    }
}
