/*
 * Runs a background file scan for the requested book types and shows the results in one tab per
 * type, each tab backed by a FileListFragment. onCreateView reads the ParamEntity and builds the
 * tabs. It falls back to the external storage root when no path is set, reuses or shows the
 * progress dialog, and starts FileScanTask with this fragment as callback. Each progress callback
 * updates the dialog counts and pushes each type's list into its tab. Finishing, a stop request or
 * destroy dismiss the dialog, and stop and destroy also cancel the task. The toolbar and menu live
 * on the host activity, which also gets back and page-switch requests.
 */
package file.picker;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.leon.lfilepickerlibrary.R;
import com.leon.lfilepickerlibrary.model.ParamEntity;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

import adapter.ScanPagerAdapter;
import callback.PickerCallback;
import callback.ScanCallback;
import app.loader.FileScanTask;
import app.loader.ScanResult;
import file.picker.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScanResultFragment extends Fragment implements ScanCallback, ScanProgressDialog.StopListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    @Nullable
    private ScanPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private FileScanTask scanTask;
    /**
     * Default scan root, read once when the fragment is constructed.
     */
    private final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private PickerCallback host;
    private LFilePickerActivity activity;
    private String scanPath;
    private ParamEntity param;
    @Nullable
    private ScanProgressDialog progressDialog;

    /**
     * Only a running task is cancelled; passing true lets the worker thread be interrupted.
     */
    private void cancelTask() {
        if (scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING) {
            scanTask.cancel(true);
        }
    }

    /**
     * Clearing the reference makes later progress updates and repeat calls skip the dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismissSafely();
            progressDialog = null;
        }
    }

    private void startScan(String path, String[] fileTypes) {
        scanTask = new FileScanTask(path, fileTypes, this);
        scanTask.execute();
    }

    /**
     * Runs on every progress update, replacing each tab's list with the latest result; tabs whose
     * FileListFragment has not yet built its adapter ignore the call. Each position matches its
     * type only when setupTabs received all six extensions in this order, and results must hold a
     * ScanResult under each key.
     */
    private void dispatchScanResults(Map results) {

        // Pages are addressed by fixed position: epub, txt, pdf, mobi, azw, azw3
        Fragment epubFragment = pagerAdapter.getFragment(0);
        if (epubFragment != null) {
            FileListFragment fileListFragment = (FileListFragment) epubFragment;
            ScanResult epubResult = (ScanResult) results.get("epub");
            fileListFragment.setFiles(epubResult.getItems());
        }

        Fragment txtFragment = pagerAdapter.getFragment(1);
        if (txtFragment != null) {
            FileListFragment fileListFragment = (FileListFragment) txtFragment;
            ScanResult txtResult = (ScanResult) results.get("txt");
            fileListFragment.setFiles(txtResult.getItems());
        }
        Fragment pdfFragment = pagerAdapter.getFragment(2);
        if (pdfFragment != null) {
            FileListFragment fileListFragment = (FileListFragment) pdfFragment;
            ScanResult result = (ScanResult) results.get("pdf");
            fileListFragment.setFiles(result.getItems());
        }

        Fragment mobiFragment = pagerAdapter.getFragment(3);
        if (mobiFragment != null) {
            FileListFragment fileListFragment = (FileListFragment) mobiFragment;
            ScanResult result = (ScanResult) results.get("mobi");
            fileListFragment.setFiles(result.getItems());
        }

        Fragment azwFragment = pagerAdapter.getFragment(4);
        if (azwFragment != null) {
            FileListFragment fileListFragment = (FileListFragment) azwFragment;
            ScanResult result = (ScanResult) results.get("azw");
            fileListFragment.setFiles(result.getItems());
        }

        Fragment azw3Fragment = pagerAdapter.getFragment(5);
        if (azw3Fragment != null) {
            FileListFragment fileListFragment = (FileListFragment) azw3Fragment;
            ScanResult result = (ScanResult) results.get("azw3");
            fileListFragment.setFiles(result.getItems());
        }

    }

    /**
     * Runs from onActivityCreated because the toolbar belongs to the activity layout; activity was
     * set in onAttach.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) activity.findViewById(com.leon.lfilepickerlibrary.R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            configureToolbar(actionBar);
        }
    }

    /**
     * Title falls back to the default string, a style of 0 keeps the default appearance, and
     * colours go through Color.parseColor, which accepts strings like "#FF0000" and throws
     * IllegalArgumentException for unknown ones.
     */
    private void configureToolbar(ActionBar actionBar) {
        String title = param.getTitle() != null ? param.getTitle() : getString(R.string.toolbar_title);
        actionBar.setTitle(title);
        if (param.getTitleStyle() != 0) {
            toolbar.setTitleTextAppearance(requireContext(), param.getTitleStyle());
        }
        if (param.getTitleColor() != null) {
            toolbar.setTitleTextColor(Color.parseColor(param.getTitleColor()));
        }
        if (param.getBackgroundColor() != null) {
            toolbar.setBackgroundColor(Color.parseColor(param.getBackgroundColor()));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onBack();
            }
        });
    }

    private void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tl_result);
        viewPager = (ViewPager) view.findViewById(R.id.vp_result);
    }

    public static ScanResultFragment newInstance(ParamEntity param) {

        Bundle args = new Bundle();
        // Read back under the same key in onCreateView.
        args.putSerializable("param", param);
        ScanResultFragment fragment = new ScanResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps titles and fragments in matching order, one pair per recognised extension;
     * unrecognised extensions get no tab. For example, {".pdf", ".txt"} gives Pdf at position 0
     * and Txt at position 1.
     */
    private void setupTabs(String[] fileTypes) {
        List<String> titles = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        for (String fileType : fileTypes) {
            switch (fileType) {
                case ".epub":
                    titles.add("Epub");
                    fragmentList.add(FileListFragment.newInstance(param));
                    break;
                case ".txt":
                    titles.add("Txt");
                    fragmentList.add(FileListFragment.newInstance(param));
                    break;
                case ".pdf":
                    titles.add("Pdf");
                    fragmentList.add(FileListFragment.newInstance(param));
                    break;
                case ".mobi":
                    titles.add("Mobi");
                    fragmentList.add(FileListFragment.newInstance(param));
                    break;
                case ".azw":
                    titles.add("Azw");
                    fragmentList.add(FileListFragment.newInstance(param));
                    break;
                case ".azw3":
                    titles.add("Azw3");
                    fragmentList.add(FileListFragment.newInstance(param));
                    break;
            }
        }

        pagerAdapter = new ScanPagerAdapter(getChildFragmentManager(), fragmentList, titles);
        // Keeps five pages on each side of the current one alive, so with six tabs every page
        // stays created and can receive scan updates.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an LFilePickerActivity; it owns the toolbar and also serves as the
        // PickerCallback.
        activity = (LFilePickerActivity) context;
        host = activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already on the toolbar before inflating, so entries do not pile up when
        // the menu is rebuilt.
        toolbar.getMenu().clear();
        inflater.inflate(R.menu.menu_scan_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        param = (ParamEntity) requireArguments().getSerializable("param");
        bindViews(view);
        setupTabs(param.getFileTypes());
        scanPath = param.getPath();
        // When TextUtils2.isEmpty reports the configured path empty, the scan uses rootPath.
        if (TextUtils2.isEmpty(scanPath)) {
            scanPath = rootPath;
        }
        // After recreation the child manager may still hold the dialog under "SCAN_DIALOG", so it
        // is reused rather than shown twice. In both cases this fragment is set as its listener
        // again, since the dialog's listener field is not saved.
        Fragment restored = getChildFragmentManager().findFragmentByTag("SCAN_DIALOG");
        if (restored instanceof ScanProgressDialog) {
            progressDialog = (ScanProgressDialog) restored;
        } else {
            progressDialog = ScanProgressDialog.newInstance();
            progressDialog.showProgress(getChildFragmentManager(), "SCAN_DIALOG");
        }
        progressDialog.setStopListener(this);
        // A new scan starts each time the view is created.
        startScan(scanPath, param.getFileTypes());
        return view;
    }

    @Override
    public void onDestroy() {
        // Closes the dialog and cancels a running scan, so neither outlives the fragment.
        dismissProgressDialog();
        cancelTask();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onFilesFound(String type, List result) {
    }

    @Override
    public void onScanFinished(String type, Map files) {
        // Only closes the dialog; the tabs were already filled through onScanProgress.
        dismissProgressDialog();
    }

    @Override
    public void onScanProgress(Map results) {
        // Expects ScanResult values under all six keys; the epub entry's getCount supplies the
        // scanned total.
        ScanResult epubResult = (ScanResult) results.get("epub");
        // The dialog may already be gone after a stop, or not yet added; counts are skipped then,
        // but the tabs are still updated.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.updateCounts(
                    epubResult.getCount(),
                    epubResult.getItems().size(),
                    ((ScanResult) results.get("txt")).getItems().size(),
                    ((ScanResult) results.get("pdf")).getItems().size(),
                    ((ScanResult) results.get("mobi")).getItems().size(),
                    ((ScanResult) results.get("azw")).getItems().size(),
                    ((ScanResult) results.get("azw3")).getItems().size()
            );
        }
        dispatchScanResults(results);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Invoked by the dialog's stop button and by its dismissal.
     */
    @Override
    public void onStopRequested() {
        cancelTask();
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_selecteall_cancel) {
            // Select-all acts only on the tab currently shown, and the item is passed on so its
            // title can flip.
            Fragment fragment = pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
            if (fragment instanceof FileListFragment) {
                FileListFragment fileListFragment = (FileListFragment) fragment;
                fileListFragment.onSelectAllClicked(item);
            }
        } else if (item.getItemId() == R.id.action_browser) {
            host.switchPage(1);
        }

        // Returns true for every item, so every selection counts as handled here.
        return true;
    }
}
