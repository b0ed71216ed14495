/*
 * Filters directories by bare name, ignoring case, against a fixed list; null is rejected and,
 * until initFilter runs, every other file is accepted.
 */
package com.dortenia.mediacenter.core.util;

import java.io.File;

public class DirectoryFilter {

    private static String[] filterDirs = null;

    public static boolean accept(File file) {
        if (file == null) {
            return false;
        }
        if (filterDirs == null) {
            return true;
        }
        String fileName = file.getName();
        for (String filterDir : filterDirs) {
            // Only the last path element is compared, so any folder named lost.dir is rejected.
            if (filterDir.equalsIgnoreCase(fileName)) {
                return false;
            }
        }
        return true;
    }

    public static void initFilter() {
        String[] fds = { "LOST.DIR", "RECYCLE", "DUMMY.DIR" };
        filterDirs = fds;
    }

}
