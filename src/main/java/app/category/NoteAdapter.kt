/*
 * Shows a book's notes in a RecyclerView, one row per BookNote with its update time, color marker,
 * quoted text and note, or a single placeholder row when there are no notes. getItemCount and
 * getItemViewType both switch on an empty list, reporting one row of type -1, and
 * onCreateViewHolder turns that type into the empty holder. The list comes in through setNoteList
 * and is shared with the caller. removeNoteAt only sends change notifications, so the caller
 * removes the note from that list first.
 */
package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.model.BookNote
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.DateUtils
import com.beldedex.neatreader.utils.setTopDrawable
import com.beldedex.neatreader.r2.view.TextViewDrawable
import logging.Logger

class NoteAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var noteList = mutableListOf<BookNote>()

    fun removeNoteAt(position: Int) {
        if (noteList.isEmpty()) {
            // The single row turns into the empty placeholder.
            notifyItemChanged(position)
            return
        }
        // Rows after the removed one move up a slot, so they are rebound from position onward, and
        // itemCount here is already the new size. With 5 notes and index 2 removed, the list holds
        // 4 and rows 2 onward rebind.
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount)
    }

    fun setNoteList(bookNoteList: MutableList<BookNote>) {
        // Keeps the caller's list object, not a copy, and sends no notification, so the caller
        // must refresh the adapter after setting it.
        this.noteList = bookNoteList
    }

    override fun getItemCount(): Int {
        return if (noteList.isNotEmpty()) {
            noteList.size
        } else 1
    }

    /**
     * Ids are the row positions, so a row's id changes when rows above it are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        if (noteList.isEmpty()) {
            return -1
        }
        // With notes present, every row uses the default view type, so onCreateViewHolder builds a
        // note row.
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is NoteHolder) {
            val note = noteList[position]
            Logger.log("刷新测试, 笔记 onBindViewHolder: " + note.color)
            holder.updateTimeView.text =
                DateUtils.formatTime(note.updateTime, BookUtils.dateFormatPattern())
            // Colors 1 to 5 map to their marker drawables, and any other value shows yellow, the
            // same as 1.
            val drawable = when (note.color) {
                1 -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_color_yellow_unsl
                )
                2 -> ContextCompat.getDrawable(context, R.drawable.ic_color_pink_unsl)
                3 -> ContextCompat.getDrawable(context, R.drawable.ic_color_blue_unsl)
                4 -> ContextCompat.getDrawable(context, R.drawable.ic_color_green_unsl)
                5 -> ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_color_purple_unsl
                )
                else -> ContextCompat.getDrawable(context, R.drawable.ic_color_yellow_unsl)
            }
            holder.updateTimeView.setStartDrawable(drawable!!)

            var contentText = note?.text
            // Line breaks in the quoted text are removed, not replaced with spaces, so the lines
            // are joined directly.
            contentText?.let {
                if (it.contains("\n")) {
                    contentText = contentText?.replace(Regex("\n"), "")
                }
            }
            holder.contentView.text = contentText
            val noteText = note.note
            // A null, empty or whitespace-only note shows the empty_note string instead.
            if (noteText == null || noteText.trim() == "") {
                holder.noteView.setText(com.beldedex.neatreader.r2.nrshared.R.string.empty_note)
            } else {
                holder.noteView.text = noteText
            }
        } else if (holder is EmptyHolder) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_empty_note)!!
            holder.messageView.setTopDrawable(drawable)
            holder.messageView.setText(com.beldedex.neatreader.r2.nrshared.R.string.empty_note_message)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type -1 comes only from getItemViewType when the list is empty.
        if (viewType == -1) {
            val emptyView: View =
                LayoutInflater.from(context).inflate(R.layout.list_item_empty, parent, false)
            return EmptyHolder(emptyView)
        }
        val holder: View =
            LayoutInflater.from(context).inflate(R.layout.list_item_note, parent, false)
        return NoteHolder(holder)
    }

    inner class NoteHolder(v: View) : RecyclerView.ViewHolder(v) {
        val contentView: TextView = v.findViewById(R.id.tv_note_txt)
        val noteView: TextView = v.findViewById(R.id.tv_note_note)
        val updateTimeView: TextViewDrawable = v.findViewById(R.id.td_note_update_time)
    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageView: TextView = itemView.findViewById(R.id.tv_empty_placeholder)
    }

}
