/*
 * EventBus message carrying the URL of an image whose download has finished.
 */
package com.norrera.common.NativeViews;

public class TTImageDownloadEvent {
    public String imageUrl;
    public TTImageDownloadEvent(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
