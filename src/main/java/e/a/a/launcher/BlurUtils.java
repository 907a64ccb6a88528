package e.a.a.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 通过RenderScript实现图片的高斯模糊
 */

public class BlurUtils {

    /**
     * Blurs in place: the input bitmap is overwritten and returned. ScriptIntrinsicBlur allows
     * radius values from just above 0 up to 25.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        //1.创建RenderScript对象
        RenderScript rs = RenderScript.create(context);
        //2.创建Allocation对象，用来管理图片数据
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        //3.创建需要的ScriptIntrinsicBlur对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, input.getElement());
        //4.设置输入数据
        blurScript.setInput(input);
        //5.设置模糊半径
        blurScript.setRadius(radius);
        //6.执行迭代计算
        // The result goes to a second allocation, as the blur reads neighbour pixels of the input.
        Allocation output = Allocation.createTyped(rs, input.getType());
        blurScript.forEach(output);
        //7.得到输出数据
        output.copyTo(bitmap);
        //8.释放RenderScript对象
        rs.destroy();

        return bitmap;
    }
}
