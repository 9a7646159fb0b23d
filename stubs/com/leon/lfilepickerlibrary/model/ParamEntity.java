// Stand-in for com.leon.lfilepickerlibrary.model.ParamEntity (LFilePicker, not served here): the
// picker's settings, passed to LFilePickerActivity under "param". LFilePicker sets the mode, the
// limit, the file types and the size; the rest keep their defaults.
package com.leon.lfilepickerlibrary.model;

import java.io.Serializable;

public class ParamEntity implements Serializable {
    private String title;
    private String titleColor;
    private String backgroundColor;
    private int titleStyle;
    private int iconStyle;
    private String addText;
    private String notFoundFiles;
    private String path;
    private String[] fileTypes;
    private boolean mutilyMode;
    private boolean chooseMode = true;
    private int maxNum;
    /** True: files smaller than fileSize are left out; false: files larger than it. */
    private boolean greater = true;
    private long fileSize;

    public String getTitle() {
        return title;
    }

    /** A colour for Color.parseColor, or null for the theme's. */
    public String getTitleColor() {
        return titleColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /** A text appearance style, 0 for none. */
    public int getTitleStyle() {
        return titleStyle;
    }

    public int getIconStyle() {
        return iconStyle;
    }

    /** The label of the confirm button, or null for the default. */
    public String getAddText() {
        return addText;
    }

    public String getNotFoundFiles() {
        return notFoundFiles;
    }

    /** The folder to start in; null for the storage root. */
    public String getPath() {
        return path;
    }

    public String[] getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String[] fileTypes) {
        this.fileTypes = fileTypes;
    }

    public boolean isMutilyMode() {
        return mutilyMode;
    }

    public void setMutilyMode(boolean mutilyMode) {
        this.mutilyMode = mutilyMode;
    }

    public boolean isChooseMode() {
        return chooseMode;
    }

    /** The most files one pick may hold; 0 or below for no limit. */
    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isGreater() {
        return greater;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
