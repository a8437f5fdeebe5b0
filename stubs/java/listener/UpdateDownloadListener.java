package listener;

/** Stand-in for the update library's download listener (the library isn't served). */
public interface UpdateDownloadListener {
    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable t);
}
