/*
 * Stand-in for the files the library's servers deliver: page images and covers (PNG drawn here, numbers
 * in seven-segment digits so no font is needed), epub books (zipped here, then encrypted chunk by chunk
 * the way the app's aes.AES decrypts them), and the update package.
 */
package localserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class Media {

	/** Plaintext size of one encrypted epub chunk; each full chunk is 16 bytes longer on the wire. */
	static final int CHUNK = 512 * 1024;
	static final long ZIP_TIME = 1262304000000L; // fixed entry time, so a book's zip (and its size) never changes

	// ---------------------------------------------------------------- images

	/** A page of a page-image book: white paper, a frame and the page number. */
	static byte[] page(int number, int width) throws IOException {
		int w = width, h = w * 4 / 3;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xFAF6EC));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x999999));
		g.drawRect(w / 20, w / 20, w - w / 10, h - w / 10);
		for (int line = 0; line < 12; line++) g.fillRect(w / 8, h / 10 + line * h / 20, w * 3 / 4, Math.max(2, w / 140));
		g.setColor(Color.BLACK);
		digits(g, String.valueOf(number), w / 2, h * 3 / 4, w / 12);
		g.dispose();
		return png(img);
	}

	/** A cover (of a book, e-book or magazine): a colour taken from the id and the digits of the id. */
	static byte[] cover(String id) throws IOException {
		int w = 200, h = 280;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.fillRect(20, 40, w - 40, 8);
		digits(g, id.replaceAll("\\D", ""), w / 2, h / 2, 22);
		g.dispose();
		return png(img);
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// segments a..g of the digits 0-9 (bit 0 = a)
	static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** Draws the digits centred on (cx, cy), each s wide and 2s high. */
	static void digits(Graphics2D g, String text, int cx, int cy, int s) {
		int t = Math.max(2, s / 5), step = s + s / 2;
		int x = cx - (text.length() * step - s / 2) / 2, y = cy - s;
		for (char c : text.toCharArray()) {
			int m = SEGMENTS[c - '0'];
			if ((m & 1) != 0) g.fillRect(x, y, s, t);                 // a
			if ((m & 2) != 0) g.fillRect(x + s - t, y, t, s);         // b
			if ((m & 4) != 0) g.fillRect(x + s - t, y + s, t, s);     // c
			if ((m & 8) != 0) g.fillRect(x, y + 2 * s - t, s, t);     // d
			if ((m & 16) != 0) g.fillRect(x, y + s, t, s);            // e
			if ((m & 32) != 0) g.fillRect(x, y, t, s);                // f
			if ((m & 64) != 0) g.fillRect(x, y + s - t / 2, s, t);    // g
			x += step;
		}
	}

	// ---------------------------------------------------------------- epub

	/** A small valid EPUB 2 book; with bigKB > 0 its last chapter is stored uncompressed and about that big. */
	static byte[] epub(String id, String title, String author, int chapters, int bigKB) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			put(zip, "mimetype", "application/epub+zip", true);
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
					+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>", false);
			StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
			for (int i = 1; i <= chapters; i++) {
				manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i)
						.append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
				spine.append("<itemref idref=\"c").append(i).append("\"/>");
				nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>第")
						.append(i).append("章</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
				StringBuilder body = new StringBuilder();
				int paragraphs = i == chapters && bigKB > 0 ? bigKB * 1024 / 120 : 8;
				for (int p = 1; p <= paragraphs; p++)
					body.append("<p>").append(title).append(" 第").append(i).append("章 第").append(p)
							.append("段。这是本地服务器生成的示例正文，用于阅读测试。</p>\n");
				put(zip, "OEBPS/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body><h1>第" + i
						+ "章</h1>\n" + body + "</body></html>", i == chapters && bigKB > 0);
			}
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author
					+ "</dc:creator><dc:language>zh</dc:language><dc:identifier id=\"bookid\">" + id + "</dc:identifier></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
					+ "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>", false);
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"" + id
					+ "\"/></head><docTitle><text>" + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>", false);
		}
		return out.toByteArray();
	}

	static void put(ZipOutputStream zip, String name, String text, boolean stored) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ZipEntry e = new ZipEntry(name);
		e.setTime(ZIP_TIME);
		if (stored) {
			CRC32 crc = new CRC32();
			crc.update(b);
			e.setMethod(ZipEntry.STORED);
			e.setSize(b.length);
			e.setCompressedSize(b.length);
			e.setCrc(crc.getValue());
		}
		zip.putNextEntry(e);
		zip.write(b);
		zip.closeEntry();
	}

	/** Each CHUNK bytes (and the shorter tail) encrypted on its own with AES/ECB/PKCS5Padding, joined. */
	static byte[] encryptChunks(byte[] plain, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < plain.length; off += CHUNK)
			out.write(c.doFinal(plain, off, Math.min(CHUNK, plain.length - off)));
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- update package

	/** The package served for an update: a zip that names its version. */
	static byte[] apk(String name, int versionCode) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			put(zip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nName: " + name + "\nVersion-Code: " + versionCode + "\n", false);
			put(zip, "classes.dex", new String(new char[4096]).replace('\0', '.'), true);
		}
		return out.toByteArray();
	}
}
