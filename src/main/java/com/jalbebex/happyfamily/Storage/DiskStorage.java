/*
 * Resolves and creates the app's storage directories, writes strings, streams and bitmaps to
 * files, and trims cached files when space runs short. One shared instance is kept in a static
 * field: newInstance builds it and replaces any earlier one, and getInstance returns null until
 * newInstance has run. Each instance registers a broadcast receiver in its constructor that keeps
 * the external-storage flag current. Every write first checks isNeedFreeCache and, if needed,
 * calls removeCache. removeCache empties the temp directory, then deletes the oldest image files
 * in growing fractions.
 */
package com.jalbebex.happyfamily.Storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.jalbebex.happyfamily.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskStorage {
    private static final String APP_DIR = "smartmallmobile";
    private static final String INNER_ROOT_DIR = "/data/data/com.bribetra.happyfamily";

    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 20; // 20M
    private static final int EXPIRED_INTERVAL = 7 * 24 * 60 * 60 * 1000; // 7 天 (毫秒)
    private static final int CACHE_SIZE = 20 * 1024 * 1024;
    private static final int KB = 1024;
    private static final int MB = 1024 * 1024;

    public static final String TAG = "DiskStorage";

    /**
     * The shared instance. It is set by newInstance and cleared by release.
     */
    public static DiskStorage mDiskStorage = null;

    private Context mContext = null;

    /**
     * Set once from the mount state in the constructor, then updated by mSdcardListener on mount
     * and removal broadcasts.
     */
    private boolean mSdCardAvail = false;

    public DiskStorage(Context context) {
        mContext = context;
        mSdCardAvail = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            mSdCardAvail = true;
        }
        registerListener();
    }

    public static DiskStorage getInstance() {
        return mDiskStorage;
    }

    /**
     * The old instance's receiver is unregistered before it is replaced, so at most one receiver
     * from this static path stays registered.
     */
    public static DiskStorage newInstance(Context context) {
        if (mDiskStorage != null) {
            mDiskStorage.unregisterListener();
            mDiskStorage = null;
        }
        mDiskStorage = new DiskStorage(context);
        return mDiskStorage;
    }

    /**
     * Do not call this twice on one instance: Android throws IllegalArgumentException when a
     * receiver that is not registered is unregistered.
     */
    public void release() {
        unregisterListener();
        mDiskStorage = null;
    }

    public boolean isSdCardAvail() {
        return mSdCardAvail;
    }

    public String getSdCardRootDir() {
        String dir;
        dir = Environment.getExternalStorageDirectory().getPath();
        return dir;
    }

    // The SD card path is built but not used; the internal directory is always returned.
    public String getBaseDir() {
        if (isSdCardAvail()) {
            String sdDir = getSdCardRootDir() + "/." + APP_DIR;
        }
        return INNER_ROOT_DIR + "/" + APP_DIR;
    }

    /**
     * Like the other directory getters, this joins a subdirectory name to getBaseDir and creates
     * the directory on first use.
     */
    public String getDataDir() {
        String dataDir = getBaseDir() + "/" + "data";
        File f = new File(dataDir);
        if (!f.exists()) {
            FileUtil.createDir(dataDir);
        }
        return dataDir;
    }

    public String getFileDir() {
        String fileDir = getBaseDir() + "/" + "file";
        File f = new File(fileDir);
        if (!f.exists()) {
            FileUtil.createDir(fileDir);
        }
        return fileDir;
    }

    /**
     * Unlike the other getters, this builds a hidden dot-prefixed directory under external
     * storage, whatever the mount flag says.
     */
    public String getOFileDir() {
        String ofileDir = getSdCardRootDir() + "/." + APP_DIR + "/" + "file";
        File f = new File(ofileDir);
        if (!f.exists()) {
            FileUtil.createDir(ofileDir);
        }
        return ofileDir;
    }

    // A directory for cached image data.
    public String getImageDir() {
        String imageDir = getBaseDir() + "/" + "image";
        File f = new File(imageDir);
        if (!f.exists()) {
            FileUtil.createDir(imageDir);
        }
        return imageDir;
    }

    public String getTempDir() {
        String tempDir = getBaseDir() + "/" + "temp";
        File f = new File(tempDir);
        if (!f.exists()) {
            FileUtil.createDir(tempDir);
        }
        return tempDir;
    }

    public void registerListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file URI, so a filter without the "file" scheme would not
        // receive them.
        intentFilter.addDataScheme("file");
        mContext.registerReceiver(mSdcardListener, intentFilter);
    }

    public void unregisterListener() {
        mContext.unregisterReceiver(mSdcardListener);
    }

    private BroadcastReceiver mSdcardListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((Intent.ACTION_MEDIA_MOUNTED).equals(action)) {
                mSdCardAvail = true;
            } else if ((Intent.ACTION_MEDIA_REMOVED).equals(action)
                    || (Intent.ACTION_MEDIA_UNMOUNTED).equals(action)
                    || (Intent.ACTION_MEDIA_BAD_REMOVAL).equals(action)) {
                mSdCardAvail = false;
            }
        }
    };

    /**
     * Bytes use the platform default charset. A null string throws inside the try and the method
     * returns false.
     */
    public boolean saveDataToFile(String filePath, String data) {
        try {
            InputStream io = new ByteArrayInputStream(data.getBytes());
            return saveDataToFile(filePath, io);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Splits at the last slash, so "a/b/c.txt" gives path "a/b" and name "c.txt". With no slash
     * the path stays empty, and the joined name becomes "/" plus the name.
     */
    public boolean saveDataToFile(String filePath, InputStream io) {
        String path = "";
        String fileName = filePath;
        int index = filePath.lastIndexOf("/");
        if (index >= 0) {
            path = filePath.substring(0, index);
            fileName = filePath.substring(index + 1);
        }
        return saveDataToFile(path, fileName, io);
    }

    /**
     * The input stream is read to its end but never closed, so the caller still owns it. A null
     * stream returns false before any cache check.
     */
    public boolean saveDataToFile(String filePath, String fileName, InputStream io) {
        if (io != null) {
            if (isNeedFreeCache()) {
                removeCache();
            }
            String newFileName = filePath + "/" + fileName;
            OutputStream os = null;
            try {
                File f = new File(newFileName);
                // createNewFile leaves an existing file alone. The FileOutputStream then truncates
                // it, so the old contents are overwritten.
                f.createNewFile();
                os = new FileOutputStream(f);

                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = io.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                // True is returned only after the full copy and flush. The finally block still
                // closes the output stream.
                return true;
            } catch (FileNotFoundException ex) {
                Log.e(TAG, "FileNotFoundException");
            } catch (IOException ex) {
                Log.e(TAG, "IOException");
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return false;
    }

    public void saveBitmapToFile(String filePath, Bitmap bm) {
        String path = "";
        String fileName = filePath;
        int index = filePath.lastIndexOf("/");
        if (index >= 0) {
            path = filePath.substring(0, index);
            fileName = filePath.substring(index + 1);
        }
        saveBitmapToFile(path, fileName, bm);
    }

    private void saveBitmapToFile(String filePath, String fileName, Bitmap bm) {
        if (bm != null) {
            if (isNeedFreeCache()) {
                removeCache();
            }
            String newFileName = filePath + "/" + fileName;
            OutputStream os = null;
            try {
                File f = new File(newFileName);
                f.createNewFile();
                os = new FileOutputStream(f);
                // JPEG at quality 100. The boolean from compress is ignored, and this method
                // reports nothing to its caller.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
            } catch (FileNotFoundException ex) {
                Log.e(TAG, "FileNotFoundException");
            } catch (IOException ex) {
                Log.e(TAG, "IOException");
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
    }

    public boolean isNeedFreeCache() {
        // The two limits use different units: dirLength is in bytes and is checked against
        // CACHE_SIZE (20,971,520), while freeSpace is in whole megabytes and is checked against
        // 20.
        if (dirLength() > CACHE_SIZE || freeSpace() < FREE_SD_SPACE_NEEDED_TO_CACHE) {
            return true;
        }
        return false;
    }

    // M bytes.
    private int freeSpace() {
        String dir = getBaseDir();
        StatFs stat = new StatFs(dir + "/");
        // For example, 10,000 free blocks of 4096 bytes give 40,960,000 / 1,048,576 ≈ 39.06, which
        // truncates to 39.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
        return (int) sdFreeMB;
    }

    private int dirLength() {
        String dir = getBaseDir();
        File f = new File(dir);
        // The long byte count is narrowed to int before it is compared with CACHE_SIZE.
        long l = FileUtil.getDirLength(f);
        return (int) l;
    }

    public void removeCache() {
        if (isNeedFreeCache()) {
            // Temp files are cleared first and all at once. Image files are only touched if the
            // limits still fail after that.
            String dir = getTempDir();
            File f = new File(dir);
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }

        if (isNeedFreeCache()) {
            String dir = getImageDir();
            File dirFile = new File(dir);
            // Each pass lists the directory again and deletes a larger share of it. With 50
            // images, pass 1 deletes (int)(0.1*50+1)=6. With the 44 left, pass 2 deletes
            // (int)(0.2*44+1)=9. Pass 10 asks for n+1, which the bound on j caps at every file.
            for (int i = 1; i <= 10; i++) {
                if (isNeedFreeCache()) {
                    File[] files = dirFile.listFiles();
                    int removeFactor = (int) ((i / 10.0F) * files.length + 1.0F);
                    // Sorting oldest first means the oldest files are deleted first.
                    Arrays.sort(files, new FileLastModifSortor());
                    for (int j = 0; j < removeFactor && j < files.length; j++) {
                        files[j].delete();
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Orders files by ascending last-modified time. Equal times compare as 0.
     */
    private class FileLastModifSortor implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            return file1.lastModified() > file2.lastModified() ? 1
                    : (file1.lastModified() == file2.lastModified() ? 0 : -1);
        }

    }

    /**
     * Only direct children are deleted, and no size check is made. File.delete fails without an
     * exception on a non-empty subdirectory, so such a directory stays.
     */
    public void removeCache(String dir) {
        File f = new File(dir);
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    public void removeExpiredCache(String filePath) {
        File file = new File(filePath);
        long now = System.currentTimeMillis();
        // The age in milliseconds is compared with EXPIRED_INTERVAL, seven days. A missing file
        // has lastModified 0, so its age is the current time.
        long t = now - file.lastModified();
        if (t > EXPIRED_INTERVAL) {
            file.delete();
        }
    }

    /**
     * The same seven-day test as the one-argument form, with the file resolved as a child of
     * filePath.
     */
    public void removeExpiredCache(String filePath, String fileName) {
        File file = new File(filePath, fileName);
        long now = System.currentTimeMillis();
        long t = now - file.lastModified();
        if (t > EXPIRED_INTERVAL) {
            file.delete();
        }
    }

}
