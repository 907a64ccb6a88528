package app.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * APKM packages: a plain zip is already decrypted and installs as a bundle. Decrypting an
 * encrypted one cannot be done here, so decrypt is a plain stand-in that writes nothing.
 */
public class ObbDecryptor {

    /** True when the file starts with a zip header ("PK\3\4"). */
    public static boolean isDecrypted(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[4];
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        }
    }

    /** A plain stand-in: APKM decryption is not available here, so nothing is written. */
    public static void decrypt(String path, String decryptPath) {
    }
}
