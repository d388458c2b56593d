/*
 * Runs a sliding-tile merge game on a square board of 2 to 5 cells per side. Each cell is a
 * coloured TextView showing 2 to the power of its level, or "1" when empty. startNewGame builds
 * the board views from the saved size, spawnTile fills a random empty cell and checks for a lost
 * game, and animateTile hands moved tiles to a listener. onCreate marks a first run, onResume then
 * builds the board and restores saved levels from preferences, and onStop writes every cell's
 * level back. Menu items open dialogs for size, statistics, help, credits and restart, reading
 * per-size counters from the same preferences.
 */
package com.pelteria.app.plus2k48;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import listeners.AlertButtonListener;
import listeners.BannerAdListener;
import listeners.DismissClickListener;
import listeners.NewGameClickListener;
import listeners.SizeChangeListener;
import listeners.SizeConfirmListener;
import listeners.TileMoveListener;
import listeners.TileTouchListener;

public class MainActivity extends AppCompatActivity {

	public TextView punteggio, record;
	public RelativeLayout layoutGioco;
	/**
	 * Step in pixels between neighbouring cells, derived from boardPixelSize and gridSize in
	 * startNewGame; tile text sizes scale with it.
	 */
	public int tileSize;
	/**
	 * Fraction of one step left as gap. At 0.10 each tile is 90% of its step and the grid is
	 * offset by a tenth of a step, in both startNewGame and animateTile.
	 */
	public double tileGap;
	public int cellPadding;
	public int cellSpacing;
	public float scaleX;
	public float scaleY;
	/**
	 * Side of the square board in pixels, set in onCreate to 90% of the display width, e.g. 1080
	 * gives 972.
	 */
	public int boardPixelSize;
    /**
     * Set by spawnTile only when the board is full and no equal neighbours lie along rows or
     * columns respectively; when both are true the lost-game dialog opens. startNewGame clears
     * both.
     */
    public boolean noHorizontalMoves, noVerticalMoves;

	public boolean moving = false;
	public int tilesMoving;
    public SharedPreferences prefs;

    /**
     * Cells per side, read from the "dim" preference when startNewGame runs; every loop over
     * textViews and backViews relies on it matching the arrays' size.
     */
    public int gridSize;

	/**
	 * Background colour per level: index 0 is the empty cell and index n is the tile 2^n.
	 */
	public static final int[] COLORS = new int[] {
			R.color.colorEmpty, R.color.c2, R.color.c4, R.color.c8, R.color.c16, R.color.c32, R.color.c64,
			R.color.c128, R.color.c256, R.color.c512, R.color.c1024, R.color.c2048, R.color.c4096
	};

	/**
	 * Pixels per dp of the system display, used to turn pixel sizes based on tileSize into sp text
	 * sizes.
	 */
	public final float density = Resources.getSystem().getDisplayMetrics().density;

	// Indexed as [row][column]
	public TextView textViews[][];
	/**
	 * Fixed cell backgrounds drawn under textViews, indexed the same way.
	 */
	public View backViews[][];


	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.size:

				// Size picker; back presses and outside touches are disabled, so it closes only
				// through its two buttons.
				final AppCompatDialog alertSetSize = new AppCompatDialog(MainActivity.this, R.style.DialogTheme);

				alertSetSize.setCancelable(false);
				alertSetSize.setCanceledOnTouchOutside(false);

				alertSetSize.setContentView(R.layout.dialog_dim);

				// One-element holder shared by SizeChangeListener and SizeConfirmListener, so the
				// size picked in the radio group is the one the confirm button reads.
				final int dimScelta[] = new int[1];

				RadioGroup radioDimGroup = alertSetSize.findViewById(R.id.radioDimGroup);
				RadioButton dim2 = alertSetSize.findViewById(R.id.dim2);
				RadioButton dim3 = alertSetSize.findViewById(R.id.dim3);
				RadioButton dim4 = alertSetSize.findViewById(R.id.dim4);
				RadioButton dim5 = alertSetSize.findViewById(R.id.dim5);

				// Pre-checks the button for the saved size (default 4); any other stored value
				// leaves all four unchecked.
				switch (prefs.getInt("dim", 4)) {
					case(2):
						dim2.setChecked(true);
						break;
					case(3):
						dim3.setChecked(true);
						break;
					case(4):
						dim4.setChecked(true);
						break;
					case(5):
						dim5.setChecked(true);
						break;
					default:
						break;
				}

