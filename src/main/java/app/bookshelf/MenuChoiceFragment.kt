/*
 * Shows a fragment for a signed-out cloud shelf whose only wired action is a confirm view that
 * reports clicks to the host activity. The host must implement CloudShelfListener, since onAttach
 * casts the context to it. The view binding lives only between onCreateView and onDestroyView, and
 * onViewCreated sizes the message and confirm views from the display width.
 */
package app.bookshelf

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.FragmentCloudUnloginBinding
import dialog.InsetsFragment
import app.listener.CloudShelfListener
import app.reader.util.DeviceUtils

class MenuChoiceFragment : InsetsFragment(), View.OnClickListener {
    companion object factory {
        /**
         * Returns a fragment with an empty argument bundle, so later code that reads arguments
         * finds a non-null bundle.
         */
        fun newInstance(): MenuChoiceFragment {
            val bundle = Bundle()
            val fragment = MenuChoiceFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /* Properties */
    private var binding: FragmentCloudUnloginBinding? = null
    private var listener: CloudShelfListener? = null

    /* Methods */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity does not implement
        // CloudShelfListener.
        listener = context as CloudShelfListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCloudUnloginBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        // Cleared where onAttach set it, so a view made again while attached still reaches the host.
        listener = null
        super.onDetach()
    }

    override fun onClick(v: View) {
        // The fragment shows no list, so -1 goes in the position slot; the clicked view is passed
        // on as it is.
        listener?.onItemMenuClick(v, -1)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Binding is non-null here because onCreateView sets it before onViewCreated runs.
        requireNotNull(binding).run {
            super.onViewCreated(view, savedInstanceState)
            DeviceUtils.setViewWidths(
                requireActivity(),
                arrayOf<View>(message1View, message2View, unloginConfirmView),
                DeviceUtils.getDisplayMetrics(requireActivity()).widthPixels / 2
            )
            // The confirm view was already in the half-width call above; this later call passes it
            // again with a third of the width, so on a 1080-pixel-wide display it gets 360 instead
            // of 540.
            DeviceUtils.setViewWidths(
                requireActivity(),
                arrayOf<View>(unloginConfirmView),
                DeviceUtils.getDisplayMetrics(requireActivity()).widthPixels / 3
            )
        }
        binding?.unloginConfirmView?.setOnClickListener(this)
    }

    override fun shouldApplyInsets() = true
}
