// Stand-in for com.leon.lfilepickerlibrary.LFilePicker (LFilePicker, not served here): the builder
// that opens LFilePickerActivity for a result; the chosen paths come back under "paths".
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.model.ParamEntity;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private final ParamEntity param = new ParamEntity();

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Whether several files may be picked. */
    public LFilePicker withMutilyMode(boolean isMutily) {
        param.setMutilyMode(isMutily);
        return this;
    }

    public LFilePicker withMaxNum(int num) {
        param.setMaxNum(num);
        return this;
    }

    /** File name endings to list, e.g. ".epub". */
    public LFilePicker withFileFilter(String[] fileTypes) {
        param.setFileTypes(fileTypes);
        return this;
    }

    /** Size limit in bytes; files below it are left out. */
    public LFilePicker withFileSize(long fileSize) {
        param.setFileSize(fileSize);
        return this;
    }

    public void start() {
        if (activity == null) {
            throw new IllegalStateException("You must pass an Activity by withActivity");
        }
        Intent intent = new Intent(activity, LFilePickerActivity.class);
        intent.putExtra("param", param);
        activity.startActivityForResult(intent, requestCode);
    }
}
