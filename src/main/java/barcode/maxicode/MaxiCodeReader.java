package barcode.maxicode;

import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
    return decode(image, null);
  }

  /**
   * Locates and decodes a MaxiCode in an image.
   */
  @Override
  public Result decode(BinaryBitmap image, final Map<DecodeHintType,?> hints) throws ChecksumException, FormatException, NotFoundException {
    // A bounding box of 30 by 33 modules is assumed, so a rotated or skewed code samples the wrong
    // modules.
    BitMatrix bits = sampleBitMatrix(image.getBlackMatrix());
    DecoderResult decoderResult = decoder.decode(bits, hints);
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  /**
   * Samples the 30x33 module grid from the bounding box of an unrotated, unskewed code.
   * Every odd row is shifted by half a module.
   */
  private static BitMatrix sampleBitMatrix(BitMatrix image) throws NotFoundException {
    int[] barBox= image.getEnclosingRectangle();
    // With no bounding box there is nothing to sample, so the read ends with the exception from
    // NotFoundException.getNotFoundInstance().
    if (barBox == null) {
        throw NotFoundException.getNotFoundInstance();
    }
    int minX = barBox[0];
    int minY = barBox[1];
    int width = barBox[2];
    int height = barBox[3];

 BitMatrix result = new BitMatrix(30, 33);
 for(int y=0; y<33; y++) {
    // Samples the vertical centre of each row; for a height of 66, row 0 reads pixel 1 and row 1
    // reads pixel 3.
    int yrounded = (y*height + height/2) / 33;
    for(int x = 0; x<30; x++) {
        // Odd rows add half a module width; for a width of 60, x=0 reads pixel 1 on even rows and
        // pixel 2 on odd rows, and the last column of an odd row stays on the box's last pixel.
        int xrounded = Math.min((x*width + width/2 + (y&0x01)*width/2) / 30, width - 1);
        if (image.get(xrounded+minX,yrounded+minY)) {
            result.set(x, y);
        }
    }
}

    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

}
