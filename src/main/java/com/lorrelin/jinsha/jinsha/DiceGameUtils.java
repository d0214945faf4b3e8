/*
 * Simulates one dice round in which each die shows one of six local products, each worth a
 * configured score, and builds a Chinese text report of the throw and the scoring. The constructor
 * stores the six scores and the settings and throws once right away, so totalScore holds a result
 * as soon as the object exists. Each later throwDice call overwrites totalScore and returns a
 * fresh report. Faces come from getDiceRandom and names from getDiceIndexName, both keyed by face
 * index 0 to 5.
 */
package com.lorrelin.jinsha.jinsha;

import java.util.concurrent.ThreadLocalRandom;

public class DiceGameUtils {
    /**
     * Points for faces 0 to 5 in order, so score1 is the value of face 0.
     */
    int score1;
    int score2;
    int score3;
    int score4;
    int score5;
    int score6;
    int diceNum;
    int totalScore;
    int throwTimes;

    int scoreThreshold;
    boolean hasBonus;

    int rewards;
    int accumulatedRewards;
    int playTimesLeft;
    int accumulatedPlayTimes;
    int accumulatedWinTimes;

    int highScore;
    int[] scoreFavors;

    public DiceGameUtils(int score1, int score2, int score3, int score4, int score5, int score6, int diceNum, int throwTimes, int scoreThreshold){
        this.score1 = score1;
        this.score2 = score2;
        this.score3 = score3;
        this.score4 = score4;
        this.score5 = score5;
        this.score6 = score6;
        this.diceNum = diceNum;
        this.throwTimes = throwTimes;
        this.scoreThreshold = scoreThreshold;

        // Throws once during construction so totalScore is valid immediately; the returned report
        // is discarded.
        throwDice();
    }

    /**
     * Throws six dice and returns the report, resetting totalScore first so it reflects only this
     * throw. The score is each face's points times its count, plus a bonus of 10, 20 or 30 for a
     * face seen 3, 4 or 5 times. Six of one face earns no bonus. For example, with score1 = 5 and
     * face 0 thrown three times, that face adds 15 plus 10, so 25.
     */
    public String throwDice(){
        totalScore = 0;
        int[] result = new int[6];
        // resultCounter[f] counts how often face f came up; the six counts always add up to 6.
        int[] resultCounter = new int[6];
        resultCounter[0] = 0;
        resultCounter[1] = 0;
        resultCounter[2] = 0;
        resultCounter[3] = 0;
        resultCounter[4] = 0;
        resultCounter[5] = 0;

        String resultString = "";

        //Initialization
        resultString += "本次骰出的結果為:\n";

        //Start Throwing Dice
        for(int i = 0; i < 6; i++){
            // Each face index lies in 0 to 5, so it is always a valid index into resultCounter.
            result[i] = getDiceRandom();
            resultCounter[result[i]]++;

            resultString += getDiceIndexName(result[i]);
            resultString += "(";

            switch(result[i]){
                case 0:
                    resultString += score1;
                    break;
                case 1:
                    resultString += score2;
                    break;
                case 2:
                    resultString += score3;
                    break;
                case 3:
                    resultString += score4;
                    break;
                case 4:
                    resultString += score5;
                    break;
                case 5:
                    resultString += score6;
                    break;
                default:
                    break;
            }

            resultString += "分)";

            // Faces are separated by commas, and the last one ends the throw section with a blank
            // line.
            if(i < 5){
                resultString += ", ";
            }else{
                resultString += "\n\n";
            }
        }

        resultString += "得分計算:\n";

        for(int i = 0; i < 6; i++){
            switch(i){
                case 0:
                    totalScore += score1 * resultCounter[i];
                    resultString += resultCounter[i] + "次" + getDiceIndexName(i) + ", 得到" + score1 * resultCounter[i] + "分";
                    break;
                case 1:
                    totalScore += score2 * resultCounter[i];
                    resultString += resultCounter[i] + "次" + getDiceIndexName(i) + ", 得到" + score2 * resultCounter[i] + "分";
                    break;
                case 2:
                    totalScore += score3 * resultCounter[i];
                    resultString += resultCounter[i] + "次" + getDiceIndexName(i) + ", 得到" + score3 * resultCounter[i] + "分";
                    break;
                case 3:
                    totalScore += score4 * resultCounter[i];
                    resultString += resultCounter[i] + "次" + getDiceIndexName(i) + ", 得到" + score4 * resultCounter[i] + "分";
                    break;
                case 4:
                    totalScore += score5 * resultCounter[i];
                    resultString += resultCounter[i] + "次" + getDiceIndexName(i) + ", 得到" + score5 * resultCounter[i] + "分";
                    break;
                case 5:
                    totalScore += score6 * resultCounter[i];
                    resultString += resultCounter[i] + "次" + getDiceIndexName(i) + ", 得到" + score6 * resultCounter[i] + "分";
                    break;
                default:
                    break;
            }

            resultString += "\n";

            // Counts of 0, 1, 2 or 6 match no case and add no bonus.
            switch(resultCounter[i]){
                case 3:
                    totalScore +=  10;
                    resultString += "(出現3次相同土產, 額外得到10分)\n";
                    break;
                case 4:
                    totalScore +=  20;
                    resultString += "(出現4次相同土產, 額外得到20分)\n";
                    break;
                case 5:
                    totalScore +=  30;
                    resultString += "(出現5次相同土產, 額外得到30分)\n";
                    break;
            }
        }

        resultString += "遊戲結果: 總得分為" + totalScore + "分";

        return resultString;
    }

    private int getDiceRandom(){
        // nextInt's upper bound is exclusive, so this gives 0 to 5 inclusive with equal chance.
        int diceIndex = ThreadLocalRandom.current().nextInt(0, 5 + 1);
        return diceIndex;
    }

    /**
     * Maps a face index to its product name; any index outside 0 to 5 gives an empty string.
     */
    private String getDiceIndexName(int index){
        switch(index){
            case 0:
                return "花生酥";
            case 1:
                return "貢糖";
            case 2:
                return "高粱";
            case 3:
                return "牛肉乾";
            case 4:
                return "菜刀";
            case 5:
                return "風獅爺";
            default:
                return "";
        }
    }
}
