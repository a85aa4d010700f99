// Stand-in for the zbar barcode library: a camera frame. Only "Y800" (8-bit grey, as the first
// width*height bytes of a preview buffer) is read. The crop is the rectangle x, y, width, height in
// frame pixels, limited to the frame.
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	int cropLeft;
	int cropTop;
	int cropRight;
	int cropBottom;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		cropRight = width;
		cropBottom = height;
	}

	public void setCrop(int x, int y, int cropWidth, int cropHeight) {
		cropLeft = Math.max(0, Math.min(x, width));
		cropTop = Math.max(0, Math.min(y, height));
		cropRight = Math.max(cropLeft, Math.min(x + cropWidth, width));
		cropBottom = Math.max(cropTop, Math.min(y + cropHeight, height));
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
