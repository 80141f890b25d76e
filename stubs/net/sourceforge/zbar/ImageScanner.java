// Stand-in for net.sourceforge.zbar.ImageScanner of the ZBar Android binding (not served on Maven Central).
// The decoding is handed to ZXing (com.google.zxing:core): the crop of the luma plane is read along its rows
// (X_DENSITY > 0) and, turned by 90 degrees, along its columns (Y_DENSITY > 0), for the symbologies ZBar
// reads by default (EAN/UPC codes come back as EAN-13, as ZBar gives them). Other settings and the
// result cache (enableCache) are not kept: each frame is decoded on its own.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class ImageScanner {
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
                BarcodeFormat.QR_CODE));
    }

    private int xDensity = 1;
    private int yDensity = 1;
    private SymbolSet results = new SymbolSet();

    /**
     * The symbology argument is ignored in this stub, so a density setting applies to every code,
     * while ZBar sets it only for the given symbology (0 meaning all).
     */
    public void setConfig(int symbology, int config, int value) {
        if (config == Config.X_DENSITY) {
            xDensity = value;
        } else if (config == Config.Y_DENSITY) {
            yDensity = value;
        }
    }

    /**
     * Empty in this stub, unlike ZBar, where turning the cache on makes a code count only once it
     * has been seen in several consecutive frames.
     */
    public void enableCache(boolean enable) {
    }

    /** @return the number of codes found */
    public int scanImage(Image image) {
        results = new SymbolSet();
        LuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
        Result result = xDensity > 0 ? decode(source) : null;
        if (result == null && yDensity > 0) {
            byte[] rows = source.getMatrix();
            int w = source.getWidth(), h = source.getHeight();
            byte[] turned = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    turned[x * h + (h - 1 - y)] = rows[y * w + x];
                }
            }
            result = decode(new PlanarYUVLuminanceSource(turned, h, w, 0, 0, h, w, false));
        }
        if (result != null) {
            results.symbols.add(new Symbol(result.getText()));
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private static Result decode(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
        } catch (ReaderException e) {
            return null;
        }
    }
}
