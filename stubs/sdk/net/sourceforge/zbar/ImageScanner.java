// Stand-in for the zbar barcode library's scanner: decodes the cropped frame with zxing, as it is and,
// failing that, turned a quarter (zbar reads along rows and columns, so a code either way round is found).
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
	private final MultiFormatReader reader = new MultiFormatReader();
	private final List<Symbol> results = new ArrayList<Symbol>();

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/** zxing reads every pixel, so the scan densities change nothing. */
	public void setConfig(int symbol, int config, int value) {
	}

	/** Returns the number of codes found; getResults() lists them. */
	public int scanImage(Image image) {
		results.clear();
		int w = image.cropRight - image.cropLeft;
		int h = image.cropBottom - image.cropTop;
		if (image.data == null || w == 0 || h == 0) {
			return 0;
		}
		Result result = decode(new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				image.cropLeft, image.cropTop, w, h, false));
		if (result == null) {
			byte[] turned = new byte[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					turned[x * h + (h - 1 - y)] = image.data[(image.cropTop + y) * image.width + image.cropLeft + x];
				}
			}
			result = decode(new PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false));
		}
		if (result != null) {
			results.add(new Symbol(result.getBarcodeFormat() == BarcodeFormat.QR_CODE ? Symbol.QRCODE : Symbol.BARCODE,
					result.getText()));
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return new SymbolSet(new ArrayList<Symbol>(results));
	}

	private Result decode(PlanarYUVLuminanceSource source) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
