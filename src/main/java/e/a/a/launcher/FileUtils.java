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


        // An existing destination is deleted first. If the delete fails, the copy is abandoned.
        if (destFile.exists()) {
            if (!destFile.delete()) {
                return false;
            }
        }

        try {
            // mkdirs' result is ignored. A missing parent shows up as a createNewFile failure.
            destFile.getParentFile().mkdirs();
            if (!destFile.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        FileChannel srcChannel;
        FileChannel destChannel;

        try {
            srcChannel = new FileInputStream(src).getChannel();
            destChannel = new FileOutputStream(destFile).getChannel();
            // A single transferTo call may copy fewer than size() bytes. The count it returns is
            // not checked.
            srcChannel.transferTo(0, srcChannel.size(), destChannel);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Channels are closed only on success. If the copy throws, they stay open.
        try {

            if (srcChannel.isOpen()) {
                srcChannel.close();
            }

            if (destChannel.isOpen()) {
                destChannel.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    public static boolean deleteRecursively(File dirFile) {

        if (!dirFile.exists()) {
            return false;
        }

        if (dirFile.isDirectory()) {

            // Stops at the first entry that cannot be deleted, leaving the rest in place.
            // listFiles returns null on an I/O error.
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
