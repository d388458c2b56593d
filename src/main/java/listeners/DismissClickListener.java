package listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

// Closes the new game (0) and size (1) dialogs, leaving the game as it is
public class DismissClickListener implements View.OnClickListener {

	private final AppCompatDialog dialog;
	private final int tipo;

	public DismissClickListener(AppCompatDialog dialog, int tipo) {
		this.dialog = dialog;
		this.tipo = tipo;
	}

	@Override
	public void onClick(View v) {
		// Only closes the dialog: the board, score and size stay as they were, whatever tipo is.
		System.out.println(tipo == 0 ? "no new game" : "size unchanged");
		dialog.dismiss();
	}
}
