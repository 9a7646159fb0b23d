/*
 * Lists in-book keyword search results in a RecyclerView, each row showing the match in context
 * with the keyword colored. Results arrive in batches through appendResults, which grows dataList,
 * records whether the search has finished and passes the full list to the reader facade. When
 * dataList is empty the adapter shows one placeholder row, whose message appears only once the
 * search is done. setDataList must run before the other calls, because dataList is lateinit. Row
 * taps go through ContentHolder, which reads the position stored in the row's tag and passes it to
 * the listener set by settextItemClickListener.
 */
package app.category

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemTapListener
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.model.KeywordResultNode
import com.beldedex.neatreader.r2.nrshared.R
import com.beldedex.neatreader.utils.setTopDrawable
import com.beldedex.neatreader.utils.setVisible
import java.util.regex.Pattern

class SearchResultAdapter(private val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var dataList: MutableList<KeywordResultNode>
    /**
     * False while batches are still coming in, and the placeholder message stays hidden until it
     * turns true.
     */
    private var searchDone: Boolean = false

    private var itemClickListener: ItemTapListener? = null

    // 设置监听器
    fun settextItemClickListener(listener: ItemTapListener) {
        itemClickListener = listener
    }

    /**
     * The real number of results, which is 0 when empty, unlike getItemCount, which reports 1 for
     * the placeholder.
     */
    val dataCount: Int
        get() {
            return dataList.size
        }

    // 关键字高亮显示
    private fun highlightKeyword(
        textBefore: String,
        textAfter: String,
        keyword: String
    ): SpannableStringBuilder {
        // Builds the row text as before + keyword + after. For before "the ", keyword "cat" and
        // after " sat", the text is "the cat sat" and characters 4 to 7 are colored.
        val ssb = SpannableStringBuilder(textBefore)
        ssb.append(keyword)
        ssb.append(textAfter)
        // The keyword is matched literally over the whole joined text. Every match is colored,
        // including matches inside textBefore or textAfter.
        val pattern = Pattern.compile(Pattern.quote(keyword))
        val matcher = pattern.matcher(ssb.toString())
        while (matcher.find()) {
            ssb.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue8)),
                matcher.start(),
                matcher.end(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return ssb
    }

    fun clearData() {
        // Does nothing when the list is already empty, so searchDone keeps its value in that case.
        if (dataList.isNotEmpty()) {
            dataList.clear()
            // Resetting searchDone hides the placeholder message until a later search reports it
            // is done.
            searchDone = false
            notifyDataSetChanged()
        }
    }

    // 设置数据源
    fun setDataList(dataSource: MutableList<KeywordResultNode>) {
        // Keeps the given list object itself, and appendResults and clearData change it in place,
        // so the caller's list changes with it.
        dataList = dataSource
    }

    // 追加查找到的结果
    fun appendResults(
        keywordResultList: MutableList<KeywordResultNode>,
        bookReaderManager: BookReaderFacade,
        isSearchDone: Boolean
    ) {
        val start = dataList.size      // 获取更新前已有的的长度
        val addCount = keywordResultList.size  // 获取新查找的内容长度
        dataList.addAll(keywordResultList) // 把查找到的内容增加到dataList
        searchDone = isSearchDone
        // The reader receives the whole accumulated list, not just the new batch.
        bookReaderManager.setSearchResults(dataList)
        // When nothing was shown before, the single placeholder row must turn into result rows of
        // another view type, so the whole list is refreshed. Otherwise only the new rows are
        // inserted: with 10 results and a batch of 5, rows 10 to 14.
        if (start <= 0) {
            notifyDataSetChanged() // 刷新
        } else {
            notifyItemRangeInserted(start, addCount) // 更新
        }
    }

    override fun getItemCount(): Int {
        return if (dataList.isEmpty()) {
            1
        } else dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        if (dataList.isEmpty()) {
            return -1
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        if (holder is ContentHolder) {
            if (dataList.isNotEmpty()) {
                val textBefore = dataList[position].textBefore
                val textAfter = dataList[position].textAfter
                val ssb =
                    highlightKeyword(textBefore, textAfter, dataList[position].keyword)
                holder.contentView.text = ssb
            }
        } else if (holder is EmptyHolder) {
            // While the search runs and nothing has been found yet, the placeholder stays blank.
            holder.messageView.setVisible(searchDone)
            val drawable = ContextCompat.getDrawable(
                mContext,
                com.beldedex.neatreader.r2.main.R.drawable.ic_empty_search_result
            )!!
            holder.messageView.setTopDrawable(drawable)
            holder.messageView.setText(R.string.empty_search_result_message)
        }
        // The tag holds the position at bind time, and ContentHolder.onClick reads it back as an
        // Int. The placeholder row gets a tag too but has no click listener here.
        holder.itemView.setTag(position) // 将数据保存在itemView的Tag中，以便点击时进行获取
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == -1) {
            val emptyView: View =
                LayoutInflater.from(mContext)
                    .inflate(com.beldedex.neatreader.r2.main.R.layout.list_item_empty, parent, false)
            return EmptyHolder(emptyView)
        }
        val holder: View =
            LayoutInflater.from(mContext)
                .inflate(com.beldedex.neatreader.r2.main.R.layout.list_item_content_search, parent, false)
        return ContentHolder(holder)
    }

    inner class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val contentView: TextView =
            itemView.findViewById<View>(com.beldedex.neatreader.r2.main.R.id.tv_content_result) as TextView

        init {
            // One listener per holder, set once when it is created, and the tag rather than the
            // holder tells which result was tapped.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val pos = v.tag as Int
            // If no listener has been set, taps are ignored.
            itemClickListener?.onItemTap(v, pos)
        }
    }

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageView: TextView =
            itemView.findViewById(com.beldedex.neatreader.r2.main.R.id.tv_empty_placeholder)
    }

}
