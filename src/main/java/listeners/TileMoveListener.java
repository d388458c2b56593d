/*
 * Finishes one tile's slide and books its effects. The constructor counts the tile into
 * activity.tilesMoving. Each end paints level k on the destination cell, snaps the moving view
 * back to its own cell as empty, and updates the per-size highest level and, for a merge, the
 * score, record and win count in prefs. Only the last animation to end clears moving and spawns a
 * tile, so one swipe spawns one tile however many slid.
 */
package listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.pelteria.app.plus2k48.MainActivity;

// The end of one tile's slide: the cell it lands on shows level k, the view goes back to its own cell, empty
public class TileMoveListener extends AnimatorListenerAdapter {

	private final MainActivity activity;
	private final View tile;
	private final int oldX, oldY, destY, destX, k;
	private final boolean removed;

	public TileMoveListener(MainActivity activity, View tile, int oldX, int oldY, boolean removed, int destY, int destX, int k) {
		this.activity = activity;
		this.tile = tile;
		this.oldX = oldX;
		this.oldY = oldY;
		this.removed = removed;
		this.destY = destY;
		this.destX = destX;
		this.k = k;
		activity.tilesMoving++;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.styleTile(activity.textViews[destY][destX], k);
		// A cell's position is (cell index + tileGap) * tileSize, truncated to int.
		tile.setX((int) ((oldX + activity.tileGap) * activity.tileSize));
		tile.setY((int) ((oldY + activity.tileGap) * activity.tileSize));
		activity.styleTile((TextView) tile, 0);

		SharedPreferences prefs = activity.prefs;
		int d = activity.gridSize;
		if (k > prefs.getInt("highest" + d, 0)) {
			prefs.edit().putInt("highest" + d, k).apply();
		}
		if (removed) {
			// A merge into level k adds 2^k; e.g. two 32s merging to k = 6 add 64.
			int punteggio = prefs.getInt("punteggio", 0) + (1 << k);
			prefs.edit().putInt("punteggio", punteggio).apply();
			activity.punteggio.setText(String.valueOf(punteggio));
			if (punteggio > prefs.getInt("record" + d, 0)) {
				prefs.edit().putInt("record" + d, punteggio).apply();
				activity.record.setText(String.valueOf(punteggio));
			}
			// The giavinto flag keeps a later 2048 merge (k = 11) from counting again.
			if (k == 11 && !prefs.getBoolean("giavinto", false)) {
				System.out.println("vittoria");
				prefs.edit().putInt("vittoria" + d, prefs.getInt("vittoria" + d, 0) + 1).putBoolean("giavinto", true).apply();
			}
		}

		if (--activity.tilesMoving == 0) {
			activity.moving = false;
			activity.spawnTile();
		}
	}
}
