/*
 * Starts a fresh game from a dialog button: logs which dialog by tipo, resets and restarts the
 * game on the activity, then dismisses the dialog.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.pelteria.app.plus2k48.MainActivity;

// startSi of the new game dialog (0) and ricominciaPerso of the lost game dialog (1)
public class NewGameClickListener implements View.OnClickListener {

	private final MainActivity activity;
	private final AppCompatDialog dialog;
	private final int tipo;

	public NewGameClickListener(MainActivity activity, AppCompatDialog dialog, int tipo) {
		this.activity = activity;
		this.dialog = dialog;
		this.tipo = tipo;
	}

	@Override
	public void onClick(View v) {
		System.out.println(tipo == 0 ? "new game from menu" : "new game after losing");
		// resetGame runs before startNewGame, the same order SizeConfirmListener and the tests
		// use.
		activity.resetGame();
		activity.startNewGame();
		dialog.dismiss();
	}
}
