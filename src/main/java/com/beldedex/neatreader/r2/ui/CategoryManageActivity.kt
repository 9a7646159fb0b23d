/*
 * Shows the user's book categories from shared preferences and lets them add, rename or recolor,
 * delete and drag-reorder them. Every change is turned into a JSON string, saved locally with a
 * timestamp, applied to the in-memory list the adapter shows, and then sent to the server.
 * onCreate must build the list before loadSelectedCategory reads it. While the screen is open,
 * resultCode and selectedCategory pick up the effects of each change, and finishWithResult hands
 * them back to the caller. If the server answers with a disabled-account code, a dialog appears
 * that leads to clearing the local shelf.
 */
package com.beldedex.neatreader.r2.ui

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import app.listener.CategoryEditCallback
import app.account.AccountActions
import app.category.CategoryAdapter
import app.category.CategoryAdapter.OnCategoryClickListener
import app.api.ApiProvider
import compat.ContextColors
import app.databinding.CategoryManageBinding
import app.databinding.ToolbarEditBinding
import decoration.DividerItemDecoration
import app.reader.util.DeviceInfo2
import app.di.component.ActivityComponent
import app.di.component.AppComponentBuilder as DaggerActivityComponent
import app.dialog.AlertMessageDialog
import app.dialog.CategoryEditDialog
import app.dialog.LoadingDialog
import app.listener.ItemTouchListener
import logging.Logger
import rx.SchedulerTransformer
import swipe.DragListener
import swipe.SwipeCallback
import swipe.SwipeTouchHelper
import com.google.gson.Gson
import com.beldedex.neatreader.core.datautils.BookListManager
import com.beldedex.neatreader.core.datautils.BookProgressSync
import com.beldedex.neatreader.model.CategoryNode
import com.beldedex.neatreader.model.JsonListHelper
import com.beldedex.neatreader.model.SelectedCategory
import com.beldedex.neatreader.r2.main.NeatApplication
import com.beldedex.neatreader.r2.main.R
import com.beldedex.neatreader.r2.nrshared.R as SharedR
import com.beldedex.neatreader.r2.nrshared.ui.BaseActivity
import com.beldedex.neatreader.r2.view.InconsistHandleLinearLayoutManager
import com.beldedex.neatreader.utils.BookUtils
import com.beldedex.neatreader.utils.LogUtils
import com.beldedex.neatreader.utils.SharedPreferenceHelper
import com.beldedex.neatreader.utils.disableItemAnimations
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.disposables.CompositeDisposable
import java.util.Collections
import javax.inject.Inject

/**
 * Implements OnCategoryClickListener so the adapter sends taps on the title, delete and edit views
 * of a row to onCategoryClick.
 */
class CategoryManageActivity : BaseActivity(), OnCategoryClickListener {
    companion object {
        /**
         * Used both ways: on entry it holds the caller's selected position, and on finish it is
         * set to -1 when the selected category was deleted.
         */
        const val EXTRA_SELECTED = "SELECTED_POSITION"
        /**
         * Holds the SelectedCategory handed back to the caller, with its position corrected
         * against the final list order.
         */
        const val EXTRA_UPDATE_CATEGORY_INFO = "UPDATE_CATEGORY_INFO"

        /**
         * These codes are passed to setResult; resultCode starts at 0 when nothing affecting the
         * selected category has changed.
         */
        const val RESULT_DELETE = 1000
        const val RESULT_EDIT = 2000

        private const val TAG_CATEGORY_EDIT = "CATEGORY_EDIT"

        /**
         * These change types choose which adapter notification updateCategoryList sends after the
         * list is replaced.
         */
        const val ITEM_ADD = 1
        const val ITEM_REMOVE = 2
        const val ITEM_CHANGE = 3
    }

    private lateinit var binding: CategoryManageBinding

    private lateinit var includeToolbarBinding: ToolbarEditBinding

    /**
     * After setupRecyclerView this list is changed only in place (clear, addAll, swap) and never
     * reassigned, so it stays the list the adapter was built with.
     */
    private lateinit var categoryList: MutableList<CategoryNode>
    private lateinit var mAdapter: CategoryAdapter
    private lateinit var editTv: TextView
    /**
     * Stays null until setupRecyclerView runs, which is why setEditMode uses a safe call.
     */
    private var swipeTouchHelper: SwipeTouchHelper? = null

