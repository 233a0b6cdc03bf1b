/*
 * Builds 16 scaled copies of a 100-entry ramp that rises over 20 entries to 32767, then falls over
 * 80. setLevel picks one copy. applyRamp adds it to both channels or, when reverse is set, adds to
 * the left and subtracts from the right.
 */
package evnerel;

public final class RampTable
{
	private int[][] table = new int[16][100];
	private int level = 8;

	public RampTable() {
		for (int i = 0; i < 20; i++)
			setRampColumn(i, i * 32767 / 20);
		for (int i = 0; i < 80; i++)
			setRampColumn(i + 20, 32767 - i * 32767 / 80);
	}

	private void setRampColumn(int index, int value) {
		int i = 0;
		while (i < 16) {
			// Row i is scaled by (i+1)/16, so row 15 is full height.
			this.table[i][index] = (value * (i + 1) / 16);

			i++;
		}
	}

	public final void setLevel(int newLevel)
	{
		// 100 maps to row 15 and 50 to row 7.
		this.level = (newLevel * 15 / 100);
	}

	public final int applyRamp(int[] outL, int[] outR, int offset, int maxLen, boolean reverse)
	{
		int[] ramp = this.table[this.level];
		// With offset 950 and maxLen 1000, only 50 entries fit and 50 is returned.
		int copyLen = offset + 100 > maxLen ? maxLen - offset : 100;
		int i = 0;
		if (offset < 0) {
			i = 0 - offset;
			offset = 0;
		}
		if (reverse) {
			while (i < copyLen) {
				int val = ramp[(i++)];
				outL[offset] += val;
				outR[(offset++)] -= val;
			}
		}
		// After a reverse pass i already equals copyLen, so this loop adds nothing.
		while (i < copyLen) {
			int val = ramp[(i++)];
			outL[offset] += val;
			outR[(offset++)] += val;
		}

		return 100 - copyLen;
	}
}
