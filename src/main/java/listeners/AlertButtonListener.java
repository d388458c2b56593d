/*
 * Logs which alert's button was pressed, 0 for credits and any other tipo for help, then dismisses
 * that alert.
 */
package listeners;

import android.content.DialogInterface;

// Ok of the credits (0) and help (1) dialogs
public class AlertButtonListener implements DialogInterface.OnClickListener {

	private final int tipo;

	public AlertButtonListener(int tipo) {
		this.tipo = tipo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		System.out.println(tipo == 0 ? "ok credits" : "ok help");
		dialog.dismiss();
	}
}
