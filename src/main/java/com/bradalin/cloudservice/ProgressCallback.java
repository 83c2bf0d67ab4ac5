/*
 * Notified as a transfer advances, with how far along it is.
 */
package com.bradalin.cloudservice;

public interface ProgressCallback {
    /** percent: 0-100 */
    void progress(double percent);
}
