/*
 * Runs one round of the emoji song quiz: the current song's tags are drawn as emoji images, and
 * its title, split into words on underscores, becomes rows of empty answer slots. The title's
 * letters are scattered among 14, 21 or 28 letter buttons from the layout, and the rest are padded
 * with random letters. Tapping a letter button copies its letter into the first empty slot and
 * hides the button, keeping its id in the slot's tag; tapping a slot clears it and shows that
 * button again. Answer slots get ids 0 to letterCount-1 in reading order, and the reveal and check
 * logic read the guess through those ids. A credit balance kept under the "credit" preference key
 * is spent on hints, revealed letters, the singer and passing, and is earned back by correct
 * answers and rewarded video ads.
 */
package com.evberel.guessemojisong;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.sdsmdg.tastytoast.TastyToast;
import com.vungle.mediation.VungleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * The activity is itself the click listener for the five action buttons and the earn-credit text,
 * and the listener of the rewarded video ad; onRewarded is the only ad callback that does
 * anything.
 */
public class GameActivity extends AppCompatActivity implements android.view.View.OnClickListener, RewardedVideoAdListener {

    /**
     * Launch mode read from the intent extra "state" in onCreate: "0" starts with a random song,
     * and "1" resumes the song index saved by onPause.
     */
    private String state = "";
    private Random random = new Random();
    /**
     * Songs still to be played in the current language; nextSong removes each finished song and
     * reloads the list once fewer than five remain.
     */
    private List<Song> songs = new ArrayList<>();
    /**
     * Song on screen; its title (words joined by underscores) drives the answer slots, the dealt
     * letters, the reveals and the answer check.
     */
    private Song currentSong = new Song();
    private String currentSongName = "";

    private LinearLayout emojiContainer;
    private LinearLayout emojiRow1;
    private LinearLayout emojiRow2;
    private LinearLayout emojiRow3;

    private LinearLayout letterContainer;
    private LinearLayout letterRow1;
    private LinearLayout letterRow2;
    private LinearLayout letterRow3;
    private LinearLayout letterRow4;

    private LinearLayout answerContainer;
    private LinearLayout answerRow1;
    private LinearLayout answerRow2;
    private LinearLayout answerRow3;
    private LinearLayout answerRow4;

    private ImageButton passButton;
    private ImageButton checkButton;
    private ImageButton hintButton;
    private ImageButton letterButton;
    private ImageButton singerButton;
    /**
     * Tapping this text shows a rewarded ad; the no-credit dialogs trigger it through
     * performClick.
     */
    private TextView earnCreditText;
    /**
     * Shows the balance; every change to the credit writes the preference and this text together.
     */
    private TextView creditText;

    /**
     * Holds the credit balance and the song state written by onPause; one editor is reused for
     * every write, and each write is committed with apply.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Number of answer slots built by showAnswerSlots; the slots carry ids 0 to letterCount-1, so
     * every loop that reads or fills the answer walks findViewById from 0 up to this bound.
     */
    private int  letterCount;
    /**
     * Hints shown for the current song, 0 to 3; it indexes the song's choices and is reset to 0
     * whenever a song is shown.
     */
    private int hintCount = 0;
    private int songCount;
    private int nextCount = 0;
    /**
     * Screen width in pixels less 32dp, set by initScreenSize; an emoji takes a sixth of it and a
     * letter button a seventh.
     */
    private float usableWidth;
    /**
     * Position of currentSong in songs, or -1 before any song has been shown; nextSong removes the
     * song at this position, and onPause stores it under "id".
     */
    private int songIndex = -1;
    private RewardedVideoAd rewardedAd;
    /**
     * Shared request builder: the banner request is built from it before the mediation extras are
     * added, and the rewarded request after.
     */
    private AdRequest.Builder adRequestBuilder;
    /**
     * Language code passed to SongDatabase: "tr" when the device locale's language is Turkish,
     * otherwise "en".
     */
    String language = "en";


    /**
     * Source of the song list for a language; markSongState is called with a finished song's id,
     * or with -1 before the list is reloaded.
     */
    private SongDatabase songDb;

    /**
     * Converts density-independent pixels to pixels for this display; for example, 28dp becomes
     * 84px at a density of 3. Callers truncate the float result to an int.
     */
    private float dpToPx(int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    /**
     * Fills the first empty answer slot with the title's letter at that same position and charges
     * 3 credits against the balance passed in, which the caller has already checked. Example: for
     * HEY_JUDE the letters are HEYJUDE, so with slots 0 and 1 filled, slot 2 gets Y and a balance
     * of 10 becomes 7. The slot's tag is left as it was. Only one slot is filled per call; when
     * none is empty, the error dialog is shown and no credit is taken.
     */
    private void revealLetter(int credit){
        // Underscores separate words but have no slot, so removing them lines the letter indices
        // up with slot ids 0, 1, 2 and onward.
        char[] letters = currentSong.getTitle().replace("_","").toCharArray();

        for (int i = 0 ; i < letterCount; i++) {
            // Answer slot ids run from 0 to letterCount-1 in reading order, as assigned by
            // showAnswerSlots.
            Button btnTemp = findViewById(i);
            if(btnTemp.getText().toString().equals("")){
                btnTemp.setText(String.valueOf(letters[i]));
                // credit was read by onClick just before the call, so the new balance is that
                // value less 3, shown and stored together.
                creditText.setText(String.valueOf(credit-3));
                prefsEditor.putInt("credit", credit-3);
                prefsEditor.apply();
                return;
            }
        }
        // Reached only when every slot already holds a letter; no credit has been taken.
        final SweetAlertDialog noEmptySpace = new SweetAlertDialog(GameActivity.this, SweetAlertDialog.ERROR_TYPE);
        noEmptySpace.setTitleText(getString(R.string.prompt_noEmpty))
                .setContentText(getString(R.string.prompt_noEmptycontent))
                .setConfirmText(getString(R.string.prompt_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        noEmptySpace.dismiss();
                    }
                })
        .setCancelable(true);

        noEmptySpace.show();
    }

