package e.a.a.account.widget;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapBase64Encoder {
    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // JPEG quality 40 gives a small payload and loses the alpha channel; Base64.DEFAULT adds
        // line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }
}
