/*
 * Holds one puzzle question at a spot with its hint, answer feedback and before and after stories,
 * all set by the constructor. After that, only the wrong-answer count changes, by one for each
 * setAnsCount call. Story images are parsed from their stored text on every request and returned
 * one entry at a time by index, with an empty string for anything that cannot be read.
 */
package com.lorrelin.jinsha.object;

import org.json.JSONArray;

/**
 * The question of a puzzle at one spot, with its hint, answer messages and stories. The story
 * images are a JSON array of image uris. answerCount counts the wrong answers given.
 */
public class PuzzleItem {
    /**
     * ansCount starts from the answerCount argument rather than 0, so an item can be built with
     * wrong answers already counted.
     */
    private int id, puzzleId, guideId, spotKeyId, spotId, ansCount, isHtml, difficulty;
    private String hintMsg, hintImg, hintTitle, title, question, answer;
    private String answerHintMsg, answerHintImg, answerHintTitle, answerCorrectMsg, answerCorrectImg, answerCorrectTitle;
    /**
     * type is a string here, unlike the int type of Puzzle.
     */
    private String answerWrongMsg, answerWrongImg, answerWrongTitle, type, solvingContent, questionHtml;
    private String storyBeforeTitle, storyBeforeContent, storyBeforeImage, storyAfterTitle, storyAfterContent, storyAfterImage;

    /**
     * Arguments are copied in order to fields with shorter names, e.g. hintMessage to hintMsg and
     * answerCount to ansCount; no value is checked or defaulted.
     */
    public PuzzleItem(int puzzleItemId, int puzzleId, int guideId, int spotKeyId, int spotId, String hintMessage, String hintImage,
                      String hintTitle, String title, String question, String answer, String answerHintMessage, String answerHintImage,
                      String answerHintTitle, String answerCorrectMessage, String answerCorrectImage, String answerCorrectTitle,
                      String answerWrongMessage, String answerWrongImage, String answerWrongTitle, String type, String solvingContent,
                      int answerCount, int isHtml, String questionHtml, int difficulty, String storyBeforeTitle, String storyBeforeContent,
                      String storyBeforeImage, String storyAfterTitle, String storyAfterContent, String storyAfterImage) {
        this.id = puzzleItemId;
        this.puzzleId = puzzleId;
        this.guideId = guideId;
        this.spotKeyId = spotKeyId;
        this.spotId = spotId;
        this.hintMsg = hintMessage;
        this.hintImg = hintImage;
        this.hintTitle = hintTitle;
        this.title = title;
        this.question = question;
        this.answer = answer;
        this.answerHintMsg = answerHintMessage;
        this.answerHintImg = answerHintImage;
        this.answerHintTitle = answerHintTitle;
        this.answerCorrectMsg = answerCorrectMessage;
        this.answerCorrectImg = answerCorrectImage;
        this.answerCorrectTitle = answerCorrectTitle;
        this.answerWrongMsg = answerWrongMessage;
        this.answerWrongImg = answerWrongImage;
        this.answerWrongTitle = answerWrongTitle;
        this.type = type;
        this.solvingContent = solvingContent;
        this.ansCount = answerCount;
        // isHtml is kept as an int flag, and questionHtml is stored next to question; choosing
        // which one to show is left to the caller.
        this.isHtml = isHtml;
        this.questionHtml = questionHtml;
        this.difficulty = difficulty;
        this.storyBeforeTitle = storyBeforeTitle;
        this.storyBeforeContent = storyBeforeContent;
        this.storyBeforeImage = storyBeforeImage;
        this.storyAfterTitle = storyAfterTitle;
        this.storyAfterContent = storyAfterContent;
        this.storyAfterImage = storyAfterImage;
    }

    public int getId() {
        return id;
    }

    public int getPuzzleId() {
        return puzzleId;
    }

    public int getGuideId() {
        return guideId;
    }

    public int getSpotKeyId() {
        return spotKeyId;
    }

    public int getAnsCount() {
        return ansCount;
    }

    /**
     * Counts one more wrong answer.
     */
    public void setAnsCount() {
        // Adds one per call with no upper bound; past Integer.MAX_VALUE the int count would wrap
        // to a negative value.
        ansCount++;
    }

    public int getIsHtml() {
        return isHtml;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getHintMsg() {
        return hintMsg;
    }

    public String getHintImg() {
        return hintImg;
    }

    public String getHintTitle() {
        return hintTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionHtml() {
        return questionHtml;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnswerHintMsg() {
        return answerHintMsg;
    }

    public String getAnswerHintImg() {
        return answerHintImg;
    }

    public String getAnswerHintTitle() {
        return answerHintTitle;
    }

    public String getAnswerCorrectMsg() {
        return answerCorrectMsg;
    }

    public String getAnswerCorrectImg() {
        return answerCorrectImg;
    }

    public String getAnswerCorrectTitle() {
        return answerCorrectTitle;
    }

    public String getAnswerWrongMsg() {
        return answerWrongMsg;
    }

    public String getAnswerWrongImg() {
        return answerWrongImg;
    }

    public String getAnswerWrongTitle() {
        return answerWrongTitle;
    }

    public String getSolvingContent() {
        return solvingContent;
    }

    public String getStoryBeforeTitle() {
        return storyBeforeTitle;
    }

    public String getStoryBeforeContent() {
        return storyBeforeContent;
    }

    /**
     * The index arrives as text and is parsed to an int, e.g. "0" gives the first uri in the
     * array.
     */
    public String getStoryBeforeImage(String index) {
        return imageAt(storyBeforeImage, index);
    }

    public String getStoryAfterTitle() {
        return storyAfterTitle;
    }

    public String getStoryAfterContent() {
        return storyAfterContent;
    }

    public String getStoryAfterImage(String index) {
        return imageAt(storyAfterImage, index);
    }

    /**
     * Parses the whole JSON array on every call. For ["a.png","b.png"], index "1" gives "b.png";
     * index "5" or "-1" is out of range, so optString falls back to ""; a non-numeric index or
     * text that is not a JSON array throws and is caught, which also gives "".
     */
    private static String imageAt(String images, String index) {
        try {
            return new JSONArray(images).optString(Integer.parseInt(index), "");
        } catch (Exception e) {
            return "";
        }
    }
}
