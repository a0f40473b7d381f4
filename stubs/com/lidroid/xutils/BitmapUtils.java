// Stands in for xUtils 2 (com.lidroid.xutils.BitmapUtils): fetches an image URL on a worker
// thread (memory cache, then the disk cache folder, then the network), decodes it with
// BitmapFactory and sets it on the view on the main thread; failures are ignored.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-bitmap");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    /** The URL last asked for each view, so a reused list row shows only its latest image. */
    private final Map<View, String> wanted = new WeakHashMap<View, String>();

    public BitmapUtils(Context context, String diskCachePath, float memoryCacheSizePercent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = new File(diskCachePath);
        // Out-of-range percentages are clamped to 0.05–0.8 here, where xUtils rejects them with an
        // IllegalArgumentException.
        float percent = Math.max(0.05f, Math.min(0.8f, memoryCacheSizePercent));
        this.memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * percent)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void display(final View view, final String uri) {
        if (view == null || uri == null || uri.length() == 0) {
            return;
        }
        wanted.put(view, uri);
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            show(view, cached);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    byte[] bytes = load(uri);
                    // Decodes at the image's full size; xUtils by default scales the bitmap down
                    // toward the size of the view or the screen.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException e) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        memoryCache.put(uri, bitmap);
                        if (uri.equals(wanted.get(view))) {
                            show(view, bitmap);
                        }
                    }
                });
            }
        });
    }

    private void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private byte[] load(String uri) throws IOException {
        File cached = new File(diskCacheDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (cached.isFile()) {
            InputStream in = new FileInputStream(cached);
            try {
                HttpUtils.copy(in, bytes, null);
            } finally {
                in.close();
            }
            return bytes.toByteArray();
        }
        HttpURLConnection conn = HttpUtils.open(uri);
        try {
            if (conn.getResponseCode() >= 300) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                HttpUtils.copy(in, bytes, null);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (diskCacheDir.isDirectory() || diskCacheDir.mkdirs()) {
            FileOutputStream out = new FileOutputStream(cached);
            try {
                out.write(bytes.toByteArray());
            } finally {
                out.close();
            }
        }
        return bytes.toByteArray();
    }
}