    private var resultCode = 0
    // 拖动调整排序, 当前原position与新position
    private var oldPosition = -1
    /**
     * Both positions are -1 while no drag is in progress; recordDrag keeps the gesture's first
     * fromPos and its latest toPos.
     */
    private var newPosition = -1
    /**
     * Null when the caller passed no selection; otherwise its selectedPosition is kept in step
     * with reorders and deletions.
     */
    private var selectedCategory: SelectedCategory? = null
    @Inject lateinit var spHelper: SharedPreferenceHelper
    @Inject lateinit var gson: Gson
    @Inject lateinit var bookProgressSync: BookProgressSync
    @Inject lateinit var bookListManager: BookListManager
    @Inject lateinit var accountManager: AccountActions
    /**
     * Created on the first showLoading call and reused after that.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds only the logout subscription; server category updates are disposed through AutoDispose
     * at ON_STOP.
     */
    private val disposables = CompositeDisposable()

    override fun handlePermissionsGranted(requestCode: Int) {

    }

    override fun handlePermissionsDenied(requestCode: Int) {

    }

    override fun handleRationaleAccepted(requestCode: Int) {

    }

    override fun onTouchOutsideInput() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before anything below reads spHelper, gson or accountManager.
        buildComponent().inject(this)
        super.onCreate(savedInstanceState)

        binding = CategoryManageBinding.inflate(layoutInflater)
        // The toolbar binding is attached to the same root view, so toolbar widgets come from the
        // layout already inflated.
        includeToolbarBinding = ToolbarEditBinding.bind(binding.root)
        setContentView(binding.root)
        setupImmersiveStatusBar(false, binding.rootAlias)

