/*
 * A plain holder of id, name and level code, filled and read through setters and getters.
 */
package com.selmelia.wpchat.nbrrt.android.entity.dy;

/**
 * Row model for question_type. levelCode is hierarchical: a grade's code is the prefix of the
 * codes of its subjects. The all-zero id stands for "all".
 */
public class QuestionType {

    private String id;
    private String name;
    /**
     * Belongs to a grade by prefix: with a grade code "01", a subject code "0103" starts with it,
     * so the subject falls under that grade.
     */
    private String levelCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }
}
