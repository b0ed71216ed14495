package com.dortenia.mediacenter.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 管理本地磁盘存储
 *
 */
public class LocalStorageProvider {

    /**
     * Anew scan media store.
     * 使媒体库重新扫描文件列表。
     * @param context the context
     * @param path the path to scan
     */
    public static void anewScanMediaStore(Context context, String path) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		scanMediaTree(context, new File(path));
    		return;
    	}
    	path = Uri.fromFile(new File(path)).toString();

    	// Before Android 4.4, broadcasts a media-mounted intent for the path so the media store rescans it.
    	Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse(path));
    	intent.putExtra("read-only", false);
    	context.sendBroadcast(intent);
	}

    private static void scanMediaTree(Context context, File file) {
        File[] children = file.listFiles();
        if (children == null) {
            scanMediaFile(context, file);
            return;
        }
        for (File child : children) {
            scanMediaTree(context, child);
        }
    }

    /**
     * Gets the download local file path.
     * 从远程下载的文件存放的路径
     *
     * @param context the context
     * @param fileName where you save the file
     * @return the download local file path
     */
    public static String getDownloadLocalFilePath(Context context, String fileName) {
        return getDownloadLocalPath(context)+File.separator+fileName;
    }

    /**
     * Gets the download local path, creating it if missing.
     *
     * @param mContext the context
     * @return the download local path
     */
    public static String getDownloadLocalPath(Context mContext) {
    	// Only this path getter creates its directory. The temp and upload paths are returned
    	// without being created.
    	String totalPath = Environment.getExternalStorageDirectory().getPath();
    	String appName = getAppName(mContext);
    	// The result is <external storage>/eHomeMediaCenter/download.
    	totalPath += File.separator + appName + File.separator + "download";
    	File file = new File(totalPath);
    	if (!file.exists()) {
    	    file.mkdirs();
    	}

        return totalPath;
    }
    
    /**
     * Gets the appname.
     * 得到应用名称
     *
     * @param mContext the context
     * @return the appname
     */
    private static String getAppName(Context mContext) {
    	return "eHomeMediaCenter";
	}
    
    /**
     * Gets the tempstorage path.
     *
     * @param mContext the m context
     * @return the tempstorage path
     */
    public static String getTempStoragePath(Context mContext) {
    	String totalPath = Environment.getExternalStorageDirectory().getPath();
        String appName = getAppName(mContext);
        totalPath += File.separator + appName + File.separator + "temp";
        return totalPath;
    }
    
    public static String getUploadLocalFilePath(Context context,String fileName){
    	return getUploadLocalPath(context)+File.separator+fileName;
    }
    
    public static String getUploadLocalPath(Context mContext) {
    	String totalPath = Environment.getExternalStorageDirectory().getPath();
    	String appName = getAppName(mContext);
    	totalPath += File.separator + appName + File.separator + "upload";

        return totalPath;
    }

    public static void scanMediaFile(Context context, String filePath) {
        scanMediaFile(context, new File(filePath));
    }

    /**
     *
     * ACTION_MEDIA_SCANNER_SCAN_FILE 广播扫描媒体文件。
     *
     * To make the Android platform aware of this new file
     *
     * @param context
     * @param file
     */
    public static void scanMediaFile(Context context, File file) {
        // Asks the media scanner to index one file. sendBroadcast returns without waiting for the
        // scan.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
