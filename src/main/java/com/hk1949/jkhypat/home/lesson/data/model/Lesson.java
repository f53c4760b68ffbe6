/*
 * Holds a lesson's numeric id, an int picture value and a name, with a constructor that sets all
 * three and plain getters and setters.
 */
package com.hk1949.jkhypat.home.lesson.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

public class Lesson extends DataModel {

    private int lessonId;
    /**
     * Stored as an int, not as a text address; whatever code builds the object decides what the
     * number means.
     */
    private int lessonPic;
    private String lessonName;

    public Lesson(int lessonId, int lessonPic, String lessonName) {
        this.lessonId = lessonId;
        this.lessonPic = lessonPic;
        this.lessonName = lessonName;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getLessonPic() {
        return lessonPic;
    }

    public void setLessonPic(int lessonPic) {
        this.lessonPic = lessonPic;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }
}
