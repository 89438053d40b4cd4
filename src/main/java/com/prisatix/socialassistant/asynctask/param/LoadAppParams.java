package com.prisatix.socialassistant.asynctask.param;

/**
 * The page to load and the search keyword; a null keyword loads every app.
 */
public class LoadAppParams {
    private int page;
    private String keyword;

    public LoadAppParams(int page, String keyword) {
        this.page = page;
        this.keyword = keyword;
    }

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }
}
