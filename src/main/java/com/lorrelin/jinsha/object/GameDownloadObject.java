/*
 * Tracks one guide's download through fields changed by setters; a new object starts with status
 * 0, which is none of the listed states, and progress 0.
 */
package com.lorrelin.jinsha.object;

/**
 * Download state of one guide: status 1 downloading, 2 done, 3 network failure, 4 cancelled.
 */
public class GameDownloadObject {
    private int gameId, downloadStatus, downloadPerProgress;
    private String gameDataString;

    /**
     * Only the game id is fixed here; everything else changes through setters.
     */
    public GameDownloadObject(int id) {
        this.gameId = id;
    }

    public int getGameId() {
        return gameId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadPerProgress(int downloadPerProgress) {
        this.downloadPerProgress = downloadPerProgress;
    }

    public void setGameDataString(String gameDataString) {
        this.gameDataString = gameDataString;
    }
}
