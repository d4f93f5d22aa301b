/*
 * Response body for an upload result. It returns the path as two separate strings, a header part
 * and a file part; this class never joins them, so callers must combine them to get the full path.
 */
package com.lanravio.rose.api.response;

public class UploadFiles implements ResponseBody{

    /**
     * 文件路径
     */
    private String file_path;

    /**
     * 文件头部路径（与文件路径合起来为完整路径）
     */
    private String file_path_header;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_path_header() {
        return file_path_header;
    }

    public void setFile_path_header(String file_path_header) {
        this.file_path_header = file_path_header;
    }
}
