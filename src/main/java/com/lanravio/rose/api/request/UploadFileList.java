package com.lanravio.rose.api.request;

import com.lanravio.rose.api.entity.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of an upload, sent in this order by FileUploadParamsBuilder.
 */
public class UploadFileList extends RequestBody {
    private List<FileItem> files = new ArrayList<FileItem>();

    public void addFile(FileItem file) {
        files.add(file);
    }

    public List<FileItem> getFiles() {
        return files;
    }
}
