/*
 * Builds a multipart/form-data upload request for Constants.UPLOAD_URL from a RequestForUpload.
 * The constructor picks a random boundary that both getBodyContentType and getBody use, so both
 * must be called on the same instance. getBody writes the serialized request header as the first
 * part, then copies each listed file into its own part, holding the whole body in memory.
 */
package com.lanravio.rose.api;

import com.lanravio.rose.Constants;
import com.lanravio.rose.api.entity.FileItem;
import com.lanravio.rose.api.request.RequestForUpload;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.fans.http.frame.ParamsBuilder;

/**
 * 以multipart/form-data上传文件到Constants.UPLOAD_URL: 文本段"head"为请求头的JSON,
 * 之后每个文件一段"file", 文件名为"序号.后缀"(0.jpg, 1.jpg...).
 */
public class FileUploadParamsBuilder implements ParamsBuilder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    private final RequestForUpload request;
    private final String boundary;

    public FileUploadParamsBuilder(RequestForUpload request) {
        this.request = request;
        // Random UUID hex without dashes makes it unlikely that the boundary appears inside the
        // file bytes.
        this.boundary = "----RoseBoundary" + UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public String getUrl() {
        return Constants.UPLOAD_URL;
    }

    @Override
    public Map<String, String> getHeaders() {
        // No extra headers are sent; the content type with the boundary comes from
        // getBodyContentType.
        return new HashMap<String, String>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * 读不到的文件抛出UncheckedIOException.
     */
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(out, "--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"head\"" + CRLF
                    + "Content-Type: text/plain; charset=utf-8" + CRLF + CRLF);
            // The JSON is followed by CRLF because the next delimiter must start on a new line.
            write(out, JsonSerializer.DEFAULT.serialize(request.getHeader()) + CRLF);
            List<FileItem> files = request.getRequestBody().getFiles();
            for (int i = 0; i < files.size(); i++) {
                FileItem item = files.get(i);
                // Example: the third file with getFix() "png" is named 2.png.
                write(out, "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"file\"; filename=\""
                        + i + "." + item.getFix() + "\"" + CRLF
                        + "Content-Type: application/octet-stream" + CRLF + CRLF);
                copyFile(item.getPath(), out);
                write(out, CRLF);
            }
            // The closing delimiter ends with two extra dashes, which marks the end of the body.
            write(out, "--" + boundary + "--" + CRLF);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Part headers and the JSON go out as UTF-8 bytes.
        byte[] bytes = text.getBytes(UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static void copyFile(String path, ByteArrayOutputStream out) throws IOException {
        // Each file is read in full into the body. A missing file makes FileInputStream throw, and
        // getBody wraps that in UncheckedIOException.
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }
}
