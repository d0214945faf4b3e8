/*
 * Holds one keyword row of a puzzle item. The constructor stores all nine values as given, but
 * only the item id, the typed input and the reply can be read back, so the other ids are carried
 * and not exposed.
 */
package com.lorrelin.jinsha.object;

/**
 * A keyword of a puzzle item and the reply given when the player types it.
 */
public class PuzzleWordPack {
    private int id, puzzleId, puzzleItemId, guideId, spotKeyId, spotId;
    private String input, reply, type;

    public PuzzleWordPack(int id, int puzzleId, int puzzleItemId, int guideId, int spotKeyId, int spotId, String input, String reply, String type) {
        this.id = id;
        this.puzzleId = puzzleId;
        this.puzzleItemId = puzzleItemId;
        this.guideId = guideId;
        this.spotKeyId = spotKeyId;
        this.spotId = spotId;
        this.input = input;
        this.reply = reply;
        this.type = type;
    }

    public int getPuzzleItemId() {
        return puzzleItemId;
    }

    public String getInput() {
        return input;
    }

    public String getReply() {
        return reply;
    }
}
