package com.hk1949.jkhypat.global.data.storage.file;

/**
 * A file that could not be read or written.
 */
public class FileException extends Exception {

    public FileException() {
        super();
    }
}
