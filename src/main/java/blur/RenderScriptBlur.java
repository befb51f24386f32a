/*
 * Copies the bitmap into an Allocation, runs the blur into a second Allocation of the same type,
 * and copies the result back.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap in place with RenderScript's ScriptIntrinsicBlur. Throws RSRuntimeException where
 * RenderScript can't run.
 */
public class RenderScriptBlur {

    /**
     * radius is clamped to ScriptIntrinsicBlur's 1 to 25.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = RenderScript.create(context);
        // The finally block releases the RenderScript context even when an allocation or the blur
        // throws.
        try {
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            // U8_4 is four bytes per pixel, the layout of an ARGB_8888 bitmap.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            rs.destroy();
        }
    }
}
