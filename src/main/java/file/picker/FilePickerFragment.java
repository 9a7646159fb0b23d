/*
 * Browses folders on external storage and lets the user pick files, reporting the chosen paths and
 * the shown folder to the host activity through PickerCallback. onCreateView reads the ParamEntity
 * stored by newInstance, binds views, adjusts the add button and resolves the start folder. It
 * then builds the adapter and starts a background scan whose result arrives in onFilesLoaded;
 * later folder changes list synchronously through FileDocUtils.listBySize. Click handlers and the
 * menu share currentPath, files, selectedPaths and allSelected. onAttach must run before
 * onActivityCreated, and the menu must exist before updateSelectAllTitle.
 */
package file.picker;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.leon.lfilepickerlibrary.R;
import com.leon.lfilepickerlibrary.model.ParamEntity;
import com.leon.lfilepickerlibrary.ui.FileDoc;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.leon.lfilepickerlibrary.widget.EmptyRecyclerView;

import adapter.FileListAdapter;
import callback.PickerCallback;
import callback.ScanCallback;
import app.filter.ExtensionFileFilter;
import app.loader.BookListLoadTask;
import file.picker.util.FileDocUtils;
import file.picker.util.TextUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilePickerFragment extends Fragment implements ScanCallback {

    private PickerCallback callback;
    private EmptyRecyclerView recyclerView;
    private TextView pathView;
    private TextView backView;
    private Button addButton;
    private View emptyView;
    private Toolbar toolbar;
    private Menu menu;
    private BookListLoadTask scanTask;
    private List files;
    private ParamEntity params;
    private ProgressBar progressBar;
    private ExtensionFileFilter fileFilter;
    private FileListAdapter adapter;
    private LFilePickerActivity activity;
    private LinearLayoutManager layoutManager;

    private String currentPath;
    /**
     * Evaluated once per fragment instance; showPath compares against it with exact string
     * equality.
     */
    private final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private int clickedPosition = 0;
    /**
     * Absolute paths of the files the user has picked, handed as is to callback.onConfirm.
     */
    private final ArrayList selectedPaths = new ArrayList();
    private boolean allSelected = false;

    /**
     * Descends into the folder at the given position: its path comes from the FileDoc, the listing
     * is rebuilt with the size limits from params, and the list jumps to the top for the new
     * folder.
     */
    private void openItem(int position) {
        currentPath = ((FileDoc) files.get(position)).getPath();
        showPath(currentPath);
        files = FileDocUtils.listBySize(currentPath, fileFilter, params.isGreater(), params.getFileSize());
        adapter.setData(files);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
    }

    private boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs BookListLoadTask on currentPath with the filter and size limits; this fragment is the
     * ScanCallback, so results come back to onFilesLoaded. fileFilter and currentPath must already
     * be set.
     */
    private void startScan() {
        scanTask = new BookListLoadTask(currentPath, fileFilter, params.isGreater(), params.getFileSize(), this);
        scanTask.execute();
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getParent returns null at the filesystem root, so the back action does nothing
                // there.
                String parent = new File(currentPath).getParent();
                if (parent == null) {
                    return;
                }
                currentPath = parent;
                files = FileDocUtils.listBySize(currentPath, fileFilter, params.isGreater(), params.getFileSize());
                adapter.setData(files);
                adapter.setSelectAll(false);
                allSelected = false;
                updateSelectAllTitle();
                addButton.setText(getString(R.string.lfile_Selected));
                recyclerView.scrollToPosition(0);
                showPath(currentPath);
                // Leaving a folder drops every pick and resets select-all, since the picks refer
                // to files of the folder being left.
                selectedPaths.clear();
                if (params.getAddText() != null) {
                    addButton.setText(params.getAddText());
                } else {
                    addButton.setText(R.string.lfile_Selected);
                }
            }
        });
        adapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
           @Override
           public void onItemClick(int position) {
               clickedPosition = position;
               // In multi mode a folder click navigates and clears picks, while a file click
               // toggles its path in selectedPaths; a position beyond the list only refreshes the
               // adapter.
               if (params.isMutilyMode()) {
                   if (position < files.size()) {
                       if (((FileDoc) files.get(position)).isDirectory()) {
                           openItem(position);
                           selectedPaths.clear();
                           adapter.setSelectAll(false);
                           allSelected = false;
                           updateSelectAllTitle();
                           addButton.setText(getString(R.string.lfile_Selected));
                       } else {
                           if (!adapter.isRoot(currentPath)) {
                               if (selectedPaths.contains(((FileDoc) files.get(position)).getPath())) {
                                   selectedPaths.remove(((FileDoc) files.get(position)).getPath());
                               } else {
                                   selectedPaths.add(((FileDoc) files.get(position)).getPath());
                               }
                               updateAddButton(params.getAddText() != null ? params.getAddText() : getString(R.string.lfile_Selected), selectedPaths.size(), params.getMaxNum());
                               // With maxNum 2, picking a third file gives size 3 > 2 and shows
                               // the too-many toast; a maxNum of 0 or less disables the check.
                               if (params.getMaxNum() > 0)
                                   if (selectedPaths.size() > params.getMaxNum()) {
                                       Toast.makeText(requireContext(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                                   }
                           }
                       }
                   } else {
                       adapter.notifyDataSetChanged();
                   }
               } else {
                   // Single mode: folders navigate; in choose mode a file click confirms at once
                   // with that path, otherwise only a hint toast is shown.
                   if (((FileDoc) files.get(position)).isDirectory()) {
                       openItem(position);
                   } else {
                       if (params.isChooseMode()) {
                           selectedPaths.add(((FileDoc) files.get(position)).getPath());
                           callback.onConfirm(selectedPaths, pathView.getText().toString().trim());
                       } else {
                           Toast.makeText(requireContext(), R.string.lfile_ChooseTip, Toast.LENGTH_SHORT).show();
                       }
                   }
               }
           }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In choose mode, confirming with nothing picked shows the not-found message from
                // params, or the default resource when that is empty; outside choose mode
                // confirmation goes through even with an empty list.
                if (params.isChooseMode() && selectedPaths.size() < 1) {
                    String notFounded = params.getNotFoundFiles();
                    if (TextUtils.isEmpty(notFounded)) {
                        Toast.makeText(requireContext(), R.string.lfile_NotFoundBooks, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(requireContext(), notFounded, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    callback.onConfirm(selectedPaths, pathView.getText().toString().trim());
                }
            }
        });
    }

    private void initAdapter() {
        fileFilter = new ExtensionFileFilter(params.getFileTypes());
        files = new ArrayList();
        adapter = new FileListAdapter(files, fileFilter, params.isMutilyMode(), params.isGreater(), params.getFileSize());
        layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setIconStyle(params.getIconStyle());
        recyclerView.setAdapter(adapter);
        recyclerView.setmEmptyView(emptyView, true);
        // The scan starts only after the adapter is attached, so onFilesLoaded has an adapter to
        // update.
        startScan();
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        // Looks the toolbar up in the activity and makes it the support action bar;
        // getSupportActionBar returns it only after that call. Needs activity from onAttach.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            applyToolbarStyle(ab);
        }
    }

    private void applyToolbarStyle(ActionBar ab) {
        // A null title falls back to the default resource; a title style of 0 keeps the default
        // appearance.
        ab.setTitle(params.getTitle() != null ? params.getTitle() : getString(R.string.toolbar_title));
        if (params.getTitleStyle() != 0) {
            toolbar.setTitleTextAppearance(requireContext(), params.getTitleStyle());
        }
        // Color.parseColor throws IllegalArgumentException if the configured colour string cannot
        // be parsed, for example anything not in a form like #RRGGBB.
        if (params.getTitleColor() != null) {
            toolbar.setTitleTextColor(Color.parseColor(params.getTitleColor()));
        }
        if (params.getBackgroundColor() != null) {
            toolbar.setBackgroundColor(Color.parseColor(params.getBackgroundColor()));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBack();
            }
        });
    }

    private void bindViews(View view) {
        recyclerView = (EmptyRecyclerView)view.findViewById(R.id.recylerview);
        pathView = (TextView)view.findViewById(R.id.tv_path);
        backView = (TextView)view.findViewById(R.id.tv_back);
        addButton = (Button)view.findViewById(R.id.btn_addbook);
        emptyView = view.findViewById(R.id.empty_view);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        progressBar = (ProgressBar)view.findViewById(R.id.pgs_loading);
        if (params.getAddText() != null) {
            addButton.setText(params.getAddText());
        }
    }

    /**
     * ParamEntity goes into the arguments under the key param, which onCreateView reads back;
     * arguments survive fragment re-creation.
     */
    public static FilePickerFragment newInstance(ParamEntity entity) {
        Bundle args = new Bundle();
        args.putSerializable("param", entity);
        FilePickerFragment fragment = new FilePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showPath(String path) {
        pathView.setText(path);
        if (path.equals(rootPath)) {
            backView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
        }
    }

    private void setupButtons() {
        // Outside multi mode the add button is hidden, but when choose mode is also off it is
        // shown again, labelled OK, and multi mode is forced off. For example, multi on and choose
        // off ends with a visible OK button and multi off, which initAdapter and the menu read
        // later.
        if (!params.isMutilyMode()) {
            addButton.setVisibility(View.GONE);
        }
        if (!params.isChooseMode()) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(getString(R.string.lfile_OK));
            params.setMutilyMode(false);
        }
    }

    private void updateAddButton(String addText, int size, int max) {
        // Shows the label with the pick count, e.g. label Add and size 3 give Add (3).
        addButton.setText(String.format("%s (%s)", addText, size));
    }

    private void updateMenuItems(Menu menu) {
        menu.findItem(R.id.action_selecteall_cancel).setVisible(params.isMutilyMode());
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initToolbar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an LFilePickerActivity, otherwise this cast throws ClassCastException;
        // it also serves as the PickerCallback.
        activity = (LFilePickerActivity) context;
        callback = activity;
    }

    public void updateSelectAllTitle() {
        // Needs menu from onCreateOptionsMenu, otherwise NullPointerException; item 0 is taken to
        // be the select-all/cancel entry.
        if (allSelected) {
            menu.getItem(0).setTitle(getString(R.string.lfile_Cancel));
        } else {
            menu.getItem(0).setTitle(getString(R.string.lfile_SelectAll));

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already on the toolbar before inflating so repeated menu creation does not
        // duplicate them, then keeps the menu for title updates.
        toolbar.getMenu().clear();
        inflater.inflate(R.menu.menu_browser_toolbar, menu);
        this.menu = menu;
        updateMenuItems(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        Object object =  requireArguments().getSerializable("param");
        params = (ParamEntity) object;
        bindViews(view);
        setupButtons();
        // Without mounted storage the view is returned with no adapter, listeners or path set, so
        // currentPath stays null.
        if (!isStorageMounted()) {
            Toast.makeText(requireContext(), R.string.lfile_NotFoundPath, Toast.LENGTH_SHORT).show();
            return view;
        }
        currentPath = params.getPath();
        if (TextUtils2.isEmpty(currentPath)) {
            currentPath = rootPath;
        }
        showPath(currentPath);
        initAdapter();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        // A scan still running is cancelled with interruption so its result is not delivered to a
        // destroyed fragment.
        if (scanTask != null && scanTask.getStatus() == AsyncTask.Status.RUNNING) {
            scanTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        callback = null;
        super.onDetach();
    }

    @Override
    public void onStart(Map taskArgs) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_selecteall_cancel) {
            // Select-all toggling is skipped when the adapter is null (storage not mounted) or
            // reports currentPath as root.
            if (adapter != null && !adapter.isRoot(currentPath)) {

                adapter.setSelectAll(!allSelected);
                allSelected = !allSelected;

                if (allSelected) {

                    // Only files are added, skipping folders and paths already present; the button
                    // count is refreshed on each pass of the loop.
                    for (Object f : files) {
                        if (!((FileDoc) f).isDirectory()) {
                            if (!selectedPaths.contains(((FileDoc) f).getPath())) {
                                selectedPaths.add(((FileDoc) f).getPath());
                            }
                        }
                        updateAddButton(params.getAddText() != null ? params.getAddText() : getString(R.string.lfile_Selected), selectedPaths.size(),   params.getMaxNum());

                    }
                } else {
                    selectedPaths.clear();
                    addButton.setText(getString(R.string.lfile_Selected));
                }
                updateSelectAllTitle();
            }
        } else if (item.getItemId() == R.id.action_scan) {
            callback.switchPage(2);
        }
        // Returns true for any item, so this fragment consumes every menu selection.
        return true;
    }

    @Override
    public void onCancelled(String taskId, Map taskArgs) {

    }

    @Override
    public void onFilesLoaded(String taskId, List files) {
        // Hides the progress bar and stops any fling so the list is not scrolling while its data
        // is replaced, then hands the scanned list to the adapter.
        progressBar.setVisibility(View.GONE);
        recyclerView.stopScroll();
        adapter.updateData(files);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opts into the options menu so onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
    }
}
