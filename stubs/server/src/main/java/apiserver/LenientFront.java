// The replacement of the study REST API server for local runs and tests: the socket the app talks
// to. APIModule puts GET values into the query as they are (getParamsStr does not URL-encode), and
// the JDK's HttpURLConnection sends them so: a space cuts the query short and a non-ASCII or '|'
// character makes com.sun.net.httpserver answer 400 before any handler runs. This front reads
// each request, percent-encodes what a request line may not hold, and relays it (one request per
// connection) to the HttpServer behind it.
package apiserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

final class LenientFront implements Closeable {
    private static final int MAX_HEAD = 256 * 1024;
    private static final String KEEP = "-._~!$&'()*+,;=:@/?";

    private final ServerSocket socket;
    private final int backendPort;
    private final ExecutorService pool;

    LenientFront(int port, int backendPort, ExecutorService pool) throws IOException {
        this.backendPort = backendPort;
        this.pool = pool;
        this.socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        Thread acceptor = new Thread(this::acceptLoop, "api-server-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                // closed, or one failed accept: go on while the socket is open
            } catch (RuntimeException e) {
                // the pool is shut down: stop
                return;
            }
        }
    }

    /** Percent-encodes every byte a request target may not hold ('%' stays when it starts an escape). */
    static String fixTarget(String target) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean escape = c == '%' && i + 2 < target.length()
                    && hex(target.charAt(i + 1)) && hex(target.charAt(i + 2));
            if (escape || (c < 128 && (Character.isLetterOrDigit(c) || KEEP.indexOf(c) >= 0))) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format(Locale.ROOT, "%02X", c & 0xff));
            }
        }
        return sb.toString();
    }

    private static boolean hex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            // ISO-8859-1 keeps every byte as one char, so the UTF-8 of non-ASCII values survives.
            String[] lines = new String(head, StandardCharsets.ISO_8859_1).split("\r\n");
            String first = lines[0];
            int sp1 = first.indexOf(' ');
            int sp2 = first.lastIndexOf(" HTTP/");
            if (sp1 < 0) {
                return;
            }
            String method = first.substring(0, sp1);
            String target = sp2 > sp1 ? first.substring(sp1 + 1, sp2) : first.substring(sp1 + 1);
            String version = sp2 > sp1 ? first.substring(sp2 + 1) : "HTTP/1.0";
            StringBuilder request = new StringBuilder();
            request.append(method).append(' ').append(fixTarget(target.trim())).append(' ').append(version).append("\r\n");
            long length = 0;
            boolean expect = false;
            for (int i = 1; i < lines.length; i++) {
                String h = lines[i];
                String name = h.contains(":") ? h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT) : "";
                String value = h.contains(":") ? h.substring(h.indexOf(':') + 1).trim() : "";
                if (name.equals("content-length")) {
                    length = Long.parseLong(value);
                } else if (name.equals("expect")) {
                    expect = value.equalsIgnoreCase("100-continue");
                    continue;
                }
                if (name.isEmpty() || name.equals("connection") || name.equals("keep-alive")
                        || name.equals("proxy-connection")) {
                    continue;
                }
                request.append(h).append("\r\n");
            }
            request.append("Connection: close\r\n\r\n");
            if (expect) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
                OutputStream bo = backend.getOutputStream();
                bo.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
                copy(in, bo, length);
                bo.flush();
                InputStream bi = new BufferedInputStream(backend.getInputStream());
                byte[] responseHead = readHead(bi);
                if (responseHead == null) {
                    return;
                }
                String[] rlines = new String(responseHead, StandardCharsets.ISO_8859_1).split("\r\n");
                StringBuilder response = new StringBuilder(rlines[0]).append("\r\n");
                long responseLength = -1;
                for (int i = 1; i < rlines.length; i++) {
                    String h = rlines[i];
                    String name = h.contains(":") ? h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT) : "";
                    if (name.isEmpty() || name.equals("connection")) {
                        continue;
                    }
                    if (name.equals("content-length")) {
                        responseLength = Long.parseLong(h.substring(h.indexOf(':') + 1).trim());
                    }
                    response.append(h).append("\r\n");
                }
                response.append("Connection: close\r\n\r\n");
                out.write(response.toString().getBytes(StandardCharsets.ISO_8859_1));
                String[] status = rlines[0].split(" ");
                int code = status.length > 1 ? Integer.parseInt(status[1]) : 200;
                if (method.equalsIgnoreCase("HEAD") || code < 200 || code == 204 || code == 304) {
                    responseLength = 0;
                }
                copy(bi, out, responseLength);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client or the server went away mid-request: nothing more to send
        }
    }

    /** Bytes up to and including the blank line that ends a request or response head. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int last = 0;
        int b;
        while ((b = in.read()) >= 0) {
            buf.write(b);
            last = (last << 8) | b;
            if (last == 0x0d0a0d0a) {
                return buf.toByteArray();
            }
            if (buf.size() > MAX_HEAD) {
                return null;
            }
        }
        return null;
    }

    /** Copies n bytes (n < 0: until the end of the stream). */
    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        long left = n;
        while (n < 0 || left > 0) {
            int want = n < 0 ? buf.length : (int) Math.min(buf.length, left);
            int got = in.read(buf, 0, want);
            if (got < 0) {
                return;
            }
            out.write(buf, 0, got);
            left -= got;
        }
    }
}
