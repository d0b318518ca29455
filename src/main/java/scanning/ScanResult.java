package scanning;

/**
 * A decoded barcode as the decoder thread hands it to DecodeHandler, which may replace the text and
 * format with the most frequent of the recent reads.
 */
public final class ScanResult
{
	public String text;
	/** ZXing's BarcodeFormat ordinal + 1 (1 AZTEC ... 17 UPC_EAN_EXTENSION), 0 when unknown. */
	public int format;
	public BarcodePoint[] points;
}
