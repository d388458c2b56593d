/*
 * Robolectric tests drive a set-up MainActivity through touch events, menu items and dialog
 * buttons, then check cell text, tile counts and SharedPreferences. Boards are written straight
 * into the cell TextViews with styleTile and read back as text, a cell showing 2^level and an
 * empty one 1. A swipe is a real down and up on one cell followed by 300 ms of main looper time,
 * which the tests expect to cover the slides, the merge bookkeeping and the spawned tile. JUnit
 * builds a new instance per test, so each test gets its own activity.
 */
package com.pelteria.app.plus2k48;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import listeners.BannerAdListener;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views and prefs are
	 * ready.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	private final MainActivity activity = controller.get();

	// Levels by row, top first; the cells of the board that are not given are empty
	private void board(int[][] levels) {
		for (int y = 0; y < activity.gridSize; y++) {
			for (int x = 0; x < activity.gridSize; x++) {
				// levels is indexed [row][column], so {{1, 2}} puts 2 at column 0 and 4 at column
				// 1 of the top row.
				activity.styleTile(activity.textViews[y][x], y < levels.length && x < levels[y].length ? levels[y][x] : 0);
			}
		}
	}

	/**
	 * Takes column then row, the reverse of the textViews[y][x] indexing.
	 */
	private String cell(int x, int y) {
		return activity.textViews[y][x].getText().toString();
	}

	private int tiles() {
		// Non-empty cells, from contaVuoti's count of empty ones.
		return activity.gridSize * activity.gridSize - activity.contaVuoti();
	}

	// Two tiles of 2, 4 or 8, the rest empty
	private void assertNewBoard() {
		assertEquals(2, tiles());
		for (int y = 0; y < activity.gridSize; y++) {
			for (int x = 0; x < activity.gridSize; x++) {
				// Empty cells pass too, since they show 1.
				assertTrue(cell(x, y).matches("[1248]"));
			}
		}
	}

	private void swipe(float dx, float dy) {
		// Always starts on cell (1,1); only the drag decides the direction.
		TextView tile = activity.textViews[1][1];
		long t = SystemClock.uptimeMillis();
		// Down at (20,20) in the cell's own coordinates, up at the given offset 100 ms later.
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20 + dx, 20 + dy, 0));
		// Runs queued work and animations for 300 ms of fake time before anything is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private Dialog menu(int id) {
		// The latest dialog is the one this menu item just opened.
		shadowOf(activity).clickMenuItem(id);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void startShowsScoreRecordBoardWithTwoTilesAndBanner() {
		assertEquals("plus2k48", activity.getSupportActionBar().getTitle().toString());
		assertEquals("0", activity.punteggio.getText().toString());
		assertEquals("0", activity.record.getText().toString());
		assertEquals(4, activity.gridSize);
		// Twice the 16 cells of a 4 by 4 board; the 3 by 3 test expects 18.
		assertEquals(32, activity.layoutGioco.getChildCount());
		assertNewBoard();
		assertTrue(((AdView) activity.findViewById(R.id.adView)).getAdListener() instanceof BannerAdListener);
	}

	// Column and row of the i-th cell from the wall of line r, for a swipe left, right, up and down
	private static int[] at(int direction, int r, int i) {
		// Even directions (left, up) count from index 0 and odd ones (right, down) from 3, so i =
		// 0 is always the cell against the wall the tiles move toward.
		int p = direction % 2 == 0 ? i : 3 - i;
		// Left and right fix row r, up and down fix column r; e.g. at(1, 0, 0) is {3, 0}, the
		// right end of the top row.
		return direction < 2 ? new int[] {p, r} : new int[] {r, p};
	}

	@Test
	public void swipeSlidesAndMergesEachTileOnceInAllFourDirectionsThenSpawnsOneTile() {
		// Each swipe has a small off-axis part that must lose to its main axis.
		float[][] swipes = {{-200, 10}, {200, -10}, {10, -200}, {-10, 200}};
		// Lines as levels listed from the wall; moved holds what each becomes: {1,1,1,2} gives
		// 2,1,2 and {1,1,2,2} gives 2,3.
		int[][] lines = {{1, 1, 1, 2}, {1, 1, 2, 2}};
		int[][] moved = {{2, 1, 2}, {2, 3}};
		for (int direction = 0; direction < 4; direction++) {
			int[][] levels = new int[4][4];
			for (int r = 0; r < 2; r++) {
				for (int i = 0; i < 4; i++) {
					levels[at(direction, r, i)[1]][at(direction, r, i)[0]] = lines[r][i];
				}
			}
			board(levels);
			swipe(swipes[direction][0], swipes[direction][1]);
			for (int r = 0; r < 2; r++) {
				for (int i = 0; i < moved[r].length; i++) {
					assertEquals(String.valueOf(1 << moved[r][i]), cell(at(direction, r, i)[0], at(direction, r, i)[1]));
				}
			}
			// The eight tiles become 3 + 2 = 5, plus exactly one spawned tile.
			assertEquals(6, tiles());
			assertFalse(activity.moving);
		}
	}

	@Test
	public void swipeThatMovesNothingHardlyMovesOrComesWhileMovingChangesNothing() {
		// Both tiles already sit against the left wall, so a left swipe moves nothing.
		board(new int[][] {{1, 2, 0, 0}});
		swipe(-200, 0);
		// With no tile moved no animation runs, so moving stays false and nothing spawns, as the
		// final count of 2 confirms.
		assertFalse(activity.moving);
		// A drag of 3 by 2 px is expected to stay within the touch slop and be ignored.
		swipe(3, 2);
		// While moving is true ACTION_UP is skipped, so this right swipe changes nothing.
		activity.moving = true;
		swipe(200, 0);
		assertEquals("2", cell(0, 0));
		assertEquals("4", cell(1, 0));
		assertEquals(2, tiles());
	}

	@Test
	public void mergeAddsToScoreAndRecordAndKeepsHighestLevel() {
		// Two level-5 tiles (32) merge to level 6: the score gains 2^6 = 64, the record follows it
		// and highest4 becomes 6.
		board(new int[][] {{5, 5, 0, 0}});
		swipe(-200, 0);
		assertEquals(64, activity.prefs.getInt("punteggio", 0));
		assertEquals("64", activity.punteggio.getText().toString());
		assertEquals(64, activity.prefs.getInt("record4", 0));
		assertEquals("64", activity.record.getText().toString());
		assertEquals(6, activity.prefs.getInt("highest4", 0));

		// A record above the score must not be lowered by the next merge.
		activity.prefs.edit().putInt("record4", 1000).apply();
		board(new int[][] {{1, 1, 0, 0}});
		swipe(-200, 0);
		// Merging two 2s adds 4, giving 68; highest4 stays 6 as level 2 is lower.
		assertEquals(68, activity.prefs.getInt("punteggio", 0));
		assertEquals(1000, activity.prefs.getInt("record4", 0));
		assertEquals(6, activity.prefs.getInt("highest4", 0));
	}

	@Test
	public void firstWinOfAGameCountsOnce() {
		for (int i = 0; i < 2; i++) {
			board(new int[][] {{10, 10, 0, 0}});
			swipe(-200, 0);
			assertEquals("2048", cell(0, 0));
			// Two 1024s make 2048 on both passes, yet the win is counted once.
			assertEquals(1, activity.prefs.getInt("vittoria4", 0));
		}
	}

	@Test
	public void fullBoardWithNoMoveOpensLostDialogWhoseButtonStartsNewGame() {
		int[][] levels = new int[4][4];
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				// (x + 2y) % 4 + 4 gives rows 4,5,6,7 and 6,7,4,5 alternately, so no two
				// neighbours match across or down.
				levels[y][x] = (x + 2 * y) % 4 + 4;
			}
		}
		// One empty cell is left for spawnTile to fill, after which no move remains.
		levels[3][3] = 0;
		board(levels);
		activity.spawnTile();
		Dialog perso = ShadowDialog.getLatestDialog();
		assertTrue(perso.isShowing());
		perso.findViewById(R.id.ricominciaPerso).performClick();
		assertFalse(perso.isShowing());
		assertNewBoard();
		// The game from setup plus the one just started.
		assertEquals(2, activity.prefs.getInt("played4", 0));
	}

	@Test
	public void newGameStartsOverOnYesAndGoesOnOnNo() {
		// Levels 3 and 4 show as 8 and 16.
		board(new int[][] {{3, 4, 0, 0}});
		activity.prefs.edit().putInt("punteggio", 40).apply();
		Dialog dialog = menu(R.id.newGame);
		dialog.findViewById(R.id.startNo).performClick();
		assertFalse(dialog.isShowing());
		// No leaves the board as it was.
		assertEquals("16", cell(1, 0));
		assertEquals(2, tiles());

		menu(R.id.newGame).findViewById(R.id.startSi).performClick();
		assertEquals("0", activity.punteggio.getText().toString());
		assertNewBoard();
		// The game from setup plus the one started by yes.
		assertEquals(2, activity.prefs.getInt("played4", 0));
	}

	@Test
	public void sizeChosenAndConfirmedStartsNewGameOnThatBoard() {
		Dialog dialog = menu(R.id.size);
		// The dialog opens with the current size checked.
		assertTrue(((RadioButton) dialog.findViewById(R.id.dim4)).isChecked());
		dialog.findViewById(R.id.dim3).performClick();
		dialog.findViewById(R.id.okDim).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(3, activity.prefs.getInt("dim", 4));
		assertEquals(3, activity.gridSize);
		// Two views per cell of the new 3 by 3 board.
		assertEquals(18, activity.layoutGioco.getChildCount());
		assertNewBoard();
		// Only the new game counts for size 3.
		assertEquals(1, activity.prefs.getInt("played3", 0));
	}

	@Test
	public void sizeCancelledOrConfirmedWithNoNewChoiceLeavesTheGame() {
		board(new int[][] {{3, 4, 0, 0}});
		Dialog dialog = menu(R.id.size);
		dialog.findViewById(R.id.dim2).performClick();
		// dim2 is picked and then cancelled, so it must not apply.
		dialog.findViewById(R.id.cancelDim).performClick();
		assertFalse(dialog.isShowing());
		dialog = menu(R.id.size);
		// Confirming with no new pick keeps dim at 4 and the board as set above.
		dialog.findViewById(R.id.okDim).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(4, activity.prefs.getInt("dim", 4));
		assertEquals("16", cell(1, 0));
		assertEquals(2, tiles());
	}

	@Test
	public void statisticsShowEachSize() {
		activity.prefs.edit().putInt("played2", 3).putInt("vittoria4", 2).putInt("record5", 100).putInt("highest3", 4).apply();
		Dialog dialog = menu(R.id.statistiche);
		assertEquals("3", ((TextView) dialog.findViewById(R.id.playedx2)).getText().toString());
		// The game started by setup counts as one played on size 4.
		assertEquals("1", ((TextView) dialog.findViewById(R.id.playedx4)).getText().toString());
		assertEquals("2", ((TextView) dialog.findViewById(R.id.wonx4)).getText().toString());
		assertEquals("100", ((TextView) dialog.findViewById(R.id.recordx5)).getText().toString());
		// highest3 holds level 4, shown as 16.
		assertEquals("16", ((TextView) dialog.findViewById(R.id.highx3)).getText().toString());
	}

	@Test
	public void helpAndCreditsShowTheirTextAndCloseWithOk() {
		AlertDialog help = (AlertDialog) menu(R.id.help);
		assertEquals(activity.getString(R.string.helpText), ((TextView) help.findViewById(android.R.id.message)).getText().toString());
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's handling passes through the main looper queue, so the looper is idled
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(help.isShowing());

		AlertDialog credits = (AlertDialog) menu(R.id.credits);
		TextView text = (TextView) ((ViewGroup) credits.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
		// The credits text must carry two URLSpan spans.
		assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
		credits.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(credits.isShowing());
	}

	@Test
	public void privacyAndCookieOpenTheirPolicies() {
		shadowOf(activity).clickMenuItem(R.id.Privacy);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Each menu item fires an ACTION_VIEW intent for its own policy page.
		assertEquals("https://www.iubenda.com/privacy-policy/00000000", intent.getDataString());
		shadowOf(activity).clickMenuItem(R.id.Coockie);
		assertEquals("https://www.iubenda.com/privacy-policy/00000000/cookie-policy", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backKeyClosesTheApp() {
		// A back key down alone must finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void boardScoreAndSizeComeBackAfterStop() {
		activity.prefs.edit().putInt("dim", 3).apply();
		activity.resetGame();
		// Size 3 is saved before the game starts, so the board is 3 by 3.
		activity.startNewGame();
		board(new int[][] {{1, 0, 0}, {0, 0, 5}, {0, 11, 0}});
		activity.prefs.edit().putInt("punteggio", 12).apply();
		// Pausing and stopping must keep board, score and size for a fresh activity to load.
		controller.pause().stop();

		MainActivity riaperta = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, riaperta.gridSize);
		assertEquals("12", riaperta.punteggio.getText().toString());
		// Levels 1, 5 and 11 come back as 2, 32 and 2048.
		assertEquals("2", riaperta.textViews[0][0].getText().toString());
		assertEquals("32", riaperta.textViews[1][2].getText().toString());
		assertEquals("2048", riaperta.textViews[2][1].getText().toString());
		// Only the three given tiles return; none spawns on restore.
		assertEquals(3, 9 - riaperta.contaVuoti());
	}
}
