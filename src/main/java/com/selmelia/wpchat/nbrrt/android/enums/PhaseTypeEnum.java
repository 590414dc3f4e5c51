/*
 * Maps school-phase codes 1 to 3 to constants and to their Chinese labels, which toString returns.
 */
package com.selmelia.wpchat.nbrrt.android.enums;

/**
 * 学段：1：小学，2：初中，3：高中
 * 
 * 
 */
public enum PhaseTypeEnum {
    PRIMARY(1), JUNIOR(2), SENIOR(3);

    private PhaseTypeEnum(int value) {
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String); codes outside 1 to 3, such as 0 or 4, return null.
     */
    public static PhaseTypeEnum valueOf(int value) {
        PhaseTypeEnum phaseTypeEnum = null;
        switch (value) {
        case 1:
            phaseTypeEnum = PRIMARY;
            break;
        case 2:
            phaseTypeEnum = JUNIOR;
            break;
        case 3:
            phaseTypeEnum = SENIOR;
            break;
        }
        return phaseTypeEnum;
    }

    public String getDescription() {
        String des = "";
        switch (this) {
        case PRIMARY:
            des = "小学";
            break;
        case JUNIOR:
            des = "初中";
            break;
        case SENIOR:
            des = "高中";
            break;
        }
        return des;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Changes the value on the shared constant, but valueOf(int) switches on literals, so
     * valueOf(1) still returns PRIMARY afterwards.
     */
    public void setValue(int value) {
        this.value = value;
    }
}
