/*
 * Lets the user edit the note text and color of a BookNote and reports the result to the host
 * activity through NoteEditListener. The note, a default color index and a menu type come in
 * through arguments built by newInstance. onCreateView reads them, and onHiddenChanged reads them
 * again each time the fragment is shown. initViews binds the note to the views and wires touches
 * and clicks, with a tablet layout sized by orientation. onClick writes the chosen color and text
 * back into the note before handing it to the listener. The keyboard is shown on resume and on
 * show, and hidden on hide or cancel.
 */
package app.bookshelf

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.model.BookNote
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import com.beldedex.neatreader.utils.KeyboardUtils
import compat.ContextColors
import app.di.component.FragmentComponent
import app.di.component.UiInjector
import app.databinding.NoteChoiceBinding
import app.databinding.NoteEditBinding
import dialog.InsetsFragment
import app.listener.ItemTouchListener
import app.reader.util.DeviceUtils
import javax.inject.Inject
import com.beldedex.neatreader.r2.main.R as MainR

class NoteEditFragment : InsetsFragment(), View.OnClickListener,
    ItemTouchListener {

    /**
     * Note being edited; assigned from the arguments, and the same object is changed and returned
     * on confirm.
     */
    private lateinit var mBookNote: BookNote
    /**
     * Zero-based picker index used when the note has no color yet (color -1).
     */
    private var defaultColorIndex = 0
    private var listener: NoteEditListener? = null
    @Inject lateinit var bookReaderFacade: BookReaderFacade
    /**
     * Passed back unchanged as the type argument of every onNoteAction call from onClick.
     */
    private var menuType = ""
    private var binding: NoteEditBinding? = null
    private var footerBinding: NoteChoiceBinding? = null
    /**
     * The three lateinit views are set in initViews, so they must not be touched before
     * onViewCreated.
     */
    private lateinit var notesEdt: EditText
    private lateinit var noteSv: ScrollView
    private lateinit var contentContainerLl: LinearLayout

    /**
     * A null note in the callback means the edit was dismissed; a non-null note carries the saved
     * color and text.
     */
    interface NoteEditListener {
        fun onNoteAction(view: View?, note: BookNote?, type: String)
    }

    private fun createComponent(): UiInjector {
        return FragmentComponent.builder()
            .appComponent(NeatApplication[requireContext()].baseComponent)
            .build()
    }

    private fun bindNote() {
        // Newlines are stripped from the stored note text itself, not only from what is shown, so
        // the change stays in mBookNote.
        if (mBookNote.text.contains("\n")) mBookNote.text = mBookNote.text.replace("\n", "")
        binding?.tvNoteContent?.text = mBookNote.text
        // Note colors are one-based and picker indexes zero-based: color 3 selects index 2, and
        // onClick stores index 2 back as 3.
        if (mBookNote.color == -1) binding?.cpNote?.setSelectedIndex(defaultColorIndex)
        else binding?.cpNote?.setSelectedIndex(mBookNote.color - 1)
        notesEdt.setText(mBookNote.note)
        // Puts the cursor after the last character of the existing note.
        notesEdt.setSelection(notesEdt.text.length)
    }

    private fun setupScrollTouch() {
        noteSv.setOnTouchListener { view: View, motionEvent: MotionEvent? ->
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (motionEvent?.action == MotionEvent.ACTION_UP) {
                notesEdt.isFocusable = true
                notesEdt.isFocusableInTouchMode = true
                KeyboardUtils.showKeyboard(notesEdt)
            }
            // Returning false leaves the event unconsumed, so the ScrollView still scrolls.
            false
        }
    }

    private fun initViews(view: View) {
        val binding = requireBinding()
        notesEdt = binding.edtNotes
        noteSv = binding.svNote
        contentContainerLl = binding.envShadowView
        val root = binding.rootAlias
        // On tablets the editor sits as a white panel on a light transparent backdrop. Backdrop
        // clicks go to onClick, which acts only on the ids it matches. On phones the root fills
        // the screen and takes window insets.
        if (DeviceUtils.isTablet(requireActivity())) {
            resizeContainer(
                contentContainerLl,
                DeviceUtils.getOrientation(requireContext()) == Orientation.LANDSCAPE.value)
            contentContainerLl.setBackgroundColor(ContextColors.getColor(requireContext(), R.color.white))
            root.setBackgroundColor(ContextColors.getColor(requireContext(), R.color.light_transparent))
            root.setOnClickListener(this)
        } else {
            applyInsets(root)
            root.setBackgroundColor(ContextColors.getColor(requireContext(), R.color.white))
        }
        bindNote()
        setupScrollTouch()
        footerBinding?.noText?.setOnClickListener(this)
        footerBinding?.yesText?.setOnClickListener(this)
        binding.cpNote.setListener(this)
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so bookReaderFacade is set before any later
        // lifecycle callback.
        createComponent().injectT(this)
        super.onAttach(context)
        listener = context as NoteEditListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NoteEditBinding.inflate(inflater, container, false)
        // The footer binding is bound to the same inflated root, so its yes and no views are found
        // inside this layout.
        footerBinding = NoteChoiceBinding.bind(binding!!.root)
        val bundle = arguments
        // newInstance always sets all three values. The !! calls throw if a fragment is built
        // without them.
        if (bundle != null) {
            mBookNote = bundle.getParcelable<Parcelable>(NOTE)!! as BookNote
            defaultColorIndex = bundle.getInt(COLOR_DEFAULT)
            menuType = bundle.getString(SELECTION_MENU_TYPE)!!
        }

        return requireBinding().root
    }

    private fun requireBinding(): NoteEditBinding {
        return requireNotNull(binding)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // All three are cleared, so nothing holds the destroyed views or the host between view
        // lifecycles.
        listener = null
        binding = null
        footerBinding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Arguments are read again on each show, so a caller that replaces them before showing
        // gets the new note bound.
        if (!hidden) {
            val bundle = arguments
            if (bundle != null) {
                mBookNote = bundle.getParcelable<Parcelable>(NOTE)!! as BookNote
                defaultColorIndex = bundle.getInt(COLOR_DEFAULT)
                menuType = bundle.getString(SELECTION_MENU_TYPE)!!
            }
            bindNote()
            KeyboardUtils.showKeyboard(notesEdt)
        } else {
            KeyboardUtils.hideKeyboard(notesEdt)
        }
    }

    override fun onResume() {
        super.onResume()
        notesEdt.requestFocus()
        KeyboardUtils.showKeyboard(notesEdt)
    }

    override fun onClick(v: View) {
        val binding = requireBinding()
        when (v.id) {
            MainR.id.ll_container, MainR.id.tb_note_no -> {
                KeyboardUtils.hideKeyboard(notesEdt)
                listener?.onNoteAction(v, null, menuType)
            }
            MainR.id.tb_note_yes -> {
                val noteEditString =
                    if (binding.edtNotes.text.toString().trim().isEmpty()) ""
                    else binding.edtNotes.text.toString()
                mBookNote.color = binding.cpNote.selectedIndex + 1
                mBookNote.note = noteEditString
                listener?.onNoteAction(v, mBookNote, menuType)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets resize; the phone layout does not depend on orientation.
        if (DeviceUtils.isTablet(requireActivity())) {
            resizeContainer(contentContainerLl,
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    // Not used by this fragment
    override fun onItemTouch(view: View, position: Int) {}

    override fun shouldApplyInsets(): Boolean {
        // Each call also notifies the listener with no view, no note and an empty type before
        // reporting that insets apply.
        listener?.onNoteAction(null, null, "")
        return true
    }

    /**
     * The key strings are shared by newInstance, which writes the bundle, and onCreateView and
     * onHiddenChanged, which read it.
     */
    companion object {
        const val NOTE = "NOTE"
        const val COLOR_DEFAULT = "COLOR_DEFAULT"
        const val SELECTION_MENU_TYPE = "SELECTION_MENU_TYPE"
        private const val HAS_NAVIGATION_BAR = "HAS_NAVIGATION_BAR"

        fun newInstance(
            bookNote: BookNote,
            defaultColorIndex: Int,
            type: String,
            hasNavigationBar: Boolean
        ): NoteEditFragment {
            val bundle = Bundle()
            val fragment = NoteEditFragment()
            bundle.putParcelable(NOTE, bookNote)
            bundle.putInt(COLOR_DEFAULT, defaultColorIndex)
            bundle.putString(SELECTION_MENU_TYPE, type)
            bundle.putBoolean(HAS_NAVIGATION_BAR, hasNavigationBar)
            fragment.arguments = bundle
            return fragment
        }
    }
}
