/*
 * Wraps a fixed string so that toString returns it unchanged.
 */
package evnerel;

final class LabelHolder
{
	private String text;

	public LabelHolder(String text)
	{
		this.text = text;
	}

	@Override
	public final String toString()
	{
		return this.text;
	}
}
