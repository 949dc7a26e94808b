/*
 * Opens a download's temp file for reading and writing while keeping its File. The transfer loop
 * uses it to notice deletion of the file and to hand the file to timeout and cancel listeners;
 * writes go straight to RandomAccessFile.
 */
package com.renlara.sdk.other;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class DownloadFile extends RandomAccessFile {
    final AdDownloadManager manager;
    private File file;

    public DownloadFile(AdDownloadManager manager, File file) throws FileNotFoundException {
        super(file, "rw");
        this.manager = manager;
        this.file = file;
    }

    @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        super.write(buffer, byteOffset, byteCount);
    }

    public boolean fileExists() {
        return file.exists();
    }

    public File getFile() {
        return file;
    }
}