                radioDimGroup.setOnCheckedChangeListener(new SizeChangeListener(dimScelta));

				TextView okDim = alertSetSize.findViewById(R.id.okDim);
				TextView cancelDim = alertSetSize.findViewById(R.id.cancelDim);

                okDim.setOnClickListener(new SizeConfirmListener(this, dimScelta, alertSetSize));

                cancelDim.setOnClickListener(new DismissClickListener(alertSetSize,1));

				alertSetSize.show();

				return true;

			case R.id.credits:

				AlertDialog.Builder creditsBuilder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme2);
				TextView domain = new TextView(this);
				domain.setText(R.string.creditsText);
				// Lets links inside the credits text respond to taps.
				domain.setMovementMethod(LinkMovementMethod.getInstance());
				domain.setLinkTextColor(getResources().getColor(R.color.textDark));
				domain.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);
				// 20 dp converted to pixels on the top and sides, with no bottom padding.
				domain.setPadding((int)(20*density), (int)(20*density),(int)(20*density), 0);

				creditsBuilder.setView(domain);

				creditsBuilder.setPositiveButton("Ok", new AlertButtonListener(0));

				AppCompatDialog alert = creditsBuilder.create();
				alert.show();

				return true;

			case R.id.help:

				AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme2);
				String message = this.getResources().getString(R.string.helpText);
				adb.setMessage(message);
				adb.setPositiveButton("Ok", new AlertButtonListener(1));
				alert = adb.create();
				alert.show();

				return true;

			case R.id.statistiche:
				// One column per board size, filled from counters kept under keys ending in the
				// size: games played, wins, best score and highest tile level.
				alert = new AppCompatDialog(MainActivity.this, R.style.DialogTheme);
				alert.setCancelable(true);
				alert.setCanceledOnTouchOutside(true);
				alert.setContentView(R.layout.dialog_stat);
				GridLayout statisticsLayout = alert.findViewById(R.id.statisticsLayout);

				TextView pX2 = alert.findViewById(R.id.playedx2);
				TextView pX3 = alert.findViewById(R.id.playedx3);
				TextView pX4 = alert.findViewById(R.id.playedx4);
				TextView pX5 = alert.findViewById(R.id.playedx5);
				pX2.setText(String.valueOf(prefs.getInt("played2",0)));
				pX3.setText(String.valueOf(prefs.getInt("played3",0)));
				pX4.setText(String.valueOf(prefs.getInt("played4",0)));
				pX5.setText(String.valueOf(prefs.getInt("played5",0)));

				TextView wX2 = alert.findViewById(R.id.wonx2);
				TextView wX3 = alert.findViewById(R.id.wonx3);
				TextView wX4 = alert.findViewById(R.id.wonx4);
				TextView wX5 = alert.findViewById(R.id.wonx5);
				wX2.setText(String.valueOf(prefs.getInt("vittoria2",0)));
				wX3.setText(String.valueOf(prefs.getInt("vittoria3",0)));
				wX4.setText(String.valueOf(prefs.getInt("vittoria4",0)));
				wX5.setText(String.valueOf(prefs.getInt("vittoria5",0)));

				TextView rX2 = alert.findViewById(R.id.recordx2);
				TextView rX3 = alert.findViewById(R.id.recordx3);
				TextView rX4 = alert.findViewById(R.id.recordx4);
				TextView rX5 = alert.findViewById(R.id.recordx5);
				rX2.setText(String.valueOf(prefs.getInt("record2",0)));
				rX3.setText(String.valueOf(prefs.getInt("record3",0)));
				rX4.setText(String.valueOf(prefs.getInt("record4",0)));
				rX5.setText(String.valueOf(prefs.getInt("record5",0)));

				TextView hX2 = alert.findViewById(R.id.highx2);
				TextView hX3 = alert.findViewById(R.id.highx3);
				TextView hX4 = alert.findViewById(R.id.highx4);
				TextView hX5 = alert.findViewById(R.id.highx5);
                // The highest tile is stored as a level, so styleHighTile shows 2^level with that
                // level's colour, e.g. 11 shows 2048.
                styleHighTile(hX2, prefs.getInt("highest2",0));
                styleHighTile(hX3, prefs.getInt("highest3",0));
                styleHighTile(hX4, prefs.getInt("highest4",0));
                styleHighTile(hX5, prefs.getInt("highest5",0));

				alert.show();

				return true;

			case R.id.Privacy:

                // Opens the policy page in whichever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("https://www.iubenda.com/privacy-policy/00000000"));
                startActivity(intent);

		        return true;

			case R.id.Coockie:

                intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("https://www.iubenda.com/privacy-policy/00000000/cookie-policy"));
				startActivity(intent);

				return true;

            case R.id.newGame:

                // Not cancelable, and the later setCanceledOnTouchOutside(false) overrides the
                // earlier true, so only its two buttons close it.
                final AppCompatDialog alertNuova = new AppCompatDialog(this,R.style.DialogTheme);

                alertNuova.setContentView(R.layout.dialog_ricominciamo);
                alertNuova.setCanceledOnTouchOutside(true);
                alertNuova.setCancelable(false);
                alertNuova.setCanceledOnTouchOutside(false);

                TextView buttonSi = alertNuova.findViewById(R.id.startSi);
                TextView buttonNo = alertNuova.findViewById(R.id.startNo);

                buttonNo.setOnClickListener(new DismissClickListener(alertNuova,0));

                buttonSi.setOnClickListener(new NewGameClickListener(this, alertNuova,0));

                alertNuova.show();

                return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Clears the win flag and score, detaches every tile and background view from its parent,
	 * blanks the detached tiles, and counts one more played game for the saved size. It loops with
	 * the current gridSize over the current arrays, so it must run before startNewGame replaces
	 * them. The removed views stay in the arrays until then.
	 */
	public final void resetGame() {

		prefs.edit().putBoolean("giavinto", false).apply();
		prefs.edit().putInt("punteggio",0).apply();

		for (int x = 0; x < gridSize; x++) {
			for (int y = 0; y < gridSize; y++) {
				((ViewManager) textViews[y][x].getParent()).removeView(textViews[y][x]);
				((ViewManager) backViews[y][x].getParent()).removeView(backViews[y][x]);
				// Level 0 writes "1", so a later save of these views reads them as empty.
				styleTile(textViews[y][x], 0);
			}
		}

		// Stored sizes outside 2 to 5 add to no counter.
		switch (prefs.getInt("dim", 4)) {
			case 2:
				prefs.edit().putInt("played2", prefs.getInt("played2", 0) + 1).apply();
				break;
			case 3:
				prefs.edit().putInt("played3", prefs.getInt("played3", 0) + 1).apply();
				break;
			case 4:
				prefs.edit().putInt("played4", prefs.getInt("played4", 0) + 1).apply();
				break;
			case 5:
				prefs.edit().putInt("played5", prefs.getInt("played5", 0) + 1).apply();
				break;
			default:
				break;
		}

	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes this activity and every activity below it in the same task instead of the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			finishAffinity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locks portrait, since boardPixelSize is taken once from the width below.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException at once if the theme provides no action bar, because the
        // calls below use it.
        Objects.requireNonNull(actionBar);

		// Per evitare che si veda l'ombra al di sotto dell'action bar
        actionBar.setElevation(0f);

		getSupportActionBar().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.colorBack, null));

		String barName = getResources().getString(R.string.app_name);
		// Colours the title by wrapping the app name in a font tag carrying the colorPrimaryDark
		// value.
		Spanned sp = Html.fromHtml("<font color=\"" + this.getResources().getColor(R.color.colorPrimaryDark) + "\">" + barName + "</font>");

		getSupportActionBar().setTitle(sp);

        getSupportActionBar().getThemedContext().setTheme(R.style.AppTheme);

        // Setting the navigation bar colour is available only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Tells onResume to build the board and restore saved cells. It is set on each creation
        // and cleared after the restore, so a plain resume does not rebuild the board.
        prefs.edit().putBoolean("firstRun", true).apply();

        System.out.println("onCreate");

		punteggio = findViewById(R.id.punteggio);
        record = findViewById(R.id.record);
		layoutGioco = findViewById(R.id.layoutGame);

		punteggio.setText(String.valueOf(prefs.getInt("punteggio",0)));
		// Shows the best score for the saved size; other sizes leave the text as it is.
		switch (prefs.getInt("dim", 4)) {
			case 2:
				record.setText(String.valueOf(prefs.getInt("record2",0)));
				break;
			case 3:
                record.setText(String.valueOf(prefs.getInt("record3",0)));
                break;
			case 4:
                record.setText(String.valueOf(prefs.getInt("record4",0)));
                break;
			case 5:
                record.setText(String.valueOf(prefs.getInt("record5",0)));
                break;
			default:
				break;
		}

		// getSize yields the usable display area in pixels.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		boardPixelSize = (int) (size.x * 0.9);

		// Starts the Mobile Ads SDK before the banner requests an ad.
		MobileAds.initialize(this);

		final AdView adView = findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

		adView.setAdListener(new BannerAdListener());

	}

	/**
	 * Counts empty cells by scanning every tile for the text "1", which only level 0 produces,
	 * since levels 1 and up show 2 or more. A new 4×4 board with no tiles gives 16.
	 */
	public final int contaVuoti() {
		int i = 0;
		for (int x = 0; x < gridSize; x++) {
			for (int y = 0; y < gridSize; y++) {
				if (textViews[y][x].getText().toString().equals("1")) {
					i++;
				}
			}
		}
		return i;
	}

	/**
	 * Paints a tile for a level: text 2^level, colour from COLORS, dark text below level 3 and
	 * white text above, and a text size that shrinks as numbers get longer. The size is
	 * tileSize/100 / density × factor; e.g. tileSize 237 and density 3 at factor 50 give 39.5 sp.
	 * Level 0 gets "1" in the background colour on that same background, so empty cells show
	 * nothing yet stay countable; it keeps its previous text size.
	 */
	public final void styleTile(TextView tile, int level) {
		tile.setText(String.valueOf((int) Math.pow(2, level)));
		// Levels past COLORS' last index, 12 (the 4096 tile), reuse its colour.
		tile.setBackgroundColor(getResources().getColor(level < COLORS.length ?
				COLORS[level] : COLORS[COLORS.length - 1]));
		tile.setTextColor(level < 3 ? getResources().getColor(R.color.textDark) :
				getResources().getColor(R.color.white));

		if (level >= 1 && level <= 6) {
			float textSize = ((tileSize/100f)/density*50);
			tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		} else if (level >= 7 && level <= 9) {
            float textSize = ((tileSize/100f)/density*40);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        } else if (level >= 9 && level <= 13) {
            float textSize = ((tileSize/100f)/density*30);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        } else if (level >= 14 && level <= 16) {
            float textSize = ((tileSize/100f)/density*25);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        } else if (level >= 17) {
            float textSize = ((tileSize/100f)/density*20);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

		if (level == 0) {
			tile.setText("1");
			tile.setBackgroundColor(getResources().getColor(COLORS[0]));
			tile.setTextColor(getResources().getColor(COLORS[0]));
		}
	}

    /**
     * Paints the highest-tile cell of the statistics dialog like styleTile, but sizes the text
     * from the view's current size instead of tileSize. The size in pixels is divided by 16 and by
     * density, times the level's factor, then times 10/35. For example, 42 px at density 3 and
     * level 11 gives 42/16/3×30 = 26.25, then 7.5 sp. Level 0 is hidden by using colorBack for
     * both text and background.
     */
    public final void styleHighTile(TextView tile, int level) {
        int tenTextSize = 10; //sp
        // Loads the bundled bold font from assets on each call.
        Typeface tf = Typeface.createFromAsset(getAssets(), "ClearSans-Bold.ttf");
        tile.setTypeface(tf);
		tile.setText(String.valueOf((int) Math.pow(2, level)));
		tile.setBackgroundColor(getResources().getColor(level < COLORS.length ?
				COLORS[level] : COLORS[COLORS.length - 1]));
        tile.setTextColor(level < 3 ? getResources().getColor(R.color.textDark) :
                getResources().getColor(R.color.white));

        int textSize = (int) tile.getTextSize();
        if (level >= 1 && level <= 6) {
            float textSizeFix = ((textSize/16f)/density*50);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((textSizeFix/35f)*tenTextSize));
        } else if (level >= 7 && level <= 9) {
            float textSizeFix = ((textSize/16f)/density*40);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((textSizeFix/35f)*tenTextSize));
        } else if (level >= 9 && level <= 13) {
            float textSizeFix = ((textSize/16f)/density*30);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((textSizeFix/35f)*tenTextSize));
        } else if (level >= 14 && level <= 16) {
            float textSizeFix = ((textSize/16f)/density*25);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((textSizeFix/35f)*tenTextSize));
        } else if (level >= 17) {
            float textSizeFix = ((textSize/16f)/density*20);
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((textSizeFix/35f)*tenTextSize));
        }

        if (level == 0) {
            tile.setText("1");
            tile.setBackgroundColor(getResources().getColor(R.color.colorBack));
            tile.setTextColor(getResources().getColor(R.color.colorBack));
        }
    }

	/**
	 * Starts a 150 ms slide of a tile view to the pixel position of cell (newX, newY). The
	 * position uses the same (index + tileGap) × tileSize formula as startNewGame.
	 * TileMoveListener receives the old and new cells, the removal flag and the level.
	 */
	public final void animateTile(int oldX, int oldY, int newX, int newY, int newValue, boolean removed,
							 final View tile) {
        moving = true;
		// Level as log base 2 of newValue, truncated to int; e.g. 4 gives 2.
		final int k = (int) (Math.log(newValue) / Math.log(2));

		if (newX != oldX || newY != oldY) {
			tile.animate()
					.x((float) ((newX + tileGap) * tileSize))
					.y((float) ((newY + tileGap) * tileSize))
					.setDuration(150)
					.setListener(new TileMoveListener(this, tile, oldX, oldY, removed, newY, newX, k));
		}
	}

	/**
	 * Builds a fresh board for the saved size: sizes the game layout, computes tileSize, lays down
	 * background cells and empty tiles with touch listeners, and spawns the opening tiles. For
	 * example, a 972 px board at size 4 gives tileSize round(972/4.1) = 237, tiles 213 px wide,
	 * and column 3 at x = (int)(3.1×237) = 734 px.
	 */
	public final void startNewGame() {

        System.out.println("new game");

        gridSize = prefs.getInt("dim",4);

        switch (gridSize) {
            case 2:
                record.setText(String.valueOf(prefs.getInt("record2",0)));
                break;
            case 3:
                record.setText(String.valueOf(prefs.getInt("record3",0)));
                break;
            case 4:
                record.setText(String.valueOf(prefs.getInt("record4",0)));
                break;
            case 5:
                record.setText(String.valueOf(prefs.getInt("record5",0)));
                break;
            default:
                break;
        }

        // Centres a square boardPixelSize wide in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(boardPixelSize, boardPixelSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutGioco.setLayoutParams(layoutParams);

        layoutGioco.setBackground( ContextCompat.getDrawable(this, R.drawable.rectangle) );

        tileGap = 0.10;
        tileSize = (int) Math.round(boardPixelSize/(gridSize + tileGap));

		// One params object serves every cell; each view gets its own position through setX and
		// setY.
		RelativeLayout.LayoutParams tileLayoutParams = new RelativeLayout.LayoutParams((int) ((tileSize) * (1 - tileGap)), (int) ((tileSize)  * (1 - tileGap)));

		backViews = new View[gridSize][gridSize];
		for (int x = 0; x < gridSize; x++) {
			for (int y = 0; y < gridSize; y++) {
				backViews[y][x] = new View(this);
                backViews[y][x].setBackground( ContextCompat.getDrawable(this, R.drawable.casella) );
                backViews[y][x].setX((int)  ((x + tileGap) * tileSize));
                backViews[y][x].setY((int)  ((y + tileGap) * tileSize));
                backViews[y][x].setLayoutParams(tileLayoutParams);
                layoutGioco.addView(backViews[y][x]);
            }
        }

        noHorizontalMoves = false;
        noVerticalMoves = false;

        textViews = new TextView[gridSize][gridSize];
        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                textViews[y][x] = new TextView(this);
                textViews[y][x].setX((int) ((x + tileGap) * tileSize));
                textViews[y][x].setY((int) ((y + tileGap) * tileSize));
                textViews[y][x].setLayoutParams(tileLayoutParams);
                Typeface tf = Typeface.createFromAsset(getAssets(), "ClearSans-Bold.ttf");
                textViews[y][x].setTypeface(tf);
                textViews[y][x].setGravity(Gravity.CENTER);
                textViews[y][x].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                styleTile(textViews[y][x], 0);
                layoutGioco.addView(textViews[y][x]);


                // Each tile gets its own listener bound to its row and column.
                textViews[y][x].setOnTouchListener(new TileTouchListener(this, y, x));
            }
        }

        // The new views are all level 0 here, so two tiles are always spawned; onResume may then
        // overwrite them with saved levels.
        if (contaVuoti() == (gridSize * gridSize)) {
            spawnTile();
            spawnTile();
            System.out.println("newtile da contaVuoti");
        }

		punteggio.setText(String.valueOf(prefs.getInt("punteggio",0)));
	}

	/**
	 * Puts a level 1, 2 or 3 tile on a random empty cell with a fade-in. When the board is then
	 * full, it checks rows and columns for equal neighbours and shows the lost-game dialog if
	 * neither has any. It needs at least one empty cell, since nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public final void spawnTile() {
        Random randomObject = new Random();
        ArrayList<Pair<Integer,Integer>> availableTiles = new ArrayList<Pair<Integer,Integer>>();

        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                if (textViews[y][x].getText().toString().equals("1") ) {
                    availableTiles.add(new Pair<Integer,Integer>(y,x));
                }
            }
        }

        int tilePosition = randomObject.nextInt(availableTiles.size());

        int nuovoX = availableTiles.get(tilePosition).second;
        int nuovoY = availableTiles.get(tilePosition).first;

        // There are 101 outcomes. 92 to 100 (nine values) give level 3, an 8; 70 to 91 (22 values)
        // give level 2, a 4; 0 to 69 (70 values) give level 1, a 2. E.g. 75 yields a 4.
        int chance = randomObject.nextInt(101); // 0-100

        int tileLivello;

        if (chance >= 92) {
            tileLivello = 3;
        } else if (chance >= 70 && chance < 92) {
            tileLivello = 2;
        } else {
            tileLivello = 1;
        }
        styleTile(textViews[nuovoY][nuovoX], tileLivello);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        textViews[nuovoY][nuovoX].startAnimation(anim);

        // Neighbours are compared by text, and empty cells would match one another as "1", so the
        // check runs only when no cell is empty.
        if (contaVuoti() == 0) {
            noHorizontalMoves = true;
            for (int y = 0; y < gridSize; y++) {
                for (int x = 0; x < gridSize -1; x++) {
                    if (textViews[y][x].getText().toString().equals(textViews[y][x+1].getText().toString())) { noHorizontalMoves = false; }
                }
            }
        }

        if (contaVuoti() == 0) {
            noVerticalMoves = true;
            for (int x = 0; x < gridSize; x++) {
                for (int y = 0; y < gridSize -1; y++) {
                    if (textViews[y][x].getText().toString().equals(textViews[y+1][x].getText().toString())) { noVerticalMoves = false; }
                }
            }

        }

        // This dialog can't be cancelled and closes only through its restart button.
        if (noHorizontalMoves && noVerticalMoves) {

            final AppCompatDialog alertPerso  = new AppCompatDialog(this,R.style.DialogTheme);

            alertPerso.setContentView(R.layout.dialog_perso);
            alertPerso.setCancelable(false);
            alertPerso.setCanceledOnTouchOutside(false);

            TextView button = alertPerso.findViewById(R.id.ricominciaPerso);

            button.setOnClickListener(new NewGameClickListener(this, alertPerso,1));

            alertPerso.show();
        }
    }

	@Override
    public final void onResume() {

        super.onResume();

        System.out.println("onResume");

        // On the first resume after onCreate, builds the board and restores each cell's level,
        // saved by onStop under key gridSize×x + y. E.g. size 4, column 1, row 2 reads key "6"; a
        // missing key gives level 0.
        if (prefs.getBoolean("firstRun", false) == true) {

            System.out.println("firstRun");

            startNewGame();

            for (int x = 0; x < gridSize; x++) {
                for (int y = 0; y < gridSize; y++) {
                    styleTile(textViews[y][x], prefs.getInt(String.valueOf((gridSize * x) + y), 0));
                }
            }

            prefs.edit().putBoolean("firstRun", false).apply();
        }

        // A board that is still fully empty, meaning no saved game, is counted as a played game by
        // resetGame and rebuilt by startNewGame, which spawns the opening two tiles.
        if (contaVuoti() == (gridSize*gridSize)) {
            resetGame();
            startNewGame();
            prefs.edit().putInt("punteggio", 0).apply();
            System.out.println("punteggio azzerato da contavuoti resume");
        }

        punteggio.setText(String.valueOf(prefs.getInt("punteggio",0)));

    }

    /**
     * Saves each cell's level under key gridSize×x + y as log base 2 of its text: an empty cell's
     * "1" stores 0 and a 4 stores 2. The keys carry no size, so the restore reads them with
     * whatever size is current then.
     */
    @Override
    public final void onStop() {

        super.onStop();

        System.out.println("onStop");

        for (int x = 0; x < gridSize; x++) {
            for (int y = 0; y < gridSize; y++) {
                prefs.edit().putInt(String.valueOf((gridSize*x) + y), (int) (Math.log(Integer.parseInt(textViews[y][x].getText().toString())) / Math.log(2))).apply();
            }
        }
    }

}
