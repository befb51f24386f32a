package util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file or folder at path with everything under it. Returns whether it is gone.
     */
    public static boolean deleteDir(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        return file.delete() || !file.exists();
    }
}
