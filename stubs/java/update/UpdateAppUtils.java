/*
 * Setters chain on one instance, and init() must run before update(), which reads the static
 * context for its toast and cache directory; update() also needs a download listener already set.
 */
package update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

/**
 * Stand-in for the app-update library (not served): the setters keep their values; update() shows
 * the title and content and downloads apkUrl into the app's cache as update.apk, telling the
 * download listener onStart, onDownload(percent), then onFinish or onError on the main thread.
 */
public class UpdateAppUtils {

    private static Context context;
    private String apkUrl;
    private String updateTitle;
    private String updateContent;
    private UiConfig uiConfig;
    private UpdateConfig updateConfig;
    private Md5CheckResultListener md5CheckResultListener;
    private UpdateDownloadListener downloadListener;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static UpdateAppUtils getInstance() {
        return new UpdateAppUtils();
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    /**
     * The UI config, update config and MD5 listener are only stored in this stub and never read,
     * whereas the library uses them to shape and run its update.
     */
    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener listener) {
        this.md5CheckResultListener = listener;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    public void update() {
        Toast.makeText(context, updateTitle + "\n" + updateContent, Toast.LENGTH_LONG).show();
        Handler main = new Handler(Looper.getMainLooper());
        main.post(downloadListener::onStart);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                int length = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(context.getCacheDir(), "update.apk"))) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = length > 0 ? (int) (done * 100 / length) : 0;
                        main.post(() -> downloadListener.onDownload(percent));
                    }
                }
                main.post(downloadListener::onFinish);
            } catch (Exception e) {
                main.post(() -> downloadListener.onError(e));
            }
        }).start();
    }
}
