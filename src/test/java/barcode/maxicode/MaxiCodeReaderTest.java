/*
 * Builds a MaxiCode symbol in memory and checks that MaxiCodeReader reads it back, and that a
 * blank image gives NotFoundException. codewords fills the 144 codewords and adds Reed-Solomon
 * check codewords with ZXing's encoder. draw lays them out using the bit map read by reflection
 * from ZXing's BitMatrixParser. The resulting pixels go through a HybridBinarizer into the reader.
 */
package barcode.maxicode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;

public class MaxiCodeReaderTest {

  /** Mode 4 codewords for "HI" (code set A: A = 1), padded, with the primary and both secondary EC blocks. */
  private static int[] codewords() {
    int[] cw = new int[144];
    Arrays.fill(cw, 33);
    cw[0] = 4;
    cw[1] = 8;
    cw[2] = 9;
    ReedSolomonEncoder rs = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
    // The primary message is the first 10 codewords, and its 10 check codewords are written at
    // positions 10 to 19.
    int[] primary = Arrays.copyOf(cw, 20);
    rs.encode(primary, 10);
    System.arraycopy(primary, 10, cw, 10, 10);
    for (int parity = 0; parity < 2; parity++) {
      int[] block = new int[62];
      // The secondary data at positions 20 to 103 is split by parity into two interleaved blocks
      // of 42. Each block gets 20 check codewords, written back at even or odd positions from 104.
      for (int i = 0; i < 42; i++) block[i] = cw[20 + 2 * i + parity];
      rs.encode(block, 20);
      for (int i = 0; i < 20; i++) cw[104 + 2 * i + parity] = block[42 + i];
    }
    return cw;
  }

  /** Draws each module as 2x2 pixels, odd rows shifted by one pixel, on a white margin. */
  private static BinaryBitmap draw(int[] cw) throws Exception {
    Class<?> parser = Class.forName("com.google.zxing.maxicode.decoder.BitMatrixParser");
    Field f = parser.getDeclaredField("BITNR");
    f.setAccessible(true);
    int[][] bitnr = (int[][]) f.get(null);
    int w = 70, h = 76;
    int[] pixels = new int[w * h];
    Arrays.fill(pixels, 0xFFFFFFFF);
    for (int y = 0; y < 33; y++) {
      for (int x = 0; x < 30; x++) {
        int bit = bitnr[y][x];
        // Each bit index selects codeword bit/6 and, within it, bit 5 - bit%6, most significant
        // first. Negative entries carry no data bit, and of those only the first and last columns
        // are drawn black.
        boolean black = bit < 0 ? (x == 0 || x == 29) : (cw[bit / 6] & (1 << (5 - bit % 6))) != 0;
        if (!black) continue;
        for (int dy = 0; dy < 2; dy++) {
          for (int dx = 0; dx < 2; dx++) {
            // The 30 by 33 grid needs at most 5 + 60 + 1 = 66 pixels across, within 70, and 5 + 66
            // = 71 down, within 76.
            pixels[(5 + 2 * y + dy) * w + 5 + 2 * x + (y & 1) + dx] = 0xFF000000;
          }
        }
      }
    }
    return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
  }

  @Test
  public void decodesAMaxiCodeDrawnIntoAnImage() throws Exception {
    assertEquals("HI", new MaxiCodeReader().decode(draw(codewords())).getText());
  }

  @Test
  public void anEmptyImageHasNoCode() {
    int[] white = new int[40 * 40];
    Arrays.fill(white, 0xFFFFFFFF);
    BinaryBitmap blank = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(40, 40, white)));
    assertThrows(NotFoundException.class, () -> new MaxiCodeReader().decode(blank));
  }
}
