package barcode.scanner;

/**
 * One slot of DecodeHandler's ring of recent reads; equal text and format count as the same read
 * when the reads are voted on.
 */
public final class RecentResult
{
	public String text;
	public int format;
	
	@Override
	public final boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof RecentResult))
		{
			return false;
		}
		RecentResult other = (RecentResult) o;
		return format == other.format && (text == null ? other.text == null : text.equals(other.text));
	}
	
	@Override
	public final int hashCode()
	{
		return 31 * (text == null ? 0 : text.hashCode()) + format;
	}
}
