package barcode.maxicode;

import d8.c_2;

import java.util.Map;

import q7.d_2;
import q7.e_2;
import q7.h_2;
import q7.l_2;
import q7.n_2;
import q7.p;
import q7.q_2;
import q7.r_2;

import v7.b_2;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements n_2 {

  private static final r_2[] NO_POINTS = new r_2[0];

  private final c_2 decoder = new c_2();

  /**
   * Locates and decodes a MaxiCode in an image.
   */
  @Override
  public p a(q7.c_2 image, final Map<e_2,?> hints) throws d_2, h_2, l_2 {
    // A bounding box of 30 by 33 modules is assumed, so a rotated or skewed code samples the wrong
    // modules.
    b_2 bits = sampleBitMatrix(image.a());
    v7.e_2 decoderResult = decoder.b(bits, hints);
    p result = new p(decoderResult.h(), decoderResult.e(), NO_POINTS, q7.a_2.MAXICODE);
    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.h(q_2.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  /**
   * Samples the 30x33 module grid from the bounding box of an unrotated, unskewed code.
   * Every odd row is shifted by half a module.
   */
  private static b_2 sampleBitMatrix(b_2 image) throws l_2 {
    int[] barBox= image.i();
    // With no bounding box there is nothing to sample, so the read ends with the exception from
    // l_2.a().
    if (barBox == null) {
        throw l_2.a();
    }
    int minX = barBox[0];
    int minY = barBox[1];
    int width = barBox[2];
    int height = barBox[3];

 b_2 result = new b_2(30, 33);
 for(int y=0; y<33; y++) {
    // Samples the vertical centre of each row; for a height of 66, row 0 reads pixel 1 and row 1
    // reads pixel 3.
    int yrounded = (y*height + height/2) / 33;
    for(int x = 0; x<30; x++) {
        // Odd rows add half a module width; for a width of 60, x=0 reads pixel 1 on even rows and
        // pixel 2 on odd rows.
        int xrounded = (x*width + width/2 + (y&0x01)*width/2) / 30;
        if (image.f(xrounded+minX,yrounded+minY)) {
            result.q(x, y);
        }
    }
}

    return result;
  }

}
