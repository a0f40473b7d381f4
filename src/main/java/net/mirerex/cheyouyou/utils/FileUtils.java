/*
 * File helpers for checking, downloading, installing, writing and reading files. downLoadFile
 * fetches a URL to a path with xUtils and reports progress and results as toasts. Only on success
 * does it call the caller's OnDownSuccess hook. installApp then hands the downloaded package to
 * the system installer. save2file and readFile2String round-trip a string through a file, and
 * save2file also records when it last wrote.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * A file of 10 bytes or fewer counts as absent, the same as a missing file.
     */
    public static boolean isFileExist(String path) {
        File file = new File(path);

        if (file.exists() && (file.length() > 10)) {
            return true;
        } else
            return false;
    }

    /**
     * Nothing is downloaded when the SD card check fails; only a toast is shown. onSuccess must
     * not be null, because it is called directly when the download completes.
     */
    public static void downLoadFile(String sourcePath, String targetPath,
                                    final OnDownSuccess onSuccess) {
        if (SDCardUtils.isSDCardEnable()) {
            File file = new File(targetPath);
            // Any old file at the target path is removed before the download starts.
            if (file.exists()) {
                file.delete();
            }
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.download(sourcePath, targetPath, true, false,
                    new RequestCallBack<File>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            Toast.makeText(UIUtils.getContext(), "开始下载...",
                                    Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // Compares the card's total size, not its free space, with the
                            // reported length of the download.
                            if (SDCardUtils.getSDCardAllSize() < total) {
                                ToastUtils.showSafeTost(UIUtils.getContext(),
                                        "sdCard空间不足");
                                onCancelled();
                            }
                            L.e("total=" + total + ";current=" + current);
                        }

                        @Override
                        public void onSuccess(ResponseInfo responseInfo) {
                            Toast.makeText(UIUtils.getContext(), "下载成功",
                                    Toast.LENGTH_SHORT).show();
                            onSuccess.onSuccess();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(UIUtils.getContext(), msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                        }
                    });
        } else {
            ToastUtils.showSafeTost(UIUtils.getContext(), "sdCard不可用,请检查后再试");
        }

    }

    public static void installApp(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "文件不存在");
        } else {
            // The package sits in the app's private folder, where no other app can write;
            // the installer runs as another user, so it may read this one file.
            file.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Writes the text as UTF-8, replacing any existing content. Only after a successful write is
     * the current time stored under "wzcx_time_info". Errors are printed and then swallowed.
     */
    public static void save2file(String str, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(str.getBytes("utf-8"));
            fos.close();
            SPUtils.put(UIUtils.getContext(), "wzcx_time_info", System.currentTimeMillis() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file in 1 KB chunks into memory. Returns null if opening or reading fails.
     */
    public static String readFile2String(File file) {
        String s = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            byte[] bys = new byte[1024];

            while (true) {
                int len = fis.read(bys);
                if (len == -1) {
                    break;
                } else {
                    boas.write(bys, 0, len);
                    boas.flush();
                }
            }

            // Decodes the bytes with the platform default charset.
            s = new String(boas.toByteArray());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    public interface OnDownSuccess {
        public void onSuccess();
    }

}
