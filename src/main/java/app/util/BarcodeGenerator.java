package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Locale;

/**
 * Renders ZXing barcodes into Bitmaps, either synchronously or through AsyncTask with a callback.
 */
public class BarcodeGenerator {
    /**
     * Set matrix cells become color and unset cells opaque white. Null contents give null.
     */
    private static Bitmap matrixToBitmap(String contents, BitMatrix matrix, int color) throws WriterException {
        if (contents == null) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // One ARGB int per pixel, row by row: a 300 x 100 matrix needs 30,000 ints, about 120 KB.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixel (x, y) sits at y * width + x; with width 300, pixel (5, 2) is index 605.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // color is a full ARGB value. 0xFF000000 is opaque black, while 0x000000 has alpha
                // 0 and would draw transparent bars.
                pixels[offset + x] =
                        matrix.get(x, y) ? color : 0xFFFFFFFF;
            }
        }

        Bitmap bitmap =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // The stride equals width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Method to generate the Bitmap of the chosen BarcodeFormat and content
     * @param contents: the content you want to encode in the barcode
     * @param format: the BarcodeFormat type you want to create
     * @param width: width of the barcode in pixels
     * @param height: height of the barcode in pixels
     * @param color: the color of the barcode as hexadecimal value
     * @return barcode Bitmap
     */
    public static Bitmap generateBitmap(String contents, BarcodeFormat format, int width, int height, int color){
        Writer writer;

        // A null format throws NullPointerException here, outside the try below.
        switch(format) {
            case CODE_128:
                writer = new Code128Writer();
                break;
            case CODE_39:
                writer = new Code39Writer();
                break;
            case EAN_13:
                writer = new EAN13Writer();
                break;
            case EAN_8:
                writer = new EAN8Writer();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            case UPC_A:
                writer = new UPCAWriter();
                break;
            // These two formats return null after logging, without producing a bitmap.
            case UPC_E:
            case CODE_93:
                Log.e("StellarBarcodeGenerator", "ERROR: Writer() for " + format.toString() + " not yet implemented. Please choose another barcode format.");
                return null;
            case PDF_417:
                writer = new PDF417Writer();
                break;
            case QR_CODE:
                writer = new QRCodeWriter();
                break;
            case AZTEC:
                writer = new AztecWriter();
                break;
            default:
                writer = new Code39Writer();
        }
        Bitmap bitmap = null;
        try {
            // The bitmap takes the matrix's own size rather than width and height, so it can
            // differ from the requested size.
            BitMatrix bit_matrix = writer.encode(contents, format, width, height);
            bitmap = BarcodeGenerator.matrixToBitmap(contents, bit_matrix, color);
        } catch (Exception exception) {
            Log.e("StellarBarcodeGenerator", "Exception while writing to bitmap!");
            exception.printStackTrace();
            return null;
        };
        return bitmap;
    }

    /**
     * Convenience Method to generate the Bitmap of the chosen BarcodeFormat name and content
     * @param contents: the content you want to encode in the barcode
     * @param format: the String value representing the BarcodeFormat of choice
     * @param width: width of the barcode in pixels
     * @param height: height of the barcode in pixels
     * @param color: the color of the barcode as hexadecimal value
     * @return barcode Bitmap
     */
    public static Bitmap generateBitmapByName(String contents, String format, int width, int height, int color) {
        BarcodeFormat barcodeFormat;
        // Locale.US keeps matching stable. "itf" becomes "ITF" here, but under a Turkish default
        // locale it would become "İTF" and miss its case. A null name throws NullPointerException.
        switch(format.toUpperCase(Locale.US)) {
            // Names must match these spellings after uppercasing: "EAN-13", "EAN-8" and "UPC-E"
            // have hyphens, "CODE128" and "QRCODE" have none.
            case "CODE128":
                barcodeFormat = BarcodeFormat.CODE_128;
                break;
            case "CODE39":
                barcodeFormat = BarcodeFormat.CODE_39;
                break;
            case "EAN-13":
                barcodeFormat = BarcodeFormat.EAN_13;
                break;
            case "EAN-8":
                barcodeFormat = BarcodeFormat.EAN_8;
                break;
            case "ITF":
                barcodeFormat = BarcodeFormat.ITF;
                break;
            case "UPC-E":
                barcodeFormat = BarcodeFormat.UPC_E;
                break;
            case "CODE93":
                barcodeFormat = BarcodeFormat.CODE_93;
                break;
            case "PDF417":
                barcodeFormat = BarcodeFormat.PDF_417;
                break;
            case "QRCODE":
                barcodeFormat = BarcodeFormat.QR_CODE;
                break;
            case "AZTEC":
                barcodeFormat = BarcodeFormat.AZTEC;
                break;
            // Unknown names fall back to CODE_39, including enum spellings such as "QR_CODE".
            default:
                barcodeFormat = BarcodeFormat.CODE_39;
        }
        return generateBitmap(contents, barcodeFormat, width, height, color);
    }

    /**
     * Method to generate Bitmap of the chosen BarcodeFormat and content asynchronly
     * @param contents: the content you want to encode in the barcode
     * @param format: the BarcodeFormat type you want to create
     * @param width: width of the barcode in pixels
     * @param height: height of the barcode in pixels
     * @param color: the color of the barcode as hexadecimal value
     * @param asyncCallback: BarcodeCallback instance
     */
    public static void generateBitmapAsync(final String contents,
                                           final BarcodeFormat format,
                                           final int width,
                                           final int height,
                                           final int color,
                                           final BarcodeCallback asyncCallback) {
        // doInBackground runs off the main thread and onPostExecute runs on it. execute must be
        // called from the main thread, and by default tasks run one at a time on AsyncTask's
        // serial executor.
        new AsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... nothing) {
                return BarcodeGenerator.generateBitmap(contents, format, width, height, color);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Receives null whenever generation failed.
                asyncCallback.onBarcodeGenerated(bitmap);
            }
        }.execute();
    }

    /**
     * Convenience Method to generate Bitmap in black color of the chosen BarcodeFormat and content asynchronly
     * @param contents: the content you want to encode in the barcode
     * @param format: the BarcodeFormat type you want to create
     * @param width: width of the barcode in pixels
     * @param height: height of the barcode in pixels
     * @param asyncCallback: BarcodeCallback instance
     */
    public static void generateDefaultBitmapAsync(final String contents,
                                                  final BarcodeFormat format,
                                                  final int width,
                                                  final int height,
                                                  final BarcodeCallback asyncCallback) {
        // Color.BLACK is opaque, 0xFF000000.
        generateBitmapAsync(contents, format, width, height, Color.BLACK, asyncCallback);
    }



    /**
     * Method to generate the Bitmap of the chosen BarcodeFormat name and content asynchronly
     * @param contents: the content you want to encode in the barcode
     * @param format: the String value representing the BarcodeFormat of choice
     * @param width: width of the barcode in pixels
     * @param height: height of the barcode in pixels
     * @param color: the color of the barcode as hexadecimal value
     * @param asyncCallback: BarcodeCallback instance
     */
    public static void generateBitmapByNameAsync(final String contents,
                                                      final String format,
                                                      final int width,
                                                      final int height,
                                                      final int color,
                                                      final BarcodeCallback asyncCallback) {
        new AsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... nothing) {
                return BarcodeGenerator.generateBitmapByName(contents, format, width, height, color);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                asyncCallback.onBarcodeGenerated(bitmap);
            }
        }.execute();
    }

    /**
     * Convenience Method to generate the Bitmap in black color of the chosen BarcodeFormat name and content asynchronly
     * @param contents: the content you want to encode in the barcode
     * @param format: the String value representing the BarcodeFormat of choice
     * @param width: width of the barcode in pixels
     * @param height: height of the barcode in pixels
     * @param asyncCallback: BarcodeCallback instance
     */
    public static void generateDefaultBitmapByNameAsync(final String contents,
                                                        final String format,
                                                        final int width,
                                                        final int height,
                                                        final BarcodeCallback asyncCallback) {
        generateBitmapByNameAsync(contents, format, width, height, Color.BLACK, asyncCallback);
    }

    /**
     * Called on the main thread with the barcode, or with null on failure.
     */
    public interface BarcodeCallback {
        void onBarcodeGenerated(Bitmap bitmap);
    }
}
