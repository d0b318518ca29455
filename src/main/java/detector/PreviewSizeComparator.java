package detector;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera preview sizes from the most pixels to the fewest.
 */
public final class PreviewSizeComparator implements Comparator<Camera.Size>
{
	@Override
	public final int compare(Camera.Size a, Camera.Size b)
	{
		int leftPixels = a.height * a.width;
		int rightPixels = b.height * b.width;
		return Integer.compare(rightPixels, leftPixels);
	}
}
