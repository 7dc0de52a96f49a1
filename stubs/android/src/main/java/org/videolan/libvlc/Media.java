// Stand-in for LibVLC's org.videolan.libvlc.Media, for local runs under Robolectric (the native
// library cannot load here).
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A local file or a URL to play. Nothing is decoded; the stand-in only needs the length: for a WAV
 * file (local, or http(s) read for its header) it is the data size over the byte rate from the
 * RIFF header; for anything else it is DEFAULT_DURATION (60 s), as no decoder is here; media that
 * cannot be opened have length -1 and their player reports EncounteredError.
 */
public class Media {
	public static final long DEFAULT_DURATION = 60000;

	private final Uri uri;
	private Long duration;

	public Media(LibVLC libVLC, Uri uri) {
		this.uri = uri;
	}

	public Media(LibVLC libVLC, String path) {
		this.uri = Uri.fromFile(new File(path));
	}

	/** Length in ms, worked out on the first call; -1 when the media cannot be opened. */
	public synchronized long getDuration() {
		if (duration == null) {
			duration = readDuration();
		}
		return duration;
	}

	private long readDuration() {
		String scheme = uri.getScheme();
		byte[] header = new byte[4096];
		int count = 0;
		long available;
		try {
			InputStream in;
			if (scheme == null || scheme.equals("file")) {
				File file = new File(uri.getPath());
				in = new FileInputStream(file);
				available = file.length();
			} else if (scheme.equals("http") || scheme.equals("https")) {
				URLConnection connection = new URL(uri.toString()).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				in = connection.getInputStream();
				available = connection.getContentLength() < 0 ? Long.MAX_VALUE : connection.getContentLength();
			} else {
				return DEFAULT_DURATION;
			}
			try {
				for (int n; count < header.length && (n = in.read(header, count, header.length - count)) > 0; ) {
					count += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return -1;
		}
		if (count < 12 || !new String(header, 0, 4).equals("RIFF") || !new String(header, 8, 4).equals("WAVE")) {
			return DEFAULT_DURATION;
		}
		long byteRate = 0;
		for (long pos = 12; pos + 8 <= count; ) {
			String id = new String(header, (int) pos, 4);
			long size = le32(header, (int) pos + 4);
			if (id.equals("fmt ") && pos + 20 <= count) {
				byteRate = le32(header, (int) pos + 16);
			} else if (id.equals("data") && byteRate > 0) {
				return Math.min(size, available - pos - 8) * 1000 / byteRate;
			}
			pos += 8 + size + (size & 1);
		}
		return DEFAULT_DURATION;
	}

	private static long le32(byte[] b, int offset) {
		return (b[offset] & 0xffL) | (b[offset + 1] & 0xffL) << 8 | (b[offset + 2] & 0xffL) << 16 | (b[offset + 3] & 0xffL) << 24;
	}
}
