/*
 * Maps each RoundingMode ordinal to a case number from 1 to 8, so a switch can branch on
 * CASE_BY_ORDINAL[mode.ordinal()]; a mode with no entry reads 0.
 */
package unnamed;

import java.math.RoundingMode;

// RoundingMode 序号到 switch 分支编号的映射表
public abstract class RoundingModeMap {

    /**
     * Sized from values() when the class loads, so every ordinal of the enum present at run time
     * is a valid index.
     */
    public static final int[] CASE_BY_ORDINAL = new int[RoundingMode.values().length];

    static {
        // Each store has its own catch, so a NoSuchFieldError for one constant leaves the other
        // entries filled.
        try {
            CASE_BY_ORDINAL[RoundingMode.UNNECESSARY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[RoundingMode.DOWN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[RoundingMode.FLOOR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[RoundingMode.UP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[RoundingMode.CEILING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[RoundingMode.HALF_DOWN.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[RoundingMode.HALF_UP.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            CASE_BY_ORDINAL[RoundingMode.HALF_EVEN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
    }
}
