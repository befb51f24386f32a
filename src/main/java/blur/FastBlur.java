package blur;

import android.graphics.Bitmap;

/**
 * A plain Java box blur, for where RenderScript can't run: each channel is averaged over a
 * (2 * radius + 1) wide window, first along the rows, then along the columns.
 */
public class FastBlur {

    /**
     * Blurs bitmap, in place when canReuseInBitmap and it is mutable, else in a copy. A radius
     * under 1 returns the bitmap unchanged.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return bitmap;
        }
        Bitmap out = canReuseInBitmap && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] rows = new int[w * h];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, rows, y * w, 1, w, radius);
        }
        for (int x = 0; x < w; x++) {
            blurLine(rows, pixels, x, w, h, radius);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages the line of length n that starts at start and steps by step in src into dst.
     */
    private static void blurLine(int[] src, int[] dst, int start, int step, int n, int radius) {
        for (int i = 0; i < n; i++) {
            int from = Math.max(0, i - radius);
            int to = Math.min(n - 1, i + radius);
            int a = 0, r = 0, g = 0, b = 0;
            for (int j = from; j <= to; j++) {
                int c = src[start + j * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            int count = to - from + 1;
            dst[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
        }
    }
}