        // setupRecyclerView must come before loadSelectedCategory, because that method indexes
        // into categoryList.
        if (checkAppStatus()) {
            setupToolbar()

            disableAnimations()

            setupRecyclerView()

            loadSelectedCategory()
        }
    }

    override fun onDestroy() {
        disposables.dispose()

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home){
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The edit label's text doubles as the mode flag: while it reads "edit", the screen is not
        // in edit mode.
        val editTvText = editTv.text
        // Outside edit mode, back returns the result and closes the screen; inside edit mode it
        // only leaves edit mode.
        if(editTvText == getString(SharedR.string.add_category_edit)){
            finishWithResult()
            super.onBackPressed()
        } else {
            setEditMode(false)
        }

    }

    private fun loadSelectedCategory(){
        // Defaults to 0 when the caller sent no extra.
        val selectedPosition = intent.getIntExtra(EXTRA_SELECTED, 0)

        Logger.info("分类管理流程, 当前选中position: $selectedPosition")
        // -1 and -2 mean no selection. Otherwise, for example, position 2 builds a
        // SelectedCategory from categoryList[2], keeping its guid, name, color and book guids.
        selectedCategory = if(selectedPosition == -2 || selectedPosition == -1 || categoryList.isEmpty()){
            null
        } else {
            val category = categoryList[selectedPosition]
            SelectedCategory(category.guid, category.name, category.color, selectedPosition, category.bookGuidSet)
        }
    }

    private fun setupToolbar(){
        val toolbar  = includeToolbarBinding.toolbar
        editTv = includeToolbarBinding.editText

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }

        toolbar.findViewById<TextView>(R.id.tv_title).setText(SharedR.string.cat_manage)
        editTv.setOnClickListener {
            // Tapping while the label reads "edit" enters edit mode; tapping while it reads
            // "complete" leaves it.
            val editMode = editTv.text == getString(SharedR.string.add_category_edit)
            setEditMode(editMode)
        }
    }

    private fun disableAnimations(){
        binding.categoryList.disableItemAnimations()
    }

    private fun setupRecyclerView(){
        categoryList = spHelper.bookCategoryList
        val layoutManager = InconsistHandleLinearLayoutManager(this)
        binding.categoryList.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(
                this, 1, false
        ).apply {
            setDrawable(ContextColors.getDrawable(this@CategoryManageActivity,
                    R.drawable.divider_rv_light)!!)
        }
        binding.categoryList.addItemDecoration(dividerItemDecoration)
        // The activity passes itself as the click listener, and the adapter gets the same list
        // instance that later changes update in place.
        mAdapter = CategoryAdapter(baseContext, categoryList, this)
        binding.categoryList.adapter = mAdapter

        val dragListener = object: DragListener {
            override fun onDragStart(currentPosition: Int) {
            }

            // Moves are refused when the list is empty or the target is the last adapter position,
            // which keeps that final row in place.
            override fun onMove(fromPos: Int, toPos: Int): Boolean {
                if(categoryList.isEmpty()){
                    return false
                }

                if(toPos == mAdapter.itemCount -1){
                    return false
                }

                // The drag is recorded before the list is swapped, so the log and changedCategory
                // below reflect the whole gesture so far.
                recordDrag(fromPos, toPos, false)

                mAdapter.notifyItemMoved(fromPos, toPos)

                // 从1 到4：交换1-2 , 2-3， 3-4

                if(fromPos < toPos){
                    // Adjacent swaps shift the dragged item along. For example, 1 to 4 swaps 1-2,
                    // 2-3 and 3-4, so the item ends at 4 and the items at 2..4 move up one.
                    var i = fromPos
                    while (i < toPos){
                        Collections.swap(categoryList, i, i + 1)
                        i++
                    }
                } else {

                    // Moving upward swaps in reverse. For example, 4 to 1 swaps 4-3, 3-2 and 2-1.
                    for (i in fromPos downTo toPos + 1) {
                        Collections.swap(categoryList, i, i - 1)
                    }
                }
                Logger.info("分类管理, 老position: $oldPosition 新position: $newPosition")
                // Compares where the gesture began with where it is now. For example, dragging
                // 2→3→2 gives false, so the order is not treated as changed.
                val changedCategory = oldPosition != newPosition
                val selected = selectedCategory
                if(selected != null){
                    // 排序发生变化，修正选中项的位置
                    val selectedIndex = categoryList.indexOfFirst { it.guid == selected.categoryId }
                    if(selectedIndex >= 0){
                        selected.selectedPosition = selectedIndex
                    }

                    // RESULT_DELETE is never lowered to RESULT_EDIT here, so a deletion earlier in
                    // the session is still reported.
                    if(changedCategory && resultCode != RESULT_DELETE){
                        resultCode = RESULT_EDIT
                    }
                }
                // The sortable flag records whether the order really changed; cancelSort reads it
                // when the drag ends.
                mAdapter.setSortable(changedCategory)

                return true
            }

            override fun onDragEnd() {
                // The list is saved first, then the recorded positions are reset, so the next
                // gesture starts again from -1.
                cancelSort()
                recordDrag(-1, -1, true)
            }

        }

        val callback = SwipeCallback(baseContext, dragListener)

        val touchHelper = SwipeTouchHelper(callback).apply { attachToRecyclerView(binding.categoryList) }
        swipeTouchHelper = touchHelper
    }


    /**
     * Edit mode shows "complete" in gray, hides the home button, and turns on drag sorting;
     * leaving edit mode reverses all three.
     */
    private fun setEditMode(editMode: Boolean){
        mAdapter.setEditMode(editMode)
        if(editMode){
            editTv.setText(SharedR.string.complete)
            editTv.setTextColor(ContextColors.getColor(this, SharedR.color.gray15))
        } else {
            editTv.setText(SharedR.string.add_category_edit)
            editTv.setTextColor(ContextColors.getColor(this, SharedR.color.blue_theme))
        }

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(!editMode)
            it.setHomeButtonEnabled(!editMode)
        }

        // Drag sorting (long press) is enabled only in edit mode.
        swipeTouchHelper?.setSwipeEnabled(editMode)
    }

    /**
     * Example: a drag 1→2→3 stores oldPosition 1 on the first move and ends with newPosition 3; a
     * reset call clears both to -1.
     */
    private fun recordDrag(fromPos: Int, toPos: Int, reset: Boolean){
        if(reset){
            oldPosition = -1
            newPosition = -1
            return
        }
        if(oldPosition == -1){
            oldPosition = fromPos
        }
        newPosition = toPos

    }
    /**
     * The whole list is saved with skipUIUpdate true because the adapter already shows the new
     * order. The ITEM_REMOVE type and position 0 that saveCategories passes are therefore ignored.
     */
    private fun cancelSort(){
        if(mAdapter.getSortable()){
            saveCategories(categoryList, 0, true)

            mAdapter.setSortable(false)
        }
    }

    private fun showAddCategoryDialog(){
        val dialog = CategoryEditDialog.newInstance(-1, "")
        dialog.showDialog(supportFragmentManager, TAG_CATEGORY_EDIT)
        dialog.callback = CategoryEditCallback { colorType, categoryName ->
            val categoryId = BookUtils.randomUuid()
            val bookGuids  = mutableSetOf<String>()
            val newCategory = CategoryNode(categoryName, categoryId, colorType, bookGuids)
            val newCategoryList = categoryList.toMutableList().apply {
                add(newCategory)
            }
            val categoryJsonList = JsonListHelper.toJsonString(newCategoryList, gson)
            // 包括类目名称，类目颜色，类目对应的书籍guid

            dialog.dismissDialog()
            Logger.info("添加分类测试, position: ${categoryList.size}")
            val time = BookUtils.currentTimeMillis()
            // categoryList.size is the new item's index. For example, with 3 categories it is
            // inserted at 3; with none, position 0 falls back to a full refresh.
            updateCategories(categoryJsonList, newCategoryList, time, ITEM_ADD, categoryList.size, false)
        }
    }

    // 替换当前分类列表并刷新对应列表项
    private fun updateCategoryList(categoryList: List<CategoryNode>, changeType: Int, position: Int){
        // The list is replaced in place, so the caller must pass a different list: cancelSort
        // passes this very list, but it skips this method through skipUIUpdate.
        if(this.categoryList.isNotEmpty()){
            this.categoryList.clear()
        }
        this.categoryList.addAll(categoryList)
        when {
            // ITEM_ADD at position 0 and any unknown type both fall through to
            // notifyDataSetChanged.
            changeType == ITEM_ADD && position != 0 -> {
                mAdapter.insertCategory(position)
            }
            changeType == ITEM_REMOVE -> {
                mAdapter.removeCategory(position)
            }
            changeType == ITEM_CHANGE -> {
                mAdapter.refreshCategory(position)
            }
            else -> {
                mAdapter.notifyDataSetChanged()
            }
        }

    }

    // 保存分类至sp并同步到服务器
    fun updateCategories(
            categoryJsonList: String?,
            newCategoryList: List<CategoryNode>,
            changeTime: Long, changeType: Int,
            position: Int, skipUIUpdate: Boolean){

        LogUtils.log("分类更新测试", "更新时间: $changeTime")
        // Saves locally before the UI update and the server call, so the local copy is stored even
        // when the request fails. The request sends "null" when the JSON is null and is disposed
        // at ON_STOP.
        spHelper.saveBookCategory(categoryJsonList, changeTime)
        if(!skipUIUpdate){
            updateCategoryList(newCategoryList, changeType, position)
        }


        (ApiProvider.getInstance().apiService

                .updateServerCategoryInfo(spHelper.userToken,
                        spHelper.deviceId,
                        categoryJsonList ?: "null",
                        changeTime
                )
                .compose(SchedulerTransformer.applySchedulers())
                .`as`(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP))))
                .subscribe({ response ->
                    Logger.info("更新分类测试, onSuccess $response")
                    // Only a -999 code opens the disabled-account dialog; other responses and
                    // errors are only logged, and the local save stays in place.
                    if(response.code == -999){
                        showDisabledDialog()
                    }
                }, { e ->
                    Logger.error(e)
                })


    }



    // 更新分类至sp和服务器
    private fun saveCategories(categoryList: List<CategoryNode>,
                              position: Int,
                              skipUIUpdate: Boolean){
        // saveCategories always reports ITEM_REMOVE: deletion uses it to remove the row at
        // position, and cancelSort skips the UI step.
        val categoryJsonList = JsonListHelper.toJsonString(categoryList, gson)

        val changeTime = BookUtils.currentTimeMillis()

        updateCategories(categoryJsonList, categoryList, changeTime, ITEM_REMOVE, position, skipUIUpdate)

    }


    // 处理分类项中标题、删除、编辑按钮的点击
    override fun onCategoryClick(clickedOrTouchedView: View, position: Int) {
        val viewId = clickedOrTouchedView.id
        if(viewId == R.id.tv_category_title){
            // 添加分类

            showAddCategoryDialog()
        } else if(viewId == R.id.ibtn_category_action_del){

            val dialog = AlertMessageDialog.newInstance("DELETE_CATEGORY")
            dialog.showDialog(supportFragmentManager, "DELETE_CATEGORY")

            dialog.listener = object : ItemTouchListener{
                override fun onItemTouch(view: View, action: Int) {
                    // Only action 1 from the confirmation dialog deletes; any other action does
                    // nothing.
                    if(action == 1){
                        // The deletion is done on a copy, so categoryList stays untouched until
                        // updateCategories replaces its contents.
                        val newCategoryList = categoryList.toMutableList()
                        // 删除分类集合中对应项

                        val deletedCategory = newCategoryList.removeAt(position)
                        selectedCategory?.let {
                            // The selected index is taken from the list before removal. For
                            // example, with selection at 3, deleting 1 gives RESULT_EDIT, deleting
                            // 3 gives RESULT_DELETE if the guids match, and deleting 4 changes
                            // nothing.
                            val currentSelectedPosition = categoryList.indexOfFirst { c -> c.guid == it.categoryId }
                            LogUtils.log("分类管理", "删除position: $position 当前选中position: ${currentSelectedPosition}")
                            // 更新当前选中类目
                            if(position < currentSelectedPosition){
                                // 删除位置在当前选中位置之前
                                resultCode = RESULT_EDIT
                            } else if(position == currentSelectedPosition){
                                // 删除位置刚好为当前选中项
                                if(deletedCategory.guid == it.categoryId){
                                    resultCode = RESULT_DELETE
                                }
                            }

                        }

                        // The result code is set before saving, so it is already settled if the
                        // user finishes right after the delete.
                        saveCategories(newCategoryList,  position, false)
                    }
                }
            }

        } else if(viewId == R.id.ibtn_category_action_edit){
            // 编辑分类

            val categoryInfo = categoryList[position]
            val categoryColor = categoryInfo.color - 1
            val dialog = CategoryEditDialog.newInstance(categoryColor, categoryInfo.name)
            dialog.showDialog(supportFragmentManager, "CategoryEditDialog")
            dialog.callback = CategoryEditCallback { colorType, categoryName ->


                val newCategoryList = categoryList.toMutableList()
                // 设置当前选中类目信息
                selectedCategory?.let{
                    // Only editing the selected category, matched by guid, sets RESULT_EDIT and
                    // updates the name and color handed back to the caller.
                    if(newCategoryList[position].guid == it.categoryId){
                        resultCode = RESULT_EDIT
                        // 改变结果码 并修正跳转选中类目信息

                        it.categoryName = categoryName
                        it.color = colorType
                    }
                }

                // toMutableList copies only the list, not its elements, so these setters also
                // change the nodes in categoryList, and the JSON built from categoryList just
                // below already contains the edit.
                newCategoryList[position].color = colorType
                newCategoryList[position].name = categoryName

                dialog.dismissDialog()

                val categoryJsonList = JsonListHelper.toJsonString(categoryList, gson)
                val changeTime = BookUtils.currentTimeMillis()
                updateCategories(
                        categoryJsonList,
                        newCategoryList,
                        changeTime,
                        ITEM_CHANGE,
                        position, false)

            }

        }

    }

    // 清除本地账号登录的数据
    private fun clearShelfOnLogout() {
        // The loading dialog shows on subscribe and is dismissed in doFinally. Both success and
        // error paths end in DeviceInfo2.onLoggedOut.
        val actEvent = accountManager.clearLocalShelf(baseContext)
                .doOnSubscribe {
                    showLoading()
                }.doFinally {
                    dismissLoading()
                }.subscribe({
                    DeviceInfo2.onLoggedOut(baseContext.applicationContext)
                }, { e ->
                    onLogoutError(e)
                })


        // Added to disposables so onDestroy can cancel the clear if the screen goes away first.
        disposables.add(actEvent)
    }


    /**
     * The listener is set only when a dialog is returned; any action reported by that dialog
     * starts the local shelf clear.
     */
    private fun showDisabledDialog(){
        accountManager.showDisabledAccountDialog(supportFragmentManager)
                ?.listener = object : ItemTouchListener{
                    override fun onItemTouch(view: View, action: Int) {
                        clearShelfOnLogout()
                    }
                }
    }

    private fun onLogoutError(throwable: Throwable){
        Logger.errorWithMessage(throwable, "已注销账号登出")
        DeviceInfo2.onLoggedOut(baseContext.applicationContext)
    }

    private fun showLoading() {
        // Reuses the stored dialog if one exists; otherwise creates one and stores it for
        // dismissLoading.
        var loadingDialogParent = loadingDialog
        if(loadingDialogParent == null){
            loadingDialogParent = LoadingDialog.newInstance()
                    .apply {
                        loadingDialog = this
                    }
        }
        loadingDialogParent.showLoadingDialog(supportFragmentManager)
    }

    private fun dismissLoading() {
        loadingDialog?.dismissDialog()

    }

    private fun finishWithResult(){
        val data = Intent()
        // After a deletion of the selected category, the caller receives -1 and no category info.
        if(resultCode == RESULT_DELETE){
            // 删除当前选中项
            data.putExtra(EXTRA_SELECTED, -1)
        }else {

            selectedCategory?.let {
                // The position is found again by guid against the final order. For example, a
                // selected item moved from 0 to 2 is returned with selectedPosition 2; with no
                // selection the Intent has no extras.
                for(i in categoryList.indices){
                    if(categoryList[i].guid == it.categoryId){
                        it.selectedPosition = i
                        break
                    }
                }

                data.putExtra(EXTRA_UPDATE_CATEGORY_INFO, it)
            }
        }
        setResult(resultCode, data)

        finish()
    }

    private fun buildComponent(): ActivityComponent{
        return DaggerActivityComponent.builder()
                .appComponent(NeatApplication.from(this).baseComponent)
                .build()
    }
}
