package scanning;

/**
 * Groups barcode formats (ZXing's BarcodeFormat ordinal + 1) by how they are read. DecodeHandler
 * trusts a 2D read at once, but asks for several consistent reads of the linear kinds (2 and 8),
 * which misread more often. The original table was not kept; this one follows the ZXing families.
 */
public final class FormatKinds
{
	/** QR code, Data Matrix, Aztec, MaxiCode. */
	public static final int MATRIX = 1;
	/** EAN/UPC product codes. */
	public static final int PRODUCT = 2;
	/** PDF417. */
	public static final int STACKED = 4;
	/** Codabar, Code 39/93/128, ITF, RSS. */
	public static final int INDUSTRIAL = 8;
	
	public static int kindOf(int format)
	{
		switch (format)
		{
			case 1: // AZTEC
			case 6: // DATA_MATRIX
			case 10: // MAXICODE
			case 12: // QR_CODE
				return MATRIX;
			case 7: // EAN_8
			case 8: // EAN_13
			case 15: // UPC_A
			case 16: // UPC_E
			case 17: // UPC_EAN_EXTENSION
				return PRODUCT;
			case 11: // PDF_417
				return STACKED;
			case 2: // CODABAR
			case 3: // CODE_39
			case 4: // CODE_93
			case 5: // CODE_128
			case 9: // ITF
			case 13: // RSS_14
			case 14: // RSS_EXPANDED
				return INDUSTRIAL;
			default:
				return 0;
		}
	}
}
