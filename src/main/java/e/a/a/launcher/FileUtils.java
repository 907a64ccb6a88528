/*
 * Copies files and deletes directory trees on local storage. The copy first clears and recreates
 * the destination and then streams bytes channel to channel. Failures come back as false instead
 * of exceptions. The delete walks the tree depth-first and stops at the first entry it cannot
 * remove.
 */
package e.a.a.launcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 文件工具
 */

public class FileUtils {

    /**
     * 拷贝文件
     * @param src 源文件路径
     * @param dest 目标文件路径
     * @return 是否拷贝成功
     */
    public static boolean copyFile(String src, String dest) {

        File srcFile = new File(src);
        File destFile = new File(dest);

        if (!srcFile.exists()) {
            return false;
        }


        // An existing destination is removed first, so the copy replaces it completely. If that
        // delete fails, nothing is written.
        if (destFile.exists()) {
            if (!destFile.delete()) {
                return false;
            }
        }

        try {
            destFile.getParentFile().mkdirs();
            if (!destFile.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileChannel srcChannel = null;
        FileChannel destChannel = null;
        boolean copied = false;

        try {
            srcChannel = new FileInputStream(src).getChannel();
            destChannel = new FileOutputStream(destFile).getChannel();
            // A single transferTo call may copy fewer than size() bytes, so it goes on from where
            // the last one stopped until every byte is copied or a call copies nothing.
            long size = srcChannel.size();
            long position = 0;
            // Count starts at 1 only so that the loop runs at least once. A transfer that returns
            // 0 then ends the loop early.
            long count = 1;
            while (position < size && count > 0) {
                count = srcChannel.transferTo(position, size - position, destChannel);
                position += count;
            }
            // For example, a 10-byte file copied as 6 and then 4 bytes ends with position 10 and
            // returns true. A stall at 6 returns false.
            copied = position == size;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Channels are closed whether or not the copy threw.
        try {

            if (srcChannel != null && srcChannel.isOpen()) {
                srcChannel.close();
            }

            if (destChannel != null && destChannel.isOpen()) {
                destChannel.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return copied;
    }

    /**
     * Returns false for a missing path. On the first child that cannot be deleted it stops and
     * returns false, and entries already removed stay gone.
     */
    public static boolean deleteRecursively(File dirFile) {

        if (!dirFile.exists()) {
            return false;
        }

        if (dirFile.isDirectory()) {

            for (File file : dirFile.listFiles()) {
                if (file.isDirectory()) {
                    if (!deleteRecursively(file)) {
                        return false;
                    }
                } else {
                    if (!file.delete()) {
                        return false;
                    }
                }
            }
        }

        return dirFile.delete();
    }

}
