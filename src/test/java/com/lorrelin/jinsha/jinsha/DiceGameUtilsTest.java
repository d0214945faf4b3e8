/*
 * Rolls the dice game 300 times and scores each roll again from the faces its report lists. Each
 * face scores its index plus one per die, and a face that appears exactly 3, 4 or 5 times adds 10,
 * 20 or 30. The recomputed score must match both totalScore and the last line of the report.
 */
package com.lorrelin.jinsha.jinsha;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class DiceGameUtilsTest {
    private static final List<String> FACES = Arrays.asList("花生酥", "貢糖", "高粱", "牛肉乾", "菜刀", "風獅爺");
    /**
     * Indexed by how many dice show a face, from 0 to 6: only counts 3, 4 and 5 earn a bonus.
     */
    private static final int[] BONUS = {0, 0, 0, 10, 20, 30, 0};

    /**
     * Each roll scores its faces' points plus 10/20/30 for exactly 3/4/5 of a face, as its report
     * lists them.
     */
    @Test
    public void scoreIsFacePointsPlusTheBonusForThreeFourOrFiveOfAFace() {
        DiceGameUtils game = new DiceGameUtils(1, 2, 3, 4, 5, 6, 6, 1, 0);
        for (int roll = 0; roll < 300; roll++) {
            String report = game.throwDice();
            // The report's second line lists the dice as name(...) entries separated by ", ".
            String dice = report.split("\n")[1];
            int[] counts = new int[6];
            for (String die : dice.split(", ")) counts[FACES.indexOf(die.substring(0, die.indexOf('(')))]++;
            int expected = 0;
            // For example, three 高粱 (index 2) score 3·3 + 10 = 19.
            for (int face = 0; face < 6; face++) expected += counts[face] * (face + 1) + BONUS[counts[face]];
            assertEquals(report, expected, game.totalScore);
            assertEquals(report, "遊戲結果: 總得分為" + expected + "分", report.substring(report.lastIndexOf('\n') + 1));
        }
    }
}
