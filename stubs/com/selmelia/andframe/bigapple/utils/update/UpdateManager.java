// Stands in for the andframe library class UpdateManager: asks to update, downloads the APK with a progress dialog and opens the installer.
package com.selmelia.andframe.bigapple.utils.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * doUpdate may be called from any thread; dialogs run on the main thread and the download on its
 * own thread. Declining, a failed download or an installer that cannot be opened ends in
 * updateCancel.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpdateCancelListener updateCancelListener;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void setUpdateCancelListener(UpdateCancelListener updateCancelListener) {
        this.updateCancelListener = updateCancelListener;
    }

    public void doUpdate(final String downloadUrl, final String saveFilePath, final String updateText) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle("软件更新").setMessage(updateText).setCancelable(false)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(downloadUrl, new File(saveFilePath));
                            }
                        }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancel();
                            }
                        }).show();
            }
        });
    }

    private void download(final String downloadUrl, final File file) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    save(downloadUrl, file, progressDialog);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            install(file);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "下载失败：" + downloadUrl, e);
                    file.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            cancel();
                        }
                    });
                }
            }
        }).start();
    }

    private void save(String downloadUrl, File file, final ProgressDialog progressDialog) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        long total = connection.getContentLength();
        file.getParentFile().mkdirs();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int shown = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != shown) {
                    shown = progress;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                        }
                    });
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "无法打开安装程序", e);
            cancel();
        }
    }

    private void cancel() {
        if (updateCancelListener != null) {
            updateCancelListener.updateCancel(new CancelEvent());
        }
    }
}
