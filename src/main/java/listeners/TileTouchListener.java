/*
 * Turns a touch on one cell into a whole-board move. ACTION_DOWN stores the start point;
 * ACTION_UP, while no animation runs, takes the larger axis of the drag as the direction once it
 * passes the touch slop. muovi then walks each row or column from the wall the tiles move toward
 * and animates every tile whose cell changes.
 */
package listeners;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelteria.app.plus2k48.MainActivity;

// Reads a swipe that starts on the tile in row y, column x, and moves the board that way as in 2048
public class TileTouchListener implements View.OnTouchListener {

	private final MainActivity activity;
	private final int y, x;
	private float downX, downY;

	public TileTouchListener(MainActivity activity, int y, int x) {
		this.activity = activity;
		this.y = y;
		this.x = x;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !activity.moving) {
			float dx = event.getX() - downX, dy = event.getY() - downY;
			if (Math.max(Math.abs(dx), Math.abs(dy)) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
				boolean orizzontale = Math.abs(dx) > Math.abs(dy);
				System.out.println("swipe dalla casella " + x + "," + y);
				muovi(orizzontale, orizzontale ? dx > 0 : dy > 0);
			}
		}
		// Consuming every event, ACTION_DOWN included, is what lets the same gesture's ACTION_UP
		// reach this listener.
		return true;
	}

	// Slides every line toward its far end when versoFine, else toward its start
	private void muovi(boolean orizzontale, boolean versoFine) {
		final int d = activity.gridSize;
		for (int linea = 0; linea < d; linea++) {
			// libera is the next free slot counted from the wall; ultimoLivello is the level of
			// the last tile placed that may still merge, reset to 0 after a merge so each tile
			// merges once.
			int libera = 0, ultimoLivello = 0;
			for (int i = 0; i < d; i++) {
				int p = versoFine ? d - 1 - i : i;
				int oldX = orizzontale ? p : linea, oldY = orizzontale ? linea : p;
				// A cell shows 2^level, so log2 recovers the level; an empty cell shows 1, giving
				// 0.
				int livello = (int) (Math.log(Integer.parseInt(activity.textViews[oldY][oldX].getText().toString())) / Math.log(2));
				if (livello == 0) {
					continue;
				}
				boolean removed = livello == ultimoLivello;
				// E.g. levels 1,1,1,2 from the wall: slot 0, merge into slot 0, slot 1, slot 2,
				// ending as 2,1,2.
				int q = removed ? libera - 1 : libera++;
				ultimoLivello = removed ? 0 : livello;
				int dest = versoFine ? d - 1 - q : q;
				if (dest != p) {
					// over the cells it slides across
					activity.textViews[oldY][oldX].bringToFront();
					// The value passed is the one the destination will show, doubled for a merge.
					activity.animateTile(oldX, oldY, orizzontale ? dest : linea, orizzontale ? linea : dest,
							1 << (removed ? livello + 1 : livello), removed, activity.textViews[oldY][oldX]);
				}
			}
		}
	}
}
