// Stand-in for the zbar barcode library: scanner setting names.
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 1;
	public static final int Y_DENSITY = 2;
}
