package base.common.ui.helper;

import android.graphics.Bitmap;

/**
 * Stand-in for the UI SDK's blur: a box blur of the given radius, run across the rows and then
 * across the columns, into a new bitmap.
 */
public class BlurHelper {

    public static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs the rows and writes them transposed, so two passes blur both ways.
        int[] blurred = blurRows(blurRows(pixels, width, height, radius), height, width, radius);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(blurred, 0, width, 0, 0, width, height);
        return result;
    }

    private static int[] blurRows(int[] in, int width, int height, int radius) {
        int[] out = new int[in.length];
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int shift = 0; shift < 32; shift += 8) {
                int sum = 0;
                for (int i = -radius; i <= radius; i++) {
                    sum += channel(in[row + Math.max(0, Math.min(i, width - 1))], shift);
                }
                for (int x = 0; x < width; x++) {
                    out[x * height + y] |= (sum / size) << shift;
                    sum += channel(in[row + Math.min(x + radius + 1, width - 1)], shift)
                            - channel(in[row + Math.max(x - radius, 0)], shift);
                }
            }
        }
        return out;
    }

    private static int channel(int pixel, int shift) {
        return (pixel >>> shift) & 0xff;
    }
}
