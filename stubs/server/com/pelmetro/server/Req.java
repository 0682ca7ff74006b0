// App backend replacement: one request as handlers see it (query + form/multipart params, files, headers, session, paging).
package com.pelmetro.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

    /** A file part of a multipart body: its field name, file name and size (the bytes are not kept). */
    public static class Part {
        public final String name, fileName, contentType;
        public final int size;

        Part(String name, String fileName, String contentType, int size) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.size = size;
        }

        @Override
        public String toString() {
            return name + ":" + fileName + "(" + size + ")";
        }
    }

    public final Server server;
    public final String method, path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Part> files = new ArrayList<>();
    private final HttpExchange ex;

    Req(Server server, HttpExchange ex, byte[] body) {
        this.server = server;
        this.ex = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Session token from header private-token ("" when logged out). */
    public String token() {
        String t = header("private-token");
        return t == null ? "" : t.trim();
    }

    /** The session's user id, 0 when not logged in. */
    public long viewer() {
        return server.userOf(token());
    }

    /** The session's user id; refuses with 1000 when not logged in. */
    public long uid() throws ApiError {
        long id = viewer();
        if (id == 0) throw ApiError.notLogin();
        return id;
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.trim().isEmpty();
    }

    public String str(String name, String def) {
        return has(name) ? params.get(name).trim() : def;
    }

    /** A required parameter; refuses with 2000 when missing or blank. */
    public String need(String name) throws ApiError {
        if (!has(name)) throw ApiError.param(name);
        return params.get(name).trim();
    }

    public int num(String name, int def) throws ApiError {
        return (int) dbl(name, def);
    }

    public long lng(String name, long def) throws ApiError {
        if (!has(name)) return def;
        try {
            return Long.parseLong(str(name, ""));
        } catch (NumberFormatException e) {
            return (long) dbl(name, def);
        }
    }

    public double dbl(String name, double def) throws ApiError {
        if (!has(name)) return def;
        try {
            return Double.parseDouble(str(name, ""));
        } catch (NumberFormatException e) {
            throw ApiError.param(name);
        }
    }

    public int pageIndex() throws ApiError {
        return Math.max(0, num("pageIndex", 0));
    }

    public int pageSize() throws ApiError {
        int size = num("pageSize", 20);
        return size > 0 ? size : 20;
    }

    /** The page pageIndex (from 0) of pageSize items. */
    public <T> List<T> page(List<T> all) throws ApiError {
        int size = pageSize(), from = pageIndex() * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Position from the headers location_bd_lat/lng (0 when absent). */
    public double[] location() {
        return new double[]{parse(header("location_bd_lat")), parse(header("location_bd_lng"))};
    }

    private static double parse(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2, headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = attr(head, "(?i)[;\\s]name=\"([^\"]*)\""), file = attr(head, "(?i)filename=\"([^\"]*)\"");
                int from = headEnd + 4, len = Math.max(0, end - from);
                if (file != null) files.add(new Part(name, file, attr(head, "(?i)content-type:\\s*([^\\r\\n]+)"), len));
                else if (name != null) params.put(name, new String(body, from, len, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return method + " " + path + (params.isEmpty() ? "" : " " + params) + (files.isEmpty() ? "" : " files=" + files);
    }
}
