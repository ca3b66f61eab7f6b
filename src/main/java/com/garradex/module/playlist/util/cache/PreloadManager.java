package com.garradex.module.playlist.util.cache;

import android.content.Context;

import com.garradex.module.playlist.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 视频预加载：在后台把视频下载到应用的缓存目录，下载完成后播放本地副本
 */
public class PreloadManager {
    private static PreloadManager sInstance;

    private final File mCacheDir;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Map<String, Future<?>> mTasks = new ConcurrentHashMap<>();

    private PreloadManager(Context context) {
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), "video-cache");
        mCacheDir.mkdirs();
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager(context);
        }
        return sInstance;
    }

    /**
     * Starts downloading the video in the background, unless it is cached or already loading.
     */
    public void addPreloadTask(String url, int position) {
        if (url == null || cacheFile(url).exists() || mTasks.containsKey(url)) {
            return;
        }
        LogUtil.d("预加载:" + position + "," + url);
        // Recorded before it starts, so a download that ends at once still finds its entry to remove.
        FutureTask<Void> task = new FutureTask<>(() -> download(url), null);
        mTasks.put(url, task);
        mExecutor.execute(task);
    }

    /**
     * Cancels a download not yet finished; a finished copy stays cached.
     */
    public void removePreloadTask(String url) {
        if (url == null) {
            return;
        }
        Future<?> task = mTasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * The cached copy once its download is complete, else the original url.
     */
    public String getPlayUrl(String url) {
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private void download(String url) {
        File file = cacheFile(url);
        File part = new File(file.getPath() + ".part");
        int read = 0;
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            while (!Thread.currentThread().isInterrupted() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            read = 0;
            LogUtil.e("预加载失败:" + url + "," + e.getMessage());
        }
        // Only a download read to its end becomes the cached copy; a cancelled or failed one
        // leaves nothing, so the original url is played.
        boolean cancelled = Thread.currentThread().isInterrupted();
        if (read != -1 || cancelled || !part.renameTo(file)) {
            part.delete();
        }
        if (!cancelled) {
            mTasks.remove(url);
        }
    }

    private File cacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(mCacheDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
