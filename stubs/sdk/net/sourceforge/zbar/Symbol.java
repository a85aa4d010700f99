// Stand-in for the zbar barcode library: one decoded code, QRCODE or BARCODE (a 1D code).
package net.sourceforge.zbar;

public class Symbol {
	public static final int QRCODE = 2;
	public static final int BARCODE = 1;

	private final int type;
	private final String data;

	Symbol(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
