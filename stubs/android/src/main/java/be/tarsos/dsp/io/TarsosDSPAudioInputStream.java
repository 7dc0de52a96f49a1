// Stand-in for TarsosDSP's be.tarsos.dsp.io.TarsosDSPAudioInputStream, for local runs under Robolectric.
package be.tarsos.dsp.io;

import java.io.IOException;

/**
 * A PCM byte stream in the layout getFormat() gives; read returns -1 at its end.
 */
public interface TarsosDSPAudioInputStream {
	int read(byte[] b, int off, int len) throws IOException;

	void close() throws IOException;

	TarsosDSPAudioFormat getFormat();
}
