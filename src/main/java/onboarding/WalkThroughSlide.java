/*
 * A plain mutable holder for one walkthrough page, filled through its setters; the fields stay
 * null and 0 until set.
 */
package onboarding;

import androidx.annotation.DrawableRes;

/**
 * One page of the walkthrough: its title, text and image.
 */
public class WalkThroughSlide {

    private String title;
    private String description;
    /**
     * A drawable resource id; until setImageRes runs it is 0, which is never a valid resource.
     */
    @DrawableRes
    private int imageRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}
