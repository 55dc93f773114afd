/*
 * Holds one menu entry: a theme id and name with resource ids for its normal and selected icons,
 * all fixed by the constructor.
 */
package com.galravia.android.model;

/**
 * 菜单选项对象
 */
public class MenuModel {
    /**
     * Set only through setThemeUrl, so it stays null until that is called.
     */
    private String themeUrl;
    private int themeId;
    private String themeName;
    private int normalIcon;
    private int selectedIcon;

    public MenuModel(int themeId, String themeName, int normalIcon, int selectedIcon) {
        this.themeId = themeId;
        this.themeName = themeName;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public void setThemeUrl(String themeUrl) {
        this.themeUrl = themeUrl;
    }

    public String getThemeUrl() {
        return themeUrl;
    }
}
