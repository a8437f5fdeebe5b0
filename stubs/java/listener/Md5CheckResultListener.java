package listener;

/** Stand-in for the update library's MD5 check listener (the library isn't served). */
public interface Md5CheckResultListener {
    void onResult(boolean result);
}
