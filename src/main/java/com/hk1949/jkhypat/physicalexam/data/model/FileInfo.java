package com.hk1949.jkhypat.physicalexam.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A file of a health report: a picture the user uploaded (filePath = its stored key) or a file the
 * hospital sent (fileType 1 pdf, 2 doc, 3 picture, 4 xls, 0 report sheet with item results).
 * A local picture not yet uploaded has local set; the grid's "add" tile has add set.
 */
public class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public int fileIdNo;
    public String filePath;
    public String fileName;
    public String fileRename;
    public int fileType;
    public String fileURL;
    private FileClassInfo fileClassInfo;
    private List<FileItemInfoList> itemLists;
    private transient boolean local;
    private transient boolean add;

    public int getFileIdNo() {
        return fileIdNo;
    }

    public void setFileIdNo(int fileIdNo) {
        this.fileIdNo = fileIdNo;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The local file as a URI that the image loader reads. */
    public String getFilePathWithPrefix() {
        return "file://" + filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileRename() {
        return fileRename;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFileURL() {
        return fileURL;
    }

    public FileClassInfo getFileClassInfo() {
        return fileClassInfo;
    }

    public List<FileItemInfoList> getItemLists() {
        if (itemLists == null) {
            itemLists = new ArrayList<>();
        }
        return itemLists;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
