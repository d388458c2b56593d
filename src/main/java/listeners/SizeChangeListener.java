/*
 * Records the size picked in the size dialog's radio group into the shared one-element array
 * dimScelta, which SizeConfirmListener reads on okDim.
 */
package listeners;

import android.widget.RadioGroup;

import com.pelteria.app.plus2k48.R;

public class SizeChangeListener implements RadioGroup.OnCheckedChangeListener {

	private final int[] dimScelta;

	public SizeChangeListener(int[] dimScelta) {
		this.dimScelta = dimScelta;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id leaves the stored value as it was.
		if (checkedId == R.id.dim2) {
			dimScelta[0] = 2;
		} else if (checkedId == R.id.dim3) {
			dimScelta[0] = 3;
		} else if (checkedId == R.id.dim4) {
			dimScelta[0] = 4;
		} else if (checkedId == R.id.dim5) {
			dimScelta[0] = 5;
		}
	}
}
