/*
 * Holds one puzzle's texts, team record and flags, set once by the constructor, with items and
 * word packs attached later through setters. After construction, only the finish level and the two
 * lists can change. getItemBySpot looks items up per spot by a linear scan.
 */
package com.lorrelin.jinsha.object;

import java.util.ArrayList;

/**
 * A guide's puzzle: its messages, its team record and its items, one per spot. puzzleFinish 1 or
 * more unlocks the AR result, 2 or more the prize. The no-argument constructor makes a puzzle that
 * only carries items.
 */
public class Puzzle {
    private int id, guideId, puzzleNew, puzzleFinish, teamReset, type, resultArCheck;
    private String title, description, beginningMessage, beginningImage, endingMessage, endingImage, resultMessage, resultImage;
    /**
     * teamScore and teamTime are kept as strings exactly as given, with no parsing.
     */
    private String teamName, teamScore, teamTime, clearDate, beginningVoice, endingVoice;
    private boolean ignoreLocation;
    /**
     * Both lists stay null until their setters run, whichever constructor was used, so getItems
     * and getWordPacks may return null.
     */
    private ArrayList<PuzzleItem> items;
    private ArrayList<PuzzleWordPack> wordPacks;

    /**
     * Every field stays at its default (0, null or false) until items are set, so getId returns 0
     * for such a puzzle.
     */
    public Puzzle() {
    }

    public Puzzle(int puzzleId, int guideId, String title, String description, String beginningMessage, String beginningImage,
                  String endingMessage, String endingImage, String resultMessage, String resultImage, int puzzleNew, int puzzleFinish,
                  String teamName, String teamScore, String teamTime, String teamClearDate, int puzzleTeamReset, int type,
                  String beginningVoice, String endingVoice, int resultArCheck, boolean ignoreLocation) {
        this.id = puzzleId;
        this.guideId = guideId;
        this.title = title;
        this.description = description;
        this.beginningMessage = beginningMessage;
        this.beginningImage = beginningImage;
        this.endingMessage = endingMessage;
        this.endingImage = endingImage;
        this.resultMessage = resultMessage;
        this.resultImage = resultImage;
        this.puzzleNew = puzzleNew;
        this.puzzleFinish = puzzleFinish;
        this.teamName = teamName;
        this.teamScore = teamScore;
        this.teamTime = teamTime;
        this.clearDate = teamClearDate;
        this.teamReset = puzzleTeamReset;
        this.type = type;
        this.beginningVoice = beginningVoice;
        this.endingVoice = endingVoice;
        this.resultArCheck = resultArCheck;
        this.ignoreLocation = ignoreLocation;
    }

    public int getId() {
        return id;
    }

    public int getGuideId() {
        return guideId;
    }

    public int getType() {
        return type;
    }

    public int getPuzzleNew() {
        return puzzleNew;
    }

    public int getPuzzleFinish() {
        return puzzleFinish;
    }

    /**
     * Lets the finish level be raised in place, e.g. from 1 to 2, which by the thresholds above
     * also unlocks the prize.
     */
    public void setPuzzleFinish(int puzzleFinish) {
        this.puzzleFinish = puzzleFinish;
    }

    public int getResultARImageCheck() {
        return resultArCheck;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamScore() {
        return teamScore;
    }

    public String getTeamTime() {
        return teamTime;
    }

    public String getClearDate() {
        return clearDate;
    }

    public int getTeamReset() {
        return teamReset;
    }

    public String getBeginningVoice() {
        return beginningVoice;
    }

    public String getEndingVoice() {
        return endingVoice;
    }

    public ArrayList<PuzzleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PuzzleItem> items) {
        this.items = items;
    }

    public ArrayList<PuzzleWordPack> getWordPacks() {
        return wordPacks;
    }

    public void setWordPacks(ArrayList<PuzzleWordPack> wordPacks) {
        this.wordPacks = wordPacks;
    }

    /**
     * The item placed at the spot, or null.
     */
    public PuzzleItem getItemBySpot(int spotKeyId) {
        // A puzzle whose items were never set has no items, so the lookup answers null instead of
        // throwing.
        if (items == null) return null;
        // Null entries in the list are skipped; when two items share a spot, the first in list
        // order wins.
        for (PuzzleItem item : items) {
            if (item != null && item.getSpotKeyId() == spotKeyId) return item;
        }
        return null;
    }
}
