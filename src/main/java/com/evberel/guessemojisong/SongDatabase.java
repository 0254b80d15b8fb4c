/*
 * Creates the songs table on first open and fills it from the raw song list, one row per line.
 * findSongsByLanguage turns unmarked rows back into Song objects, and markSongState sets the state
 * column that decides which rows it returns. Marking a song drops it from later lists, so list
 * positions after it move down by one.
 */
package com.evberel.guessemojisong;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All songs in one table, seeded from res/raw/songs.txt when the database is created. A song
 * that was answered or passed has state 1 and is left out of findSongsByLanguage until
 * markSongState(-1) clears every mark.
 */
public class SongDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "songs.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * This order fixes the cursor indexes 0 to 4 that findSongsByLanguage reads.
     */
    private static final String[] COLUMNS = {"id", "title", "answer", "choices", "tags"};

    private final Context context;

    public SongDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Seeded rows set no state, so the default 0 starts every song unmarked.
        db.execSQL("CREATE TABLE songs (id INTEGER PRIMARY KEY AUTOINCREMENT, language TEXT NOT NULL, "
                + "title TEXT NOT NULL, answer TEXT NOT NULL, choices TEXT NOT NULL, tags TEXT NOT NULL, "
                + "state INTEGER NOT NULL DEFAULT 0)");

        // One song a line: language|TITLE|singer|hint;hint;hint|tag,tag
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.songs), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // A line with fewer than five fields, after split drops any trailing empty ones,
                // makes fields[4] throw ArrayIndexOutOfBoundsException.
                String[] fields = line.split("\\|");
                ContentValues values = new ContentValues();
                values.put("language", fields[0]);
                values.put("title", fields[1]);
                values.put("answer", fields[2]);
                values.put("choices", fields[3]);
                values.put("tags", fields[4]);
                db.insert("songs", null, values);
            }
        } catch (IOException e) {
            // SQLiteOpenHelper runs onCreate in a transaction, so this throw undoes the table and
            // the next open tries again.
            throw new IllegalStateException("Cannot read the song list", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every play mark is lost, since state is kept only in this table.
        db.execSQL("DROP TABLE IF EXISTS songs");
        onCreate(db);
    }

    /**
     * The unmarked songs of one language ("en" or "tr"), always in id order, so that a saved list
     * position finds the same song again.
     */
    public List<Song> findSongsByLanguage(String language) {
        List<Song> songs = new ArrayList<>();
        // For example, with ids 1 to 10 and id 4 marked, position 3 now holds id 5.
        Cursor cursor = getReadableDatabase().query("songs", COLUMNS, "language = ? AND state = 0",
                new String[]{language}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                // An empty stored string gives a one-item list holding "" rather than an empty
                // list.
                songs.add(new Song(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        Arrays.asList(cursor.getString(3).split(";")),
                        Arrays.asList(cursor.getString(4).split(","))));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /** Marks the song with this id as played; -1 unmarks every song. */
    public void markSongState(int id) {
        ContentValues values = new ContentValues();
        if (id == -1) {
            values.put("state", 0);
            // With no where clause, rows of every language are unmarked.
            getWritableDatabase().update("songs", values, null, null);
        } else {
            values.put("state", 1);
            // An id with no row updates nothing and raises no error.
            getWritableDatabase().update("songs", values, "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
