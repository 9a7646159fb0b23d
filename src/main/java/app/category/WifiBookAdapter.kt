/*
 * Shows a list of books received over Wi-Fi, one text row per ShelfBook using its name through
 * FileExtensions.getBaseName. The adapter works on the caller's mutable list directly, and
 * addBookToTop puts the newest book first.
 */
package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemWifiBinding
import files.FileExtensions
import com.beldedex.neatreader.model.ShelfBook

/**
 * Adapter for Wi-Fi transmitted books.
 */
class WifiBookAdapter(private val context: Context, private val dataList: MutableList<ShelfBook>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    fun bindItem(holder: WifiBookViewHolder, position: Int) {
        holder.bookNameView.text =
            FileExtensions.getBaseName(dataList[position].bookName)
    }

    /**
     * Only this holder type is ever created, so the cast in onBindViewHolder always holds.
     */
    public override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): WifiBookViewHolder {
        val binding = ListItemWifiBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return WifiBookViewHolder(binding)
    }

    /**
     * Inserts into the caller's list and redraws everything, so existing rows shift down by one.
     */
    fun addBookToTop(book: ShelfBook) {
        dataList.add(0, book)
        notifyDataSetChanged()
    }

    /**
     * Return the number of items in the set.
     *
     * @return the number of items.
     */
    public override fun getItemCount(): Int {
        return dataList.size
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as WifiBookViewHolder, position)
    }

    /**
     * ViewHolder for Wi-Fi transmitted book items.
     */
    inner class WifiBookViewHolder(binding: ListItemWifiBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {

        val bookNameView: TextView

        init {
            bookNameView = binding.wifiBookNameView
        }
    }

}
