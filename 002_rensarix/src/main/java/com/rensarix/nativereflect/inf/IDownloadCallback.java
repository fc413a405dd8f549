package com.rensarix.nativereflect.inf;

public interface IDownloadCallback {
    void download(long total, long read);

    void downloadfinish();

    void downloadfailed();
}
