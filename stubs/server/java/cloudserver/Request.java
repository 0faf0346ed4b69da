// Stand-in for the cloud-disk API server: one parsed request (query, form, multipart parts, cookies).
package cloudserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parameters are merged from the query string, an urlencoded body and multipart parts; request
 * headers are the last fallback. The multipart part named "file" (or any part with a file name)
 * is kept as the payload.
 */
final class Request {
    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, String> cookies = new HashMap<>();
    final Map<String, List<String>> headers;
    /** The caller's IP address. */
    final String remoteAddress;
    /** Headers a method adds to its answer (e.g. Set-Cookie); CloudServer copies them. */
    final Map<String, String> responseHeaders = new HashMap<>();
    byte[] payload;
    /** Names of every file part of a multipart body, in order (payload keeps the last one's bytes). */
    final List<String> fileNames = new java.util.ArrayList<>();

    Request(HttpExchange exchange) throws IOException {
        this.path = exchange.getRequestURI().getPath();
        this.headers = exchange.getRequestHeaders();
        this.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            payload = body;
        }
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String item : header.split(";")) {
                    int eq = item.indexOf('=');
                    if (eq > 0) {
                        cookies.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    /** The same request under another path (used to reuse a route's checks). */
    Request(Request other, String path) {
        this.path = path;
        this.headers = other.headers;
        this.remoteAddress = other.remoteAddress;
        this.params.putAll(other.params);
        this.cookies.putAll(other.cookies);
        this.payload = other.payload;
    }

    String get(String name) {
        String value = params.get(name);
        if (value == null) {
            List<String> header = headers.get(name);
            if (header != null && !header.isEmpty()) {
                value = header.get(0);
            }
        }
        return value;
    }

    String get(String name, String fallback) {
        String value = get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    int getInt(String name, int fallback) {
        try {
            return Integer.parseInt(get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    long getLong(String name, long fallback) {
        try {
            return Long.parseLong(get(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) {
                break;
            }
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delimiter, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(partHeaders, "name");
            String fileName = headerValue(partHeaders, "filename");
            if (fileName != null || "file".equals(name)) {
                payload = data;
                fileNames.add(fileName != null ? fileName : name);
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    return piece.substring(key.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
