// Small replacement for xUtils' RequestParams: headers, query-string and body parameters, and files (sent as multipart).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /** Name/value pairs; files hold {name, File, mime type}. */
    public final List<String[]> headers = new ArrayList<String[]>(), query = new ArrayList<String[]>(), body = new ArrayList<String[]>();
    public final List<Object[]> files = new ArrayList<Object[]>();

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[] { name, value });
    }

    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, "application/octet-stream");
    }

    public void addBodyParameter(String name, File file, String mimeType) {
        files.add(new Object[] { name, file, mimeType });
    }
}
