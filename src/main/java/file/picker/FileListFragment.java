/*
 * Shows one list of scanned files and tracks which paths the user picks, handing them to the
 * hosting picker activity. onCreateView binds the views first, and onActivityCreated then runs
 * setupList, which builds the adapter with an extension filter from the ParamEntity arguments, and
 * bindListeners, which wires item taps and the add button. Item taps, select-all and the add
 * button all share selectedPaths. In multi mode a tap toggles a path; otherwise a tap in choose
 * mode confirms at once. setFiles has no effect until setupList has created the adapter.
 */
package file.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.leon.lfilepickerlibrary.R;
import com.leon.lfilepickerlibrary.model.ParamEntity;
import com.leon.lfilepickerlibrary.ui.FileDoc;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.leon.lfilepickerlibrary.widget.EmptyRecyclerView;

import adapter.FileListAdapter;
import callback.PickerCallback;
import app.filter.ExtensionFileFilter;

import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends Fragment {

    private EmptyRecyclerView recyclerView;
    private View rootView;
    private static final String EXTRA_DATA = "FILE_DATA";
    private static final String EXTRA_PARAM = "PARAM_ENTITY";
    private Button addButton;
    @Nullable
    private FileListAdapter fileAdapter;
    private ExtensionFileFilter typeFilter;
    private PickerCallback host;
    private View emptyView;
    private boolean allSelected = false;
    private ParamEntity param;
    private List<FileDoc> files;
    /**
     * Paths picked so far: taps toggle entries, select-all appends missing ones, and this same
     * list object is handed to host.onConfirm.
     */
    private final List selectedPaths = new ArrayList<>();

    /**
     * Shows the label followed by the count in brackets, e.g. text "Selected" and msize 3 give
     * "Selected (3)".
     */
    private void updateAddText(String text, int msize, int maxNum) {
        addButton.setText(String.format("%s (%s)", text, msize));
    }

    /**
     * Needs recyclerView and emptyView from bindViews, and must run before bindListeners, which
     * uses fileAdapter and param.
     */
    private void setupList() {
        files = new ArrayList<>();
        // Reads back the object stored by newInstance under EXTRA_PARAM.
        param = (ParamEntity) requireArguments().getSerializable(EXTRA_PARAM);
        LinearLayoutManager manager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(manager);
        typeFilter = new ExtensionFileFilter(param.getFileTypes());
        fileAdapter = new FileListAdapter(files, typeFilter, param.isMutilyMode(), param.isGreater(), param.getFileSize());
        recyclerView.setAdapter(fileAdapter);
        recyclerView.setmEmptyView(emptyView);
    }

    private void bindListeners() {
        fileAdapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Multi mode: a tap toggles the path unless the adapter reports it excluded, and
                // the label is refreshed with the new count.
                if (param.isMutilyMode()) {
                    if (!fileAdapter.isExcluded(files.get(position).getPath())) {
                        if (selectedPaths.contains(files.get(position).getPath())) {
                            selectedPaths.remove(files.get(position).getPath());

                        } else {
                            selectedPaths.add(files.get(position).getPath());

                        }
                        updateAddText(param.getAddText() != null ? param.getAddText() : getString(R.string.lfile_Selected), selectedPaths.size(),
                                param.getMaxNum());
                        // Going over the limit only warns and the path stays selected, e.g. with
                        // maxNum 2 a third tap gives count 3 and a toast; a maxNum of 0 or less
                        // skips the check.
                        if (param.getMaxNum() > 0 && selectedPaths.size() > param.getMaxNum()) {
                            Toast.makeText(requireContext(), R.string.lfile_OutSize, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Single mode: choose mode appends the tapped path to the shared list and
                    // confirms immediately.
                    if (param.isChooseMode()) {
                        selectedPaths.add(files.get(position).getPath());
                        host.onConfirm(selectedPaths, "");

                    } else {
                        Toast.makeText(requireContext(), R.string.lfile_ChooseTip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In choose mode an empty selection shows param's not-found text, or the default
                // string when that text is empty; in every other case the list, even an empty one,
                // goes to the host.
                if (param.isChooseMode() && selectedPaths.size() < 1) {

                    String info = param.getNotFoundFiles();
                    if (TextUtils.isEmpty(info)) {
                        Toast.makeText(requireContext(), R.string.lfile_NotFoundBooks,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(requireContext(), info, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    host.onConfirm(selectedPaths, "");
                }
            }
        });
    }

    private void bindViews(View view) {
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.rv_result);
        addButton = (Button) view.findViewById(R.id.btn_addbook);
        emptyView = view.findViewById(R.id.v_empty);
    }

    /**
     * Stores param in the arguments bundle, which the fragment keeps across recreation, for
     * setupList to read.
     */
    public static FileListFragment newInstance(ParamEntity param) {

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PARAM, param);
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null becomes an empty list; calls made before setupList are dropped because the adapter is
     * still null.
     */
    public void setFiles(ArrayList files) {
        if (fileAdapter != null) {
            fileAdapter.setData(files == null ? new ArrayList() : files);
        }
    }

    public void updateSelectAllTitle(MenuItem item) {
        if (allSelected) {
            item.setTitle(getString(R.string.lfile_Cancel));
        } else {
            item.setTitle(getString(R.string.lfile_SelectAll));
        }
    }

    /**
     * onCreateView has already bound the views by this callback, so list setup and listeners can
     * use them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
        bindListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an LFilePickerActivity; any other context throws ClassCastException
        // here.
        host = (LFilePickerActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scan_doc, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();

    }

    /**
     * The adapter is told the new state before the flag flips. Turning select-all on appends each
     * non-directory, non-excluded path not already chosen; turning it off clears all paths and
     * resets the label to the plain text with no count.
     */
    public void onSelectAllClicked(MenuItem item) {
        fileAdapter.setSelectAll(!allSelected);
        allSelected = !allSelected;
        if (allSelected) {
            for (FileDoc doc : files) {
                if (!doc.isDirectory()) {
                    if (!selectedPaths.contains(doc.getPath()) ) {
                        if (!fileAdapter.isExcluded(doc.getPath()))
                            selectedPaths.add(doc.getPath());
                    }
                }
                // Refreshed once per entry in the loop, so after the last entry the label shows
                // the final total.
                updateAddText(param.getAddText() != null ? param.getAddText() : getString(R.string.lfile_Selected),
                        selectedPaths.size(), param.getMaxNum());
            }
        } else {
            selectedPaths.clear();
            addButton.setText(getString(R.string.lfile_Selected));
        }
        updateSelectAllTitle(item);
    }
}
