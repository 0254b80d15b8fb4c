/*
 * Robolectric tests that drive the game the way a player does: through launcher taps and view
 * clicks. They read results back from views, toasts, dialogs, the "credit" and "id" preferences,
 * and the song table. Each test relies on starting with no saved preferences, which means 20
 * credits, and with ten unmarked English songs. Helpers that need the current song first pause the
 * game so it saves its list position, then look that position up in the database. Because a mark
 * shifts positions, a test reads positions before it passes or answers.
 */
package com.evberel.guessemojisong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** The game's jobs, run from the launcher the way a player runs them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Shared by helpers and tests; the database object reads the same songs.db file the game
     * opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final SongDatabase db = new SongDatabase(app);

    /** Opens the launcher from its launcher intent and taps New game or Continue. */
    private ActivityController<GameActivity> start(int launcherButton) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(launcherButton).performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GameActivity.class, game).setup();
    }

    /** Continue with the song at this list position saved, as a pause saves it. */
    private GameActivity continueAt(int position) {
        // commit() writes at once, so the value is saved before the game starts. "id" is a list
        // position, not a song id: continueAt(2) opens the third unmarked English song.
        prefs.edit().putInt("id", position).commit();
        return start(R.id.btnContinue).get();
    }

    /** The song on screen, read back from the list position that a pause saves. */
    private Song current(ActivityController<GameActivity> game, String language) {
        // The pause makes the game save its position under "id", and the resume puts it back on
        // screen. The -1 default makes get throw if nothing was saved.
        game.pause().resume();
        return db.findSongsByLanguage(language).get(prefs.getInt("id", -1));
    }

    private Song song(int position) {
        // A position in the unmarked English list, so it names a different song once an earlier
        // one is marked.
        return db.findSongsByLanguage("en").get(position);
    }

    private void setCredit(int credit) {
        prefs.edit().putInt("credit", credit).commit();
    }

    private static int credit(GameActivity game) {
        // Read from the screen, so tests can compare it with the saved "credit" value.
        return Integer.parseInt(((TextView) game.findViewById(R.id.twCredit)).getText().toString());
    }

    private static Button pool(GameActivity game, int number) {
        // Pool buttons are found by resource name, btnletter1 to btnletter28.
        return game.findViewById(game.getResources().getIdentifier("btnletter" + number, "id", game.getPackageName()));
    }

    private static List<Button> slots(GameActivity game) {
        List<Button> slots = new ArrayList<>();
        // Only Button children are letter slots, taken row by row and left to right. The other
        // children of a row are word gaps, as rows() shows.
        for (int row : new int[]{R.id.llText1, R.id.llText2, R.id.llText3, R.id.llText4}) {
            LinearLayout layout = game.findViewById(row);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof Button) {
                    slots.add((Button) layout.getChildAt(i));
                }
            }
        }
        return slots;
    }

    private static String answer(GameActivity game) {
        // Empty slots add nothing, so the result is only the filled letters in slot order.
        StringBuilder text = new StringBuilder();
        for (Button slot : slots(game)) {
            text.append(slot.getText());
        }
        return text.toString();
    }

    /** The answer rows, a letter slot as B and a word gap as _, rows split by /. */
    private static String rows(GameActivity game) {
        StringBuilder rows = new StringBuilder();
        for (int row : new int[]{R.id.llText1, R.id.llText2, R.id.llText3, R.id.llText4}) {
            LinearLayout layout = game.findViewById(row);
            // Unused rows are skipped, so no leading or doubled "/" appears.
            if (layout.getChildCount() > 0) {
                rows.append(rows.length() > 0 ? "/" : "");
                for (int i = 0; i < layout.getChildCount(); i++) {
                    rows.append(layout.getChildAt(i) instanceof Button ? "B" : "_");
                }
            }
        }
        return rows.toString();
    }

    private static int emojiCount(GameActivity game) {
        int count = 0;
        for (int row : new int[]{R.id.llEmojis1, R.id.llEmojis2, R.id.llEmojis3}) {
            count += ((LinearLayout) game.findViewById(row)).getChildCount();
        }
        return count;
    }

    /** Taps, for each letter, a shown pool button that carries it. */
    private static void tapLetters(GameActivity game, String letters) {
        for (char c : letters.toCharArray()) {
            for (int i = 1; i <= 28; i++) {
                Button button = pool(game, i);
                // Only shown buttons count, because a used pool letter is hidden. With a repeated
                // letter the lowest-numbered visible button is used, and a letter not in the pool
                // is skipped with no error.
                if (button.isShown() && button.getText().toString().equals(String.valueOf(c))) {
                    button.performClick();
                    break;
                }
            }
        }
    }

    private void tap(GameActivity game, int id) {
        game.findViewById(id).performClick();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean listed(List<Song> songs, Song song) {
        // Compares by id because each findSongsByLanguage call builds new Song objects.
        for (Song s : songs) {
            if (s.getId() == song.getId()) {
                return true;
            }
        }
        return false;
    }

    // New game shows a song of the device's language with its slots, emojis, pool and credits.
    @Test
    public void newGameShowsARandomSongWithItsSlotsEmojisPoolAndCredits() {
        // Set before start, so the 17 on screen must come from preferences, not the default 20.
        setCredit(17);
        ActivityController<GameActivity> controller = start(R.id.btnNewGame);
        GameActivity game = controller.get();
        // The song is random, so the expected layout is read back through the saved position.
        Song song = current(controller, "en");

        // Underscores join words but take no slot: BAD_GUY needs 6 slots.
        String title = song.getTitle().replace("_", "");
        assertEquals(title.length(), slots(game).size());
        assertEquals("", answer(game));
        assertEquals(song.getTags().size(), emojiCount(game));
        assertEquals(17, credit(game));
        tapLetters(game, title);
        assertEquals(title, answer(game));
    }

    // Continue shows the song at the list position saved under "id".
    @Test
    public void continueShowsTheSongAtTheSavedPosition() {
        ActivityController<GameActivity> first = start(R.id.btnNewGame);
        Song played = current(first, "en");
        // Full teardown, so Continue builds a new activity that can know the song only from
        // preferences.
        first.pause().stop().destroy();

        GameActivity game = start(R.id.btnContinue).get();
        String title = played.getTitle().replace("_", "");
        assertEquals(title.length(), slots(game).size());
        assertEquals(played.getTags().size(), emojiCount(game));
        tapLetters(game, title);
        assertEquals(title, answer(game));
    }

    // A pool letter fills the first empty slot and hides; tapping the slot undoes it.
    @Test
    public void poolLetterFillsTheFirstEmptySlotAndTappingTheSlotGivesItBack() {
        GameActivity game = continueAt(0);
        Button letter = pool(game, 1);
        String text = letter.getText().toString();

        letter.performClick();
        Button slot = slots(game).get(0);
        assertEquals(text, slot.getText().toString());
        assertEquals(View.INVISIBLE, letter.getVisibility());

        slot.performClick();
        assertEquals("", slot.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
    }

    // A right answer pays 3 credits and moves on after 2 s; a wrong one changes nothing.
    @Test
    public void checkPaysARightAnswerAndMovesOnAndRejectsAWrongOne() {
        GameActivity game = continueAt(0);
        Song song = song(0);
        String title = song.getTitle().replace("_", "");

        // A reversed title is wrong unless it is a palindrome; HELLO reversed is OLLEH.
        tapLetters(game, new StringBuilder(title).reverse().toString());
        tap(game, R.id.btnCheck);
        assertEquals(app.getString(R.string.toast_wrong), toast());
        // Still the starting 20, because a wrong check costs nothing.
        assertEquals(20, credit(game));
        assertEquals(20, prefs.getInt("credit", 20));

        // Empties every slot so the right letters fill from the first slot again.
        for (Button slot : slots(game)) {
            slot.performClick();
        }
        tapLetters(game, title);
        tap(game, R.id.btnCheck);
        assertEquals(app.getString(R.string.toast_true), toast());
        // 20 + 3 = 23, both on screen and saved.
        assertEquals(23, credit(game));
        assertEquals(23, prefs.getInt("credit", 20));
        // The answer stays on screen until the 2 s delay runs.
        assertEquals(title, answer(game));

        // Delayed work on the main looper runs only when the clock is moved on. After it, the
        // answered song is marked and the next song's slots are empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(listed(db.findSongsByLanguage("en"), song));
        assertEquals("", answer(game));
    }

    // Hints 0, 1, 2 for 4 credits each, then the no-more-hints toast at no charge.
    @Test
    public void hintShowsThreeChoicesThenRunsOut() {
        // The song needs at least three hints, or choices.get(2) throws.
        GameActivity game = continueAt(2);
        List<String> choices = song(2).getChoices();
        for (int i = 0; i < 3; i++) {
            tap(game, R.id.btnHint);
            assertEquals(choices.get(i), toast());
        }
        // 20 − 3 × 4 = 8.
        assertEquals(8, credit(game));

        tap(game, R.id.btnHint);
        assertEquals(app.getString(R.string.prompt_hint), toast());
        // Still 8, because the fourth tap only shows a toast.
        assertEquals(8, prefs.getInt("credit", 20));
    }

    // Letter fills the first empty slot with its right letter; with none empty, a dialog and no charge.
    @Test
    public void letterRevealsTheFirstEmptySlotOrSaysThereIsNone() {
        GameActivity game = continueAt(0);
        String title = song(0).getTitle();
        // Fills slot 0 by hand, so the bought letter goes to slot 1: HELLO shows HE.
        tapLetters(game, title.substring(0, 1));

        tap(game, R.id.btnGetLetter);
        assertEquals(title.substring(0, 2), answer(game));
        // 20 − 3 = 17.
        assertEquals(17, credit(game));

        // Fills the rest, LLO, leaving no empty slot.
        tapLetters(game, title.substring(2));
        tap(game, R.id.btnGetLetter);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.prompt_noEmpty), dialog.getTitleText());
        // Still 17, so the refusal charges nothing.
        assertEquals(17, prefs.getInt("credit", 20));
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
    }

    // Singer shows the song's singer for 8 credits.
    @Test
    public void singerShowsTheAnswer() {
        GameActivity game = continueAt(4);
        tap(game, R.id.btnSinger);
        assertEquals(song(4).getAnswer(), toast());
        // 20 − 8 = 12.
        assertEquals(12, credit(game));
        assertEquals(12, prefs.getInt("credit", 20));
    }

    // Pass moves to another song for 5 credits.
    @Test
    public void passMovesToTheNextSong() {
        ActivityController<GameActivity> controller = start(R.id.btnNewGame);
        GameActivity game = controller.get();
        Song before = current(controller, "en");

        tap(game, R.id.btnPass);
        // 20 − 5 = 15.
        assertEquals(15, credit(game));
        assertEquals(15, prefs.getInt("credit", 20));
        // Compares ids, not positions, because the passed song is marked and the positions shift.
        assertNotEquals(before.getId(), current(controller, "en").getId());
    }

    // Too few credits open a dialog whose Yes goes to Earn and whose No closes it.
    @Test
    public void tooFewCreditsAskToEarn() {
        // 9 is one below the 10 that Pass needs.
        setCredit(9);
        GameActivity game = continueAt(0);

        tap(game, R.id.btnPass);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.prompt_noCredit), dialog.getTitleText());
        // Yes leads to Earn, which shows only the not-available toast because no rewarded ad is
        // loaded.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.toast_atmNotAvailable), toast());

        tap(game, R.id.btnPass);
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        // No closes the dialog, and the credit stays 9 because no pass happened.
        assertEquals(9, credit(game));
    }

    // With no rewarded ad loaded Earn says so; the ad's reward adds 10 credits.
    @Test
    public void earnSaysNoAdIsLoadedAndARewardAddsTenCredits() {
        GameActivity game = continueAt(0);
        tap(game, R.id.twEarnCredit);
        assertEquals(app.getString(R.string.toast_atmNotAvailable), toast());
        assertEquals(20, credit(game));

        // Calls the reward callback directly, since no ad ever loads here to send it.
        game.onRewarded(new com.google.android.gms.ads.reward.RewardItem() {
        });
        assertEquals(app.getString(R.string.toast_earned), toast());
        // 20 + 10 = 30.
        assertEquals(30, credit(game));
        assertEquals(30, prefs.getInt("credit", 20));
    }

    // A passed song is marked; with fewer than 5 left all are unmarked and offered again.
    @Test
    public void playedSongsAreMarkedAndTheListResetsBelowFive() {
        GameActivity game = continueAt(3);
        Song passed = song(3);
        tap(game, R.id.btnPass);
        List<Song> left = db.findSongsByLanguage("en");
        assertFalse(listed(left, passed));
        // The 10 English songs minus the passed one.
        assertEquals(9, left.size());

        for (int i = 0; i < 5; i++) {
            // Marks five more, leaving 4 unmarked, one below the reset line.
            db.markSongState(left.get(i).getId());
        }
        assertEquals(4, db.findSongsByLanguage("en").size());
        // Only starting a new game clears every mark, so all 10 come back.
        start(R.id.btnNewGame);
        assertEquals(10, db.findSongsByLanguage("en").size());
    }

    // A Turkish device gets the Turkish songs.
    @Test
    @Config(qualifiers = "tr")
    public void turkishDevicesGetTurkishSongs() {
        ActivityController<GameActivity> controller = start(R.id.btnNewGame);
        GameActivity game = controller.get();
        Song song = current(controller, "tr");
        String title = song.getTitle().replace("_", "");
        assertEquals(song.getTags().size(), emojiCount(game));
        tapLetters(game, title);
        assertEquals(title, answer(game));
    }

    // Pause saves the list position under "id"; credits stay across starts.
    @Test
    public void pauseSavesThePositionAndCreditsStay() {
        ActivityController<GameActivity> controller = start(R.id.btnNewGame);
        // Singer charges 8, so 12 must survive the destroy and show in a new game.
        tap(controller.get(), R.id.btnSinger);
        controller.pause();
        int position = prefs.getInt("id", -1);
        // Any of the 10 positions, because the song is random.
        assertTrue(position >= 0 && position < 10);
        controller.stop().destroy();

        assertEquals(12, credit(start(R.id.btnNewGame).get()));
    }

    // Each paid button: just below its threshold a dialog and no charge, at it the charge.
    @Test
    public void creditThresholdsAndCharges() {
        // Each row holds the button, the credits it needs and the credits it charges; Pass needs
        // 10 but costs 5.
        int[][] cases = {{R.id.btnHint, 4, 4}, {R.id.btnGetLetter, 3, 3}, {R.id.btnSinger, 8, 8}, {R.id.btnPass, 10, 5}};
        for (int[] c : cases) {
            setCredit(c[1] - 1);
            GameActivity game = continueAt(0);
            tap(game, c[0]);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(c[1] - 1, prefs.getInt("credit", 20));
            // No new dialog opens at the threshold, so getLatestDialog still returns this
            // dismissed one and reads as not showing.
            ShadowDialog.getLatestDialog().dismiss();

            // Set while the game runs, so this case checks that the game reads the credit from
            // preferences at each tap.
            setCredit(c[1]);
            tap(game, c[0]);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(c[1] - c[2], prefs.getInt("credit", 20));
        }
    }

    // Under 7 letters the pool is 14 buttons, 7 to 13 letters 21, 14 and more 28; all hold text.
    @Test
    public void poolSizeFollowsTheTitleLength() {
        // Each row holds a position and its pool size. Position 0 is HELLO with 5 letters, and
        // position 8 is WE_ARE_THE_CHAMPIONS with 17.
        int[][] cases = {{0, 14}, {1, 21}, {8, 28}};
        for (int[] c : cases) {
            GameActivity game = continueAt(c[0]);
            // Rows 1 and 2 hold the first 14 buttons, so row 3 shows only for 21 or 28, and row 4
            // only for 28.
            assertEquals(c[1] > 14, game.findViewById(R.id.llLetters3).getVisibility() == View.VISIBLE);
            assertEquals(c[1] > 21, game.findViewById(R.id.llLetters4).getVisibility() == View.VISIBLE);
            StringBuilder letters = new StringBuilder();
            for (int i = 1; i <= c[1]; i++) {
                assertEquals(1, pool(game, i).getText().length());
                letters.append(pool(game, i).getText());
            }
            // Each title letter is taken out of the pool text once it is found, so HELLO's two Ls
            // must both appear.
            for (char ch : song(c[0]).getTitle().replace("_", "").toCharArray()) {
                int at = letters.indexOf(String.valueOf(ch));
                assertTrue(at >= 0);
                letters.deleteCharAt(at);
            }
        }
    }

    // Words share a row while they fit, with a gap before each word after the first.
    @Test
    public void answerRowsSplitWordsWithGaps() {
        String[][] cases = {
                {"0", "BBBBB"},                          // HELLO
                {"2", "BBB_BBB"},                        // BAD_GUY
                {"9", "BBBBBBBB/BBBBBBBB"},              // BOHEMIAN_RHAPSODY
                {"4", "BBB_BB_BB"},                      // LET_IT_BE
                {"3", "BBBBB/BB_BBB"},                   // SHAPE_OF_YOU
                {"6", "B_BBBB_BB_BBB"},                  // I_WANT_IT_ALL
                {"7", "BBBB/BB_BBB_BBB"},                // BORN_IN_THE_USA
                {"8", "BB/BBB/BBB/BBBBBBBBB"},           // WE_ARE_THE_CHAMPIONS
        };
        for (String[] c : cases) {
            // The position string doubles as the assertion message.
            assertEquals(c[0], c[1], rows(continueAt(Integer.parseInt(c[0]))));
        }
        // Five words: the fifth joins the fourth on its row, so every letter still has a slot.
        ContentValues five = new ContentValues();
        five.put("language", "en");
        five.put("title", "I_WILL_ALWAYS_LOVE_YOU");
        five.put("answer", "WHITNEY HOUSTON");
        five.put("choices", "a;b;c");
        five.put("tags", "heart");
        db.getWritableDatabase().insert("songs", null, five);
        GameActivity game = continueAt(10);
        // The last row has 7 slots, LOVE and YOU with no gap between them, because there are only
        // four rows.
        assertEquals("B/BBBB/BBBBBB/BBBBBBB", rows(game));
        tapLetters(game, "IWILLALWAYSLOVEYOU");
        assertEquals("IWILLALWAYSLOVEYOU", answer(game));
    }
}
