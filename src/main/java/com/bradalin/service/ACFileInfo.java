/*
 * Describes a blob by bucket and filename, with the data to upload set through setData or setFile,
 * plus an optional checksum. Only the three-argument constructor sets the checksum, and it also
 * sets crc to true; otherwise isCrc is false and getCrc returns 0. Each instance carries its own
 * ACACL.
 */
package com.bradalin.service;

import java.io.File;

/** A blob in a bucket; the data (or file) to upload, or the checksum a download must match. */
public class ACFileInfo {
    private final String bucket;
    private final String filename;
    private boolean crc;
    private int checksum;
    private byte[] data;
    private File file;
    private final ACACL acl = new ACACL();

    public ACFileInfo(String bucket, String filename) {
        this.bucket = bucket;
        this.filename = filename;
    }

    public ACFileInfo(String bucket, String filename, int checksum) {
        this(bucket, filename);
        this.crc = true;
        this.checksum = checksum;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isCrc() {
        return crc;
    }

    /**
     * Returns the checksum value, not the flag; check isCrc first.
     */
    public int getCrc() {
        return checksum;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ACACL getACL() {
        return acl;
    }
}
