package scanning;

/**
 * A point of interest of a decoded barcode (finder pattern, end of a line), in the coordinates of the
 * cropped frame the decoder worked on.
 */
public final class BarcodePoint
{
	public float x;
	public float y;
	
	public BarcodePoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
