// Stand-in for com.leon.lfilepickerlibrary.ui.LFilePickerActivity (the LFilePicker fork the app
// used, not served here): hosts the app's picker pages (file.picker), browsing (page 1) or the
// storage scan (page 2), under a toolbar, and returns the chosen paths under "paths".
package com.leon.lfilepickerlibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.leon.lfilepickerlibrary.R;
import com.leon.lfilepickerlibrary.model.ParamEntity;

import java.util.ArrayList;
import java.util.List;

import callback.PickerCallback;
import file.picker.FilePickerFragment;
import file.picker.ScanResultFragment;

public class LFilePickerActivity extends AppCompatActivity implements PickerCallback {
    private ParamEntity param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = (ParamEntity) getIntent().getSerializableExtra("param");
        setContentView(R.layout.lfile_activity_picker);
        if (savedInstanceState == null) {
            switchPage(1);
        }
    }

    /** Ends the pick with these paths, unless they are more than the allowed number. */
    @Override
    public void onConfirm(List paths, String path) {
        if (param.getMaxNum() > 0 && paths.size() > param.getMaxNum()) {
            Toast.makeText(this, R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> chosen = new ArrayList<>();
        for (Object p : paths) {
            chosen.add((String) p);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", chosen));
        finish();
    }

    @Override
    public void onBack() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** 1: browse folders, 2: scan the storage for books. */
    @Override
    public void switchPage(int page) {
        Fragment fragment = page == 2 ? ScanResultFragment.newInstance(param) : FilePickerFragment.newInstance(param);
        getSupportFragmentManager().beginTransaction().replace(R.id.lfile_container, fragment).commit();
    }
}
