// Stand-in for QRGen's Android QRCode: encodes with zxing and writes the code as a PNG file.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QRCode {
	private final String mText;
	private int mWidth = 125;
	private int mHeight = 125;

	private QRCode(String text) {
		mText = text;
	}

	public static QRCode from(String text) {
		return new QRCode(text);
	}

	public QRCode withSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		return this;
	}

	public File externalFile(String name) {
		return writeTo(new File(System.getProperty("java.io.tmpdir")), name);
	}

	public File externalFile(String dir, String name) {
		return writeTo(new File(System.getProperty("java.io.tmpdir"), dir), name);
	}

	private File writeTo(File dir, String name) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(mText, BarcodeFormat.QR_CODE, mWidth, mHeight);
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			dir.mkdirs();
			File file = new File(dir, name + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file;
		} catch (WriterException | IOException e) {
			throw new RuntimeException("QRCode: cannot write " + name, e);
		}
	}
}
