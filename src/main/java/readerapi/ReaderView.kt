package readerapi

import android.widget.FrameLayout
import com.beldedex.neatreader.core.datautils.BookReaderFacade
import com.beldedex.neatreader.model.BookInfoForJson
import com.beldedex.neatreader.r2.nrshared.models.BookSettings
import com.beldedex.neatreader.r2.nrshared.models.DeviceInfo
import com.google.gson.Gson

/**
 * What the reading screen asks of the view that shows the book: loading it, moving through it,
 * highlights and search, settings, and the book and device data the page reads back.
 */
interface ReaderView {
    fun initialize(container: FrameLayout, bookType: Int)
    fun destroyView()
    fun isImageDisplayed(): Boolean
    fun loadBook(url: String)

    fun jumpToNextSpine()
    fun jumpToPrevSpine()
    fun jumpToSpineStart(startIndex: Int)
    fun jumpToPageNumberPosition(startIndex: Int)

    fun renderNoteHighlight(noteData: String)
    fun removeNoteHighlight(noteGuid: String)
    fun removeSearchResultHighlight()
    fun runKeywordSearch(content: String)
    fun stopKeywordSearch()
    fun removeSelectionHighlight()
    fun updateNote(s: String?)
    fun updateBookMark(s: String?)

    fun initBookReadInfo(
        bookReadInfo: BookInfoForJson,
        bookReaderManager: BookReaderFacade,
        bookSettings: BookSettings,
        language: String,
        gson: Gson,
    )

    fun initDeviceInfo(deviceInfo: DeviceInfo?)
    fun applyReaderMode(readerMode: String)
    fun applyUserSetting(userSetting: String)
    fun applyUserSettingExtra(settingExtra: String)
    fun toNextPage()
    fun toPrevPage()
    fun configurationChanged()

    fun navigateMenuTo(menu: String?)
    fun navigateNoteTo(noteGuid: String)
    fun navigateKeyWordSearchResultTo(searchResultItem: String)
    fun navigateBookMarkTo(bookMark: String)
}
