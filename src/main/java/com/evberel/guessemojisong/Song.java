/*
 * Plain value holder that SongDatabase builds from one table row. Its getters hand out the stored
 * lists themselves, not copies.
 */
package com.evberel.guessemojisong;

import java.util.ArrayList;
import java.util.List;

/**
 * One song of the game. The title is the answer to guess: capital letters, words joined by "_".
 * Tags name mipmap resources, one emoji each; choices are the hint texts; answer is the singer.
 */
public class Song {

    private int id;
    private String title = "";
    private String answer = "";
    private List<String> choices = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    /**
     * The empty constructor leaves id 0, empty strings and empty lists rather than nulls.
     */
    public Song() {
    }

    /**
     * Keeps the given lists as they are and makes no copy or check.
     */
    public Song(int id, String title, String answer, List<String> choices, List<String> tags) {
        this.id = id;
        this.title = title;
        this.answer = answer;
        this.choices = choices;
        this.tags = tags;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }

    public List<String> getChoices() {
        return choices;
    }

    public List<String> getTags() {
        return tags;
    }
}
