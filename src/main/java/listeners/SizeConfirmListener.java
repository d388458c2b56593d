/*
 * Applies the size held in dimScelta when the confirm button is pressed, saving it as the "dim"
 * preference and restarting the game; the dialog is dismissed either way.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.pelteria.app.plus2k48.MainActivity;

// okDim: a new size starts a new game on a board of that size
public class SizeConfirmListener implements View.OnClickListener {

	private final MainActivity activity;
	private final int[] dimScelta;
	private final AppCompatDialog dialog;

	public SizeConfirmListener(MainActivity activity, int[] dimScelta, AppCompatDialog dialog) {
		this.activity = activity;
		this.dimScelta = dimScelta;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// A 0 in dimScelta or the size already saved (default 4) keeps the current game; e.g.
		// picking 4 on a 4 by 4 board only closes the dialog.
		if (dimScelta[0] != 0 && dimScelta[0] != activity.prefs.getInt("dim", 4)) {
			System.out.println("new size " + dimScelta[0]);
			activity.prefs.edit().putInt("dim", dimScelta[0]).apply();
			activity.resetGame();
			activity.startNewGame();
		}
		dialog.dismiss();
	}
}