    /**
     * Clears the three emoji rows and adds one square view per tag of the current song, with the
     * mipmap resource of the same name as its background. Each emoji is a sixth of usableWidth, so
     * six fill a row: tags 0 to 5 go to row 1, tags 6 to 11 to row 2, and every later tag to row
     * 3. Example: with a usableWidth of 984px, each emoji is 164px square.
     */
    private void showEmojis() {
        final List<String> tags = currentSong.getTags();

        // Remove all existing emojis on the screen
        emojiRow1.removeAllViews();
        emojiRow2.removeAllViews();
        emojiRow3.removeAllViews();

        for (int i = 0 ; i < tags.size(); i++) {
            final View emoji = new View(this);
            // The tag is looked up as a resource name, so each tag must match a mipmap name in the
            // package; getIdentifier returns 0 when no such resource exists.
            final int resource = this.getResources().getIdentifier(tags.get(i), "mipmap",
                    GameActivity.this.getPackageName());

            int emojiSize = (int)(this.usableWidth / 6);
            ViewGroup.LayoutParams emojiParams = new ViewGroup.LayoutParams(emojiSize, emojiSize);
            emoji.setLayoutParams(emojiParams);
            emoji.setBackgroundResource(resource);
            // The loop index is copied into a final local so the Runnable can capture it.
            final int index = i;
            // This method is called on the UI thread, where runOnUiThread runs the Runnable at
            // once, so emojis are added in tag order.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(index < 6) {
                        emojiRow1.addView(emoji);
                    }
                    else if(index < 12){
                        emojiRow2.addView(emoji);
                    }
                    else {
                        emojiRow3.addView(emoji);
                    }
                }
            });

        }
    }

    /**
     * Deals the title's letters onto buttons btnletter1 to N and fills the rest with random
     * letters. N is 14 for fewer than 7 letters, 21 for 7 to 13 letters and 28 for 14 or more, and
     * rows 3 and 4 are hidden to match. Each answer letter goes to a randomly drawn button, with a
     * redraw until the button is still empty; a second pass then gives every still-empty button a
     * random letter. Every dealt button gets a listener that moves its letter into the first empty
     * answer slot. resetLetterButtons must run first, since empty text is what marks a button as
     * free.
     */
    private void showLetterButtons() {
        char[] answerLetters = currentSong.getTitle().replace("_","").toCharArray();
        // Pool for filler letters: the 26 Latin capitals in keyboard order, then the Turkish İ and
        // Ç. Only the 28-button tier draws from all 28; the smaller tiers use the first 26.
        char[] letters = "QWERTYUIOPLKJHGFDSAZXCVBNMİÇ".toCharArray();

        // Example: HELP has 4 letters and gets 14 buttons; HEY_JUDE has 7 and falls in the middle
        // tier with 21.
        if(answerLetters.length < 7){
            letterRow3.setVisibility(View.GONE);
            letterRow4.setVisibility(View.GONE);

            for (char c: answerLetters){
                // Redraws until it hits a free button; with at most 6 letters and 13 candidate
                // buttons, a free one always remains, so the loop ends.
                do{
                    // Draws 1 to 13, so no answer letter lands on btnletter14, which always gets a
                    // filler letter.
                    String rand_id = "btnletter" + String.valueOf(random.nextInt(13) + 1);
                    final Button newEmptyBtn = findViewById(this.getResources().getIdentifier(rand_id, "id",
                            GameActivity.this.getPackageName()));

                    // A button whose text passes this comparison with "" is taken as not yet
                    // dealt.
                    if(newEmptyBtn.getText().toString() == ""){
                        newEmptyBtn.setText(String.valueOf(c));
                        // Replaces any listener set on this button for an earlier song.
                        newEmptyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Fills the first empty answer slot, scanning from id 0 upward,
                                // and does nothing when all slots are full.
                                for (int i = 0 ; i < letterCount; i++) {
                                    Button btnTemp = findViewById(i);
                                    if(btnTemp.getText().toString() == ""){
                                        btnTemp.setText(newEmptyBtn.getText());
                                        // The slot records which letter button its letter came
                                        // from, so tapping the slot can make that button visible
                                        // again.
                                        btnTemp.setTag(newEmptyBtn.getId());
                                        // INVISIBLE, unlike GONE, keeps the button's space, so the
                                        // other letter buttons do not shift.
                                        newEmptyBtn.setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                }
                            }
                        });
                        // Leaves the retry loop once this letter is placed, and the next letter of
                        // the title is dealt.
                        break;
                    }
                }while(true);
            }
            // Second pass over the 14 buttons of this tier: only those left empty by the dealing
            // get a filler letter from the first 26 of the pool.
            for (int i = 1; i <= 14; i++){
                String rand_id = "btnletter" + String.valueOf(i);
                final Button newEmptyBtn = findViewById(this.getResources().getIdentifier(rand_id, "id",
                        GameActivity.this.getPackageName()));
                if(newEmptyBtn.getText().toString() == "") {
                    // Filler letters can match answer letters; nothing keeps them distinct.
                    newEmptyBtn.setText(String.valueOf(letters[random.nextInt(26)]));
                    newEmptyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            for (int i = 0 ; i < letterCount; i++) {
                                Button btnTemp = findViewById(i);
                                if(btnTemp.getText().toString() == ""){
                                    btnTemp.setText(newEmptyBtn.getText());
                                    btnTemp.setTag(newEmptyBtn.getId());
                                    newEmptyBtn.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }
        else if(answerLetters.length <14)
        {
            // Seven to thirteen letters: three rows are shown and 21 buttons are used.
            letterRow3.setVisibility(View.VISIBLE);
            letterRow4.setVisibility(View.GONE);

            for (char c: answerLetters){
                do{
                    // Draws 1 to 21, covering every button of this tier; with at most 13 letters,
                    // free buttons remain for the retry loop.
                    String rand_id = "btnletter" + String.valueOf(random.nextInt(21) + 1);
                    final Button newEmptyBtn = findViewById(this.getResources().getIdentifier(rand_id, "id",
                            GameActivity.this.getPackageName()));

                    if(newEmptyBtn.getText().toString() == ""){
                        newEmptyBtn.setText(String.valueOf(c));
                        newEmptyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                for (int i = 0 ; i < letterCount; i++) {
                                    Button btnTemp = findViewById(i);
                                    if(btnTemp.getText().toString() == ""){
                                        btnTemp.setText(newEmptyBtn.getText());
                                        btnTemp.setTag(newEmptyBtn.getId());
                                        newEmptyBtn.setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                }
                            }
                        });
                        break;
                    }
                }while(true);
            }

            // Fills the rest of the 21 buttons; at least 8 are left for filler letters.
            for (int i = 1; i <= 21; i++){
                String rand_id = "btnletter" + String.valueOf(i);
                final Button newEmptyBtn = findViewById(this.getResources().getIdentifier(rand_id, "id",
                        GameActivity.this.getPackageName()));
                if(newEmptyBtn.getText().toString() == "") {
                    newEmptyBtn.setText(String.valueOf(letters[random.nextInt(26)]));
                    newEmptyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            for (int i = 0 ; i < letterCount; i++) {
                                Button btnTemp = findViewById(i);
                                if(btnTemp.getText().toString() == ""){
                                    btnTemp.setText(newEmptyBtn.getText());
                                    btnTemp.setTag(newEmptyBtn.getId());
                                    newEmptyBtn.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                    });
                }
            }

        }
        else{
            // Fourteen letters or more: all four rows and all 28 buttons are used.
            letterRow3.setVisibility(View.VISIBLE);
            letterRow4.setVisibility(View.VISIBLE);

            for (char c: answerLetters){
                do{
                    // Draws 1 to 28. Each letter needs its own free button, so the retry loop ends
                    // only if the title has at most 28 letters.
                    String rand_id = "btnletter" + String.valueOf(random.nextInt(28) + 1);
                    final Button newEmptyBtn = findViewById(this.getResources().getIdentifier(rand_id, "id",
                            GameActivity.this.getPackageName()));

                    if(newEmptyBtn.getText().toString() == ""){
                        newEmptyBtn.setText(String.valueOf(c));
                        newEmptyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                for (int i = 0 ; i < letterCount; i++) {
                                    Button btnTemp = findViewById(i);
                                    if(btnTemp.getText().toString() == ""){
                                        btnTemp.setText(newEmptyBtn.getText());
                                        btnTemp.setTag(newEmptyBtn.getId());
                                        newEmptyBtn.setVisibility(View.INVISIBLE);
                                        break;
                                    }
                                }
                            }
                        });
                        break;
                    }
                }while(true);
            }
            // In this tier a filler letter may also be İ or Ç, since the draw covers all 28 pool
            // entries.
            for (int i = 1; i <= 28; i++){
                String rand_id = "btnletter" + String.valueOf(i);
                final Button newEmptyBtn = findViewById(this.getResources().getIdentifier(rand_id, "id",
                        GameActivity.this.getPackageName()));
                if(newEmptyBtn.getText().toString() == "") {
                    newEmptyBtn.setText(String.valueOf(letters[random.nextInt(28)]));
                    newEmptyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            for (int i = 0 ; i < letterCount; i++) {
                                Button btnTemp = findViewById(i);
                                if(btnTemp.getText().toString() == ""){
                                    btnTemp.setText(newEmptyBtn.getText());
                                    btnTemp.setTag(newEmptyBtn.getId());
                                    newEmptyBtn.setVisibility(View.INVISIBLE);
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds the answer area from the current title: words split on underscores are laid out
     * over up to four rows, and words share a row, with a 16dp gap between them, when they fit the
     * branch's letter limit. Each slot is a 28dp button with 1dp margins whose id is the running
     * letterCount, so ids run 0, 1, 2 in reading order whatever the row. Tapping a slot clears its
     * letter and, if its tag holds a letter button id, makes that button visible again.
     * letterCount ends equal to the number of letters in the title without underscores.
     */
    private void showAnswerSlots() {
        // Restarts the numbering at 0 so slot ids match letter positions in the title.
        letterCount = 0;
        answerRow1.removeAllViews();
        answerRow2.removeAllViews();
        answerRow3.removeAllViews();
        answerRow4.removeAllViews();

        char[] row1Chars;
        char[] row2Chars = null;
        char[] row3Chars = null;
        char[] row4Chars = null;

        // StringTokenizer skips empty tokens, so doubled or leading underscores add no empty word;
        // a title with no letters makes the first nextToken throw.
        StringTokenizer st = new StringTokenizer(currentSong.getTitle(), "_");
        row1Chars = st.nextToken().toCharArray();

        if(st.hasMoreTokens()) {
            row2Chars = st.nextToken().toCharArray();
            if (st.hasMoreTokens()) {
                row3Chars = st.nextToken().toCharArray();
                if (st.hasMoreTokens()) {
                    row4Chars = st.nextToken().toCharArray();
                    // Words after the fourth join it on its row, so each of their letters gets a
                    // slot.
                    while (st.hasMoreTokens()) {
                        row4Chars = (new String(row4Chars) + st.nextToken()).toCharArray();
                    }
                }
            }
        }
        // One word: every slot goes on row 1, whatever its length.
        if(row2Chars == null){
            for (char c: row1Chars){
                final Button button = new Button(this);
                button.setBackgroundResource(R.drawable.txt_letter);
                // The running count becomes the id; revealLetter and checkAnswer find slots by
                // these ids.
                button.setId(letterCount);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button.setText("");
                        // Only a slot filled from a letter button carries that button's id as an
                        // Integer tag; a revealed slot keeps whatever tag it already had.
                        if(button.getTag() != null)
                        findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                    }
                });
                // Counted after setId, so the first slot is id 0.
                letterCount++;
                // Each slot takes 28dp plus 1dp on each side, 30dp across, so 10 slots need 300dp
                // of row width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                button.setLayoutParams(lp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answerRow1.addView(button);
                    }
                });
            }
        }
        else if(row3Chars == null){
            // Two words totalling at most 10 letters share row 1. Example: HEY_JUDE has 3 + 4 = 7
            // letters, so the gap goes before index 3, giving HEY, gap, JUDE.
            if((row1Chars.length + row2Chars.length) <= 10){

                // Loops over positions across both words rather than over characters, since only
                // the index is needed to place the gap.
                for(int i = 0 ; i < row1Chars.length + row2Chars.length; i++){
                    final Button button = new Button(this);
                    button.setId(letterCount);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            button.setText("");
                            if(button.getTag() != null)
                                findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                        }
                    });
                    letterCount++;

                    button.setBackgroundResource(R.drawable.txt_letter);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                    lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                    button.setLayoutParams(lp);
                    // Final copy of the loop index for the Runnable.
                    final int index = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View v = new View(GameActivity.this);
                            // The 16dp spacer widens the row: a two-word row of 10 letters takes
                            // 10 × 30 + 16 = 316dp.
                            v.setLayoutParams(new ViewGroup.LayoutParams((int)dpToPx(16),(int)dpToPx(16)));
                            // The index equal to the first word's length is the first letter of
                            // word 2, and the spacer is added just before it.
                            if(index == row1Chars.length){
                                answerRow1.addView(v);
                            }
                            answerRow1.addView(button);
                        }
                    });
                }
            }
            else{
                // More than 10 letters: word 1 goes on row 1 and word 2 on row 2, with no spacer.
                for(char c: row1Chars){
                    final Button button = new Button(this);
                    button.setId(letterCount);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            button.setText("");
                            if(button.getTag() != null)
                                findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                        }
                    });
                    letterCount++;
                    button.setBackgroundResource(R.drawable.txt_letter);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                    lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                    button.setLayoutParams(lp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerRow1.addView(button);
                        }
                    });
                }
                // The second word's slot ids continue after the first word's.
                for (char c: row2Chars){
                    final Button button = new Button(this);
                    button.setId(letterCount);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            button.setText("");
                            if(button.getTag() != null)
                                findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                        }
                    });
                    letterCount++;
                    button.setBackgroundResource(R.drawable.txt_letter);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                    lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                    button.setLayoutParams(lp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerRow2.addView(button);
                        }
                    });
                }
            }
        }
        else if(row4Chars == null){
            // Three words totalling at most 8 letters share row 1 with gaps. Example: LET_IT_BE
            // has 3 + 2 + 2 = 7, so spacers go before indices 3 and 5.
            if(row1Chars.length  + row2Chars.length  + row3Chars.length <= 8 ){
                for (int i = 0 ; i < row1Chars.length  + row2Chars.length  + row3Chars.length; i++){
                    final Button button = new Button(this);
                    button.setId(letterCount);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            button.setText("");
                            if(button.getTag() != null)
                                findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                        }
                    });
                    letterCount++;
                    button.setBackgroundResource(R.drawable.txt_letter);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                    lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                    button.setLayoutParams(lp);
                    final int index = i;
                    // row2Chars is assigned more than once, so it is not effectively final; this
                    // final copy lets the Runnable read it.
                    final char[] row2Copy = row2Chars;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // These are the first letters of words 2 and 3, indices 3 and 5 in the
                            // LET_IT_BE example.
                            if(index == row1Chars.length || index == row1Chars.length + row2Copy.length){
                                View v = new View(GameActivity.this);
                                v.setLayoutParams(new ViewGroup.LayoutParams((int)dpToPx(16),(int)dpToPx(16)));
                                answerRow1.addView(v);
                            }
                            answerRow1.addView(button);
                        }
                    });
                }
            }
            else{
                if(row2Chars.length  + row3Chars.length <= 10){
                    for(char c : row1Chars){
                        final Button button = new Button(this);
                        button.setId(letterCount);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                button.setText("");
                                if(button.getTag() != null)
                                    findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                            }
                        });
                        letterCount++;
                        button.setBackgroundResource(R.drawable.txt_letter);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                        lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                        button.setLayoutParams(lp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answerRow1.addView(button);
                            }
                        });
                    }

                    // Indices here count from the start of word 2, while the slot ids keep
                    // counting on from letterCount.
                    for(int i = 0 ; i < row2Chars.length + row3Chars.length; i++) {
                        final Button button = new Button(this);
                        button.setId(letterCount);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                button.setText("");
                                if(button.getTag() != null)
                                    findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                            }
                        });
                        letterCount++;

                        button.setBackgroundResource(R.drawable.txt_letter);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                        lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                        button.setLayoutParams(lp);
                        final int index = i;
                        final char[] row2Copy = row2Chars;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The index equal to word 2's length is the first letter of word 3
                                // within this row.
                                if(index == row2Copy.length){
                                    View v = new View(GameActivity.this);
                                    v.setLayoutParams(new ViewGroup.LayoutParams((int)dpToPx(16),(int)dpToPx(16)));
                                    answerRow2.addView(v);
                                }
                                answerRow2.addView(button);
                            }
                        });
                    }
                }
                else{
                    // Words 2 and 3 hold more than 10 letters together, so each of the three words
                    // gets its own row.
                    for(char c : row1Chars){
                        final Button button = new Button(this);
                        button.setId(letterCount);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                button.setText("");
                                if(button.getTag() != null)
                                    findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                            }
                        });
                        letterCount++;
                        button.setBackgroundResource(R.drawable.txt_letter);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                        lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                        button.setLayoutParams(lp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answerRow1.addView(button);
                            }
                        });
                    }

                    for (char c: row2Chars){
                        final Button button = new Button(this);
                        button.setId(letterCount);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                button.setText("");
                                if(button.getTag() != null)
                                    findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                            }
                        });
                        letterCount++;
                        button.setBackgroundResource(R.drawable.txt_letter);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                        lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                        button.setLayoutParams(lp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answerRow2.addView(button);
                            }
                        });
                    }
                    // Word 3 goes on row 3; row 4 stays empty for three-word titles.
                    for (char c: row3Chars){
                        final Button button = new Button(this);
                        button.setId(letterCount);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                button.setText("");
                                if(button.getTag() != null)
                                    findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                            }
                        });
                        letterCount++;
                        button.setBackgroundResource(R.drawable.txt_letter);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                        lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                        button.setLayoutParams(lp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answerRow3.addView(button);
                            }
                        });
                    }
                }
            }
        }
        else{
            // Four words, the fourth with any after it: one row if they total at most 10 letters.
            // Otherwise word 1 is split off, then words 2–4 share row 2 if they have at most 8
            // letters. Failing that, words 3–4 share row 3 if they have at most 10. Failing all of
            // these, each word gets its own row.
            if(row1Chars.length + row2Chars.length + row3Chars.length + row4Chars.length <= 10 ){
                // Loops over positions across all four word groups; letterCount still gives each
                // slot its id.
                for (int i = 0 ; i < (row1Chars.length + row2Chars.length + row3Chars.length + row4Chars.length); i++){
                    final Button button = new Button(this);
                    button.setId(letterCount);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            button.setText("");
                            if(button.getTag() != null)
                                findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                        }
                    });
                    letterCount++;
                    button.setBackgroundResource(R.drawable.txt_letter);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                    lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                    button.setLayoutParams(lp);
                    final int index = i;
                    // Final copies for the Runnable, since row2Chars and row3Chars are reassigned
                    // and so not effectively final.
                    final char[] row2Copy = row2Chars;
                    final char[] row3Copy = row3Chars;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Spacers go before the first letters of words 2, 3 and 4; for
                            // I_AM_THE_ONE, with lengths 1, 2, 3 and 3, these are indices 1, 3 and
                            // 6.
                            if(index == row1Chars.length || index == row1Chars.length + row2Copy.length || index == row1Chars.length + row2Copy.length + row3Copy.length){
                                View v = new View(GameActivity.this);
                                v.setLayoutParams(new ViewGroup.LayoutParams((int)dpToPx(16),(int)dpToPx(16)));
                                answerRow1.addView(v);
                            }
                            answerRow1.addView(button);
                        }
                    });
                }
            }
            else{
                // Example: STAND_BY_ME_NOW has 5 + 2 + 2 + 3 = 12 letters, more than 10, but BY,
                // ME and NOW total 7, so they share row 2.
                if(row2Chars.length + row3Chars.length  + row4Chars.length <= 8){
                    for(char c : row1Chars){
                        final Button button = new Button(this);
                        button.setId(letterCount);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                button.setText("");
                                if(button.getTag() != null)
                                    findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                            }
                        });
                        letterCount++;
                        button.setBackgroundResource(R.drawable.txt_letter);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                        lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                        button.setLayoutParams(lp);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answerRow1.addView(button);
                            }
                        });
                    }

                    // Indices count within row 2, starting from the first letter of word 2.
                    for(int i = 0 ; i < row2Chars.length + row3Chars.length+ row4Chars.length; i++) {
                        final Button button = new Button(this);
                        button.setId(letterCount);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                button.setText("");
                                if(button.getTag() != null)
                                    findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                            }
                        });
                        letterCount++;

                        button.setBackgroundResource(R.drawable.txt_letter);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                        lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                        button.setLayoutParams(lp);
                        final int index = i;
                        final char[] row2Copy = row2Chars;
                        final char[] row3Copy = row3Chars;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Gaps go before the first letters of words 3 and 4; for BY, ME,
                                // NOW these are indices 2 and 4.
                                if(index == row2Copy.length || index == row2Copy.length + row3Copy.length){
                                    View v = new View(GameActivity.this);
                                    v.setLayoutParams(new ViewGroup.LayoutParams((int)dpToPx(16),(int)dpToPx(16)));
                                    answerRow2.addView(v);
                                }
                                answerRow2.addView(button);
                            }
                        });
                    }
                }
                else{
                    // Words 2 to 4 hold more than 8 letters: words 1 and 2 get rows 1 and 2, and
                    // words 3 and 4 share row 3 when they total at most 10.
                    if(row3Chars.length  + row4Chars.length <= 10){
                        for(char c : row1Chars){
                            final Button button = new Button(this);
                            button.setId(letterCount);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    button.setText("");
                                    if(button.getTag() != null)
                                        findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                                }
                            });
                            letterCount++;
                            button.setBackgroundResource(R.drawable.txt_letter);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                            lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                            button.setLayoutParams(lp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    answerRow1.addView(button);
                                }
                            });
                        }

                        // Word 2 alone on row 2.
                        for (char c: row2Chars){
                            final Button button = new Button(this);
                            button.setId(letterCount);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    button.setText("");
                                    if(button.getTag() != null)
                                        findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                                }
                            });
                            letterCount++;
                            button.setBackgroundResource(R.drawable.txt_letter);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                            lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                            button.setLayoutParams(lp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    answerRow2.addView(button);
                                }
                            });
                        }

                        // Positions count from the start of word 3, and the gap goes where word 4
                        // begins.
                        for(int i = 0 ; i < row3Chars.length + row4Chars.length; i++) {
                            final Button button = new Button(this);
                            button.setId(letterCount);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    button.setText("");
                                    if(button.getTag() != null)
                                        findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                                }
                            });
                            letterCount++;

                            button.setBackgroundResource(R.drawable.txt_letter);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                            lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                            button.setLayoutParams(lp);
                            final int index = i;
                            // Final copy so the Runnable can read row3Chars, which is not
                            // effectively final.
                            final char[] row3Copy = row3Chars;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(index == row3Copy.length){
                                        View v = new View(GameActivity.this);
                                        v.setLayoutParams(new ViewGroup.LayoutParams((int)dpToPx(16),(int)dpToPx(16)));
                                        answerRow3.addView(v);
                                    }
                                    answerRow3.addView(button);
                                }
                            });
                        }
                    }
                    else{
                        // No grouping fits, so the four groups take a row each; the fourth may
                        // hold several words joined without gaps.
                        for(char c : row1Chars){
                            final Button button = new Button(this);
                            button.setId(letterCount);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    button.setText("");
                                    if(button.getTag() != null)
                                        findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                                }
                            });
                            letterCount++;
                            button.setBackgroundResource(R.drawable.txt_letter);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                            lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                            button.setLayoutParams(lp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    answerRow1.addView(button);
                                }
                            });
                        }

                        for (char c: row2Chars){
                            final Button button = new Button(this);
                            button.setId(letterCount);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    button.setText("");
                                    if(button.getTag() != null)
                                        findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                                }
                            });
                            letterCount++;
                            button.setBackgroundResource(R.drawable.txt_letter);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                            lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                            button.setLayoutParams(lp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    answerRow2.addView(button);
                                }
                            });
                        }
                        for (char c: row3Chars){
                            final Button button = new Button(this);
                            button.setId(letterCount);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    button.setText("");
                                    if(button.getTag() != null)
                                        findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                                }
                            });
                            letterCount++;
                            button.setBackgroundResource(R.drawable.txt_letter);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                            lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                            button.setLayoutParams(lp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    answerRow3.addView(button);
                                }
                            });
                        }
                        // Row 4 takes word 4 and every later word run together, so no gap
                        // separates them.
                        for (char c: row4Chars){
                            final Button button = new Button(this);
                            button.setId(letterCount);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    button.setText("");
                                    if(button.getTag() != null)
                                        findViewById(((Integer)button.getTag())).setVisibility(View.VISIBLE);
                                }
                            });
                            letterCount++;
                            button.setBackgroundResource(R.drawable.txt_letter);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)dpToPx(28), (int)dpToPx(28));
                            lp.setMargins((int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1), (int)dpToPx(1));
                            button.setLayoutParams(lp);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    answerRow4.addView(button);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes all 28 letter buttons squares a seventh of usableWidth wide, so seven fit across; for
     * example, 984px gives 140px. The new LinearLayout params replace whatever the layout file
     * set, so usableWidth must be computed first, as onCreate does by calling initScreenSize just
     * before this.
     */
    private void resizeLetterButtons(){
        Resources resource = getResources();
        for(int i = 1 ; i <= 28; i ++){
            Button btnLetter = findViewById(resource.getIdentifier("btnletter" + String.valueOf(i), "id",
                    GameActivity.this.getPackageName()));

            int letterSize = (int)(this.usableWidth / 7);
            LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(letterSize, letterSize);
            btnLetter.setLayoutParams(letterParams);
        }
    }

    /**
     * Stores the display width less 32dp of padding; for example, 1080px at a density of 3 gives
     * 1080 − 96 = 984px.
     */
    private void initScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float padding = dpToPx(32);
        this.usableWidth = size.x - padding;
    }

    /**
     * Requests a rewarded video only while none is loaded, using the builder that by now carries
     * the AdColony, AdMob and Vungle extras; in this code it is called once, from onCreate.
     */
    private void loadRewardedAd(){
        if(!rewardedAd.isLoaded()){
            rewardedAd.loadAd(getString(R.string.reward_ad_unit_id), adRequestBuilder.build());
        }
    }

    /**
     * Retires the shown song and shows a new one. When fewer than five songs remain, the list is
     * reloaded after markSongState(-1). The letter buttons are then cleared, the song at songIndex
     * is removed and its id passed to markSongState, and a random song from those left becomes
     * current. The screen is rebuilt in the order answer slots, emojis, letters. On the first call
     * songIndex is -1, so nothing is removed or marked.
     */
    private void nextSong() {
        // Checked before the removal, so a list of 4 is refilled while the finished song is still
        // in it.
        if(songs.size() < 5){
            songDb.markSongState(-1);
            songs = songDb.findSongsByLanguage(language);
            // The reloaded list holds the finished song again; point songIndex at it there, so
            // that the removal below drops that song.
            for (int i = 0 ; songIndex != -1 && i < songs.size(); i++) {
                if (songs.get(i).getId() == currentSong.getId()) {
                    songIndex = i;
                }
            }
        }
        // Clears the text of all 28 letter buttons, which showLetterButtons needs in order to see
        // them as free.
        resetLetterButtons();

        // -1 means no song has been shown yet, so there is none to retire.
        if(songIndex != -1){
            this.songs.remove(songIndex);
            songDb.markSongState(this.currentSong.getId());
        }

        // Random.nextInt throws on a bound of 0, so the list must hold at least one song here; the
        // index drawn lies between 0 and size-1.
        songIndex = this.random.nextInt(this.songs.size());
        this.currentSong = this.songs.get(songIndex);
        this.hintCount = 0;

        // Slots come first because they set letterCount and the slot ids that the letter buttons'
        // listeners fill.
        this.showAnswerSlots();
        this.showEmojis();
        this.showLetterButtons();
    }

    /**
     * Empties the text of all 28 letter buttons and makes each visible again, including those
     * hidden after a tap; their click listeners stay until showLetterButtons replaces them.
     */
    private void resetLetterButtons() {
        Resources resource = getResources();
        for(int i = 1 ; i <= 28; i ++){

            Button btnLetter = findViewById(resource.getIdentifier("btnletter" + String.valueOf(i), "id",
                    GameActivity.this.getPackageName()));
            btnLetter.setText("");
            btnLetter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the slot letters in id order and compares them, case-sensitively, with the title
     * stripped of underscores. Example: for HEY_JUDE the guess must be HEYJUDE; an empty slot adds
     * nothing, so a partly filled answer never matches. A match adds 3 credits at once and moves
     * to the next song after 2 seconds; a miss shows the wrong-answer toast.
     */
    private void checkAnswer(){
        // Blocks repeated taps while a correct answer waits for the delayed nextSong; both paths
        // turn the button back on.
        checkButton.setClickable(false);

        String guessName = "";
        for (int i = 0 ; i < letterCount ; i++){
            Button tempButton  = findViewById(i);
            guessName += tempButton.getText().toString();
        }
        if(guessName.equals(this.currentSong.getTitle().replace("_",""))){
            TastyToast.makeText(getApplicationContext(), getString(R.string.toast_true), 1, 1);

            // A Handler made with no arguments binds to the current thread's looper, here the UI
            // thread, so the delayed Runnable runs there too.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextSong();
                    checkButton.setClickable(true);
                }
            }, 2000);

            // Credit defaults to 20 when the key has never been written, the same default used
            // everywhere the balance is read.
            int credit = prefs.getInt("credit",20) + 3;
            creditText.setText(String.valueOf(credit));

            prefsEditor.putInt("credit", credit);
            prefsEditor.apply();
        }
        else{
            TastyToast.makeText(getApplicationContext(), getString(R.string.toast_wrong), 1, 3);
            checkButton.setClickable(true);
        }
    }

    /**
     * Handles the five action buttons and the earn-credit text, reading the balance once at the
     * start. Costs: a hint 4 credits, a letter 3, the singer 8, and a pass 5, though a pass needs
     * at least 10; for example, 12 credits leave 7 after a pass. When the balance is short, the
     * dialog's confirm button calls performClick on the earn-credit text, which re-enters this
     * method to show the rewarded ad if one is loaded.
     */
    @Override
    public void onClick(View view) {
        // Read once here; each branch works on this value and writes back the balance after what
        // it spends.
        int credit = prefs.getInt("credit",20);
        switch(view.getId()){
            case R.id.btnHint:
                // The balance is checked before the hint count, so a short balance shows the
                // no-credit dialog even after all three hints.
                if(credit >= 4) {
                    if(hintCount < 3 )
                    {
                        // Hints come from the song's choices in order, so the song needs at least
                        // three of them.
                        TastyToast.makeText(getApplicationContext(), this.currentSong.getChoices().get(hintCount), 1, 4);
                        hintCount++;

                        credit -= 4;
                        prefsEditor.putInt("credit", credit);
                        prefsEditor.apply();
                        creditText.setText(String.valueOf(credit));
                    }
                    else{
                        TastyToast.makeText(getApplicationContext(), getString(R.string.prompt_hint), 1, 3);
                    }
                }
                else{
                    final SweetAlertDialog dontHaveCredit = new SweetAlertDialog(GameActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dontHaveCredit.setTitleText(getString(R.string.prompt_noCredit))
                            .setContentText(getString(R.string.prompt_askEarn))
                            .setConfirmText(getString(R.string.prompt_yes))
                            .setCancelText(getString(R.string.prompt_no))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    dontHaveCredit.dismiss();
                                    earnCreditText.performClick();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dontHaveCredit.dismiss();
                                }
                            })
                            .setCancelable(true);

                    dontHaveCredit.show();
                }
                break;
            case R.id.btnGetLetter:
                if(credit >= 3) {
                    // revealLetter takes the 3 credits itself, and only when an empty slot exists.
                    revealLetter(credit);
                }
                else{
                    final SweetAlertDialog dontHaveCredit = new SweetAlertDialog(GameActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dontHaveCredit.setTitleText(getString(R.string.prompt_noCredit))
                            .setContentText(getString(R.string.prompt_askEarn))
                            .setConfirmText(getString(R.string.prompt_yes))
                            .setCancelText(getString(R.string.prompt_no))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    dontHaveCredit.dismiss();
                                    earnCreditText.performClick();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dontHaveCredit.dismiss();
                                }
                            })
                            .setCancelable(true);
                    dontHaveCredit.show();
                }
                break;
            case R.id.btnSinger:
                if(credit >= 8) {
                    credit -= 8;
                    prefsEditor.putInt("credit", credit);
                    prefsEditor.apply();
                    creditText.setText(String.valueOf(credit));
                    // Charged before the answer is shown, and each tap charges the full 8 again,
                    // even for the same song.
                    TastyToast.makeText(getApplicationContext(), this.currentSong.getAnswer(), 1, 4);
                }
                else{
                    final SweetAlertDialog dontHaveCredit = new SweetAlertDialog(GameActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dontHaveCredit.setTitleText(getString(R.string.prompt_noCredit))
                            .setContentText(getString(R.string.prompt_askEarn))
                            .setConfirmText(getString(R.string.prompt_yes))
                            .setCancelText(getString(R.string.prompt_no))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {

                                    // Here the earn-credit click comes before the dialog is
                                    // dismissed, the reverse of the other three branches.
                                    earnCreditText.performClick();
                                    dontHaveCredit.dismiss();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dontHaveCredit.dismiss();
                                }
                            })
                            .setCancelable(true);
                    dontHaveCredit.show();
                }
                break;
            case R.id.btnPass:
                // Needs 10 credits but takes 5; nextSong runs first, so the credit is taken only
                // once the new song is on screen.
                if(credit >= 10) {
                    nextSong();
                    credit -= 5;
                    prefsEditor.putInt("credit", credit);
                    prefsEditor.apply();
                    creditText.setText(String.valueOf(credit));
                }
                else{
                    final SweetAlertDialog dontHaveCredit = new SweetAlertDialog(GameActivity.this, SweetAlertDialog.ERROR_TYPE);
                    dontHaveCredit.setTitleText(getString(R.string.prompt_noCredit))
                            .setContentText(getString(R.string.prompt_askEarn))
                            .setConfirmText(getString(R.string.prompt_yes))
                            .setCancelText(getString(R.string.prompt_no))
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    dontHaveCredit.dismiss();
                                    earnCreditText.performClick();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dontHaveCredit.dismiss();
                                }
                            })
                            .setCancelable(true);
                    dontHaveCredit.show();
                }
            break;
            case R.id.btnCheck:
                checkAnswer();
            break;
            case R.id.twEarnCredit:
                // Shows the ad only once it has loaded; otherwise the not-available toast appears
                // and the credit stays as it was.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                }
                else{
                    TastyToast.makeText(getApplicationContext(), getString(R.string.toast_atmNotAvailable), 1, 5);
                }
                break;
        }
    }

    /**
     * Sets up ads, storage and views, then shows a song according to the intent's state extra.
     * Order matters: the mediation extras must be on adRequestBuilder before loadRewardedAd runs,
     * and usableWidth must be set before resizeLetterButtons and showEmojis. songDb, prefs and
     * every row view must exist before nextSong or the resume path builds the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        creditText = findViewById(R.id.twCredit);
        // Any locale language other than Turkish keeps the default "en".
        if(Locale.getDefault().getLanguage().equals("tr")){
            language = "tr";
        }

        // Set before AdColonyBundleBuilder.build() below, so the bundle carries this zone id.
        AdColonyBundleBuilder.setZoneId("YOUR_ADCOLONY_ZONE_ID");

        AdView mAdView = findViewById(R.id.adView);
        this.adRequestBuilder = new AdRequest.Builder();
        // The banner's request is built here, before the extras below are added to the builder.
        mAdView.loadAd(adRequestBuilder.build());
        adRequestBuilder.addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build());
        Bundle bundle = new Bundle();
        // One bundle holding this flag is given to both the AdMob and the Vungle adapter.
        bundle.putBoolean("_noRefresh", true);
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        adRequestBuilder.addNetworkExtrasBundle(VungleAdapter.class, bundle);
        // The activity is the listener, so onRewarded below receives the reward.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();

        songDb = new SongDatabase(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.prefsEditor = prefs.edit();

        initScreenSize();
        resizeLetterButtons();

        earnCreditText = findViewById(R.id.twEarnCredit);
        emojiContainer = findViewById(R.id.llEmojis);
        emojiRow1 = findViewById(R.id.llEmojis1);
        emojiRow2 = findViewById(R.id.llEmojis2);
        emojiRow3 = findViewById(R.id.llEmojis3);

        letterContainer = findViewById(R.id.llLetters);
        letterRow1 = findViewById(R.id.llLetters1);
        letterRow2 = findViewById(R.id.llLetters2);
        letterRow3 = findViewById(R.id.llLetters3);
        letterRow4 = findViewById(R.id.llLetters4);

        answerContainer = findViewById(R.id.llText);
        answerRow1 = findViewById(R.id.llText1);
        answerRow2 = findViewById(R.id.llText2);
        answerRow3 = findViewById(R.id.llText3);
        answerRow4 = findViewById(R.id.llText4);

        passButton = findViewById(R.id.btnPass);
        checkButton = findViewById(R.id.btnCheck);
        hintButton = findViewById(R.id.btnHint);
        letterButton = findViewById(R.id.btnGetLetter);
        singerButton = findViewById(R.id.btnSinger);

        passButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        letterButton.setOnClickListener(this);
        singerButton.setOnClickListener(this);

        this.nextCount = prefs.getInt("nextcount", 5);
        creditText.setText(String.valueOf(prefs.getInt("credit", 20)));

        this.earnCreditText.setOnClickListener(this);

        // The full list for the language; songCount keeps its size at startup.
        this.songs = songDb.findSongsByLanguage(language);
        this.songCount = this.songs.size();

        // getStringExtra returns null when the extra is absent, and the equals call below would
        // then throw, so the launching intent must carry it; any value other than "0" or "1"
        // leaves the screen without a song.
        this.state = getIntent().getStringExtra("state");

        // Fresh start: songIndex is still -1, so nextSong removes nothing.
        if(this.state.equals("0")) {
            this.nextSong();
        }
        else if(this.state.equals("1")) {
            // Resume the song saved on pause
            this.songIndex =  prefs.getInt("id", 0);

            // The saved index is applied to the list just loaded, and get throws if the index is
            // past its end.
            this.currentSong = this.songs.get(this.songIndex);
            // The hint count that onPause saved is not read back, so hints restart at 0.
            this.hintCount = 0;

            // Same build order as nextSong, but without resetLetterButtons and without removing
            // any song.
            this.showAnswerSlots();
            this.showEmojis();
            this.showLetterButtons();
        }
    }

    /**
     * Releases the rewarded ad before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        rewardedAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Saves the song name, the hint count and songIndex, then pauses the rewarded ad; onCreate
     * reads "id" back when started with state "1".
     */
    @Override
    protected void onPause() {

        prefsEditor.putString("song",this.currentSongName);
        prefsEditor.putInt("hint", this.hintCount);
        prefsEditor.putInt("id", this.songIndex);
        prefsEditor.apply();

        rewardedAd.pause(this);
        super.onPause();
    }

    /**
     * Resumes the rewarded ad paused in onPause.
     */
    @Override
    public void onResume() {
        rewardedAd.resume(this);
        super.onResume();
    }

    /**
     * Nothing happens on load; the earn-credit tap checks isLoaded itself.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    /**
     * Adds 10 credits when the ad grants its reward, whatever amount the RewardItem holds; for
     * example, 2 credits become 12, shown and stored together.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        TastyToast.makeText(getApplicationContext(), getString(R.string.toast_earned), 1, 1);
        int credit = prefs.getInt("credit", 20) + 10;

        prefsEditor.putInt("credit", credit);
        prefsEditor.apply();
        creditText.setText(String.valueOf(credit));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Nothing is requested again here, so until an ad loads, an earn-credit tap finds none and
     * shows the not-available toast.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }
}
