/*
 * Holds the book lists behind the shelf screens and turns the stored filter, sort and category
 * choices into the list shown. Local ShelfBook lists flow from cloudBooks into totalBooks through
 * resetLists, and applyFilter copies the matching part of totalBooks into displayBooks. CloudBook
 * lists live in shelfBooks, and searchCache keeps a snapshot of them that searchCloudBooks filters
 * by keyword. Filter flags are loaded lazily from preferences and written back on each change, and
 * the selected category is stored there as a guid or as one of the strings "ALL_BOOK" and
 * "UN_CATEGORY". Several setters refill the existing list object instead of replacing it, so lists
 * handed out by getters follow later changes.
 */
package com.beldedex.neatreader.core.datautils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.beldedex.neatreader.model.BookLoadTask;
import com.beldedex.neatreader.model.CategoryNode;
import com.beldedex.neatreader.model.CloudBook;
import com.beldedex.neatreader.model.JsonListHelper;
import com.beldedex.neatreader.model.SelectedCategory;
import com.beldedex.neatreader.model.ShelfBook;
import com.beldedex.neatreader.r2.nrshared.R;
import com.beldedex.neatreader.services.BookLoadService;
import com.beldedex.neatreader.utils.BookTimeComparator;
import com.beldedex.neatreader.utils.BookUtils;
import com.beldedex.neatreader.utils.LogUtils;
import com.beldedex.neatreader.utils.SearchHelper;
import com.beldedex.neatreader.utils.SharedPreferenceHelper;
import com.beldedex.neatreader.utils.ShelfBookComparator;
import com.beldedex.neatreader.utils.ShelfBookNameComparator;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class BookListManager {

    private final SharedPreferenceHelper preferenceHelper;
    /**
     * Load tasks keyed by the download URL given to putLoadTask; a second put with the same URL
     * replaces the first, and cancelLoadTask removes by that key.
     */
    private final Map<String, BookLoadTask> loadTasks;
    /** Local books from Realm (ShelfBook); shelfBooks holds the server's CloudBooks. */
    private List<ShelfBook> cloudBooks,totalBooks,displayBooks;
    private List<CloudBook> shelfBooks;
    private final Gson gson;
    /**
     * categorized is set by loadBooksForSelection before it calls applyFilter, and it decides
     * whether the guid set passed to applyFilter is used at all; serverLoaded is only stored and
     * reported.
     */
    private boolean serverLoaded,categorized;
    /**
     * Loaded lazily by getFilterFlags; indexes 0 and 1 choose the sort, index 3 hides books whose
     * sync state is 8, and null means reload from preferences on next access.
     */
    private boolean[]filterFlags;
    /**
     * Snapshot of shelfBooks taken by prepareSearchCache and filtered by searchCloudBooks; null
     * means no cloud search is in progress.
     */
    private List<CloudBook> searchCache;

    public BookListManager(SharedPreferenceHelper preferenceHelper ,
                           Gson gson) {
        this.preferenceHelper = preferenceHelper;
        loadTasks = new HashMap<>();
        shelfBooks= new ArrayList<>();
        displayBooks = new ArrayList<>();
        this.gson = gson;
    }

    /**
     * Matches against the keyword last passed to SearchHelper.setKeyword, so callers must set it
     * first.
     */
    private boolean containsKeyword(String target) {
        return SearchHelper.indexOf(target) != -1;
    }


    /**
     * Stores a copy, so later edits to the passed list don't reach totalBooks.
     */
    public void saveTotalBooks(List<ShelfBook> filtered){
        LogUtils.INSTANCE.log("保存的总列表",
                "saveTotalList: "+filtered.size());
        totalBooks = new ArrayList<>(filtered);
    }

    /**
     * Builds displayBooks from totalBookOfSort, or from totalBooks when it is null. A book is kept
     * when its name contains the query (if one is given), when its sync state isn't 8 (if flag 3
     * is set), and, only when categorized, when its guid5 is in filtered, or not in it when
     * reverse is true. query must be non-null; an empty string turns off the search. Example:
     * categorized, reverse true, flag 3 set, filtered {"a"}: a book with guid5 "a" is dropped, and
     * so is any book in sync state 8 whatever its guid.
     */
    public void applyFilter(String query, List totalBookOfSort, Set filtered,  boolean reverse) {
        // 搜索过滤条件
        String input = query.isEmpty() ? null : query.toLowerCase();
        if (totalBookOfSort == null) {
            totalBookOfSort = getTotalBooks();
        }
        // The array needs at least four entries, since index 3 is read for every book.
        boolean[] flags = getFilterFlags();

        // 新建序列
        List mutable = new ArrayList();
        // 搜索状态
        if(input!=null) {
            // Set once before the loop because containsKeyword reads this shared keyword for each
            // book.
            SearchHelper.setKeyword(input);
            for (Object obj : totalBookOfSort) {
                ShelfBook shelf = (ShelfBook) obj;

                // Four cases from flag 3 and categorized; the branch without a query repeats the
                // same four without the keyword check.
                if (flags[3] && categorized) {
                    if (!reverse) {
                        LogUtils.INSTANCE.log("过滤规则","搜索 + 隐藏云端图书 + 正常分类");
                        if (containsKeyword(shelf.getBookName()) && shelf.getSyncState() != 8) {
                            if (filtered.contains(shelf.getGuid5())) {
                                mutable.add(shelf);
                            }
                        }
                    } else {
                        LogUtils.INSTANCE.log("过滤规则","搜索 + 隐藏云端图书 + 未分类");
                        if (containsKeyword(shelf.getBookName()) && shelf.getSyncState() != 8) {
                            if (!filtered.contains(shelf.getGuid5())) {
                                mutable.add(shelf);
                            }
                        }
                    }

                } else if (!flags[3] && categorized) {
                    if (!reverse) {
                        LogUtils.INSTANCE.log("过滤规则","搜索 + 分类 -> 正常分类");
                        if (containsKeyword(shelf.getBookName())) {
                            if (filtered.contains(shelf.getGuid5())) {
                                mutable.add(shelf);
                            }

                        }
                    } else {
                        LogUtils.INSTANCE.log("过滤规则","搜索 + 分类 -> 未分类");
                        if (containsKeyword(shelf.getBookName())) {
                            if (!filtered.contains(shelf.getGuid5())) {
                                mutable.add(shelf);
                            }
                        }
                    }
                } else if (flags[3] && !categorized) {
                    LogUtils.INSTANCE.log("过滤规则","搜索 + 隐藏云端图书");
                    if (containsKeyword(shelf.getBookName()) && shelf.getSyncState() != 8) {
                        mutable.add(shelf);
                    }


                } else {
                    LogUtils.INSTANCE.log("过滤规则","搜索");
                    if (containsKeyword(shelf.getBookName())) {
                        mutable.add(shelf);
                    }
                }
            }

            // Flag 0 wins over flag 1; with neither set the books keep the order of
            // totalBookOfSort.
            if (getFilterFlags()[0]) {
                Collections.sort(mutable,
                        new ShelfBookComparator());
            } else if (getFilterFlags()[1]) {
                Collections.sort(mutable,
                        new ShelfBookNameComparator());
            }
        } else {
            LogUtils.INSTANCE.log("过滤规则","正常过滤排序操作 分类: "+categorized);
            // Neither hiding nor a category applies, so the whole list is copied and only sorted;
            // filtered and reverse are ignored here.
            if(!flags[3]&&!categorized ){
                LogUtils.INSTANCE.log("过滤规则","只排序 totalBookSize: "+totalBookOfSort.size());
                mutable.addAll(totalBookOfSort);

                if (getFilterFlags()[0]) {
                    Collections.sort(mutable,
                            new ShelfBookComparator());
                } else if (getFilterFlags()[1]) {
                    Collections.sort(mutable,
                            new ShelfBookNameComparator());
                }
            } else {
                for (Object obj : totalBookOfSort) {
                    ShelfBook shelf = (ShelfBook) obj;
                    // 选中隐藏云端图书
                    if (flags[3] && categorized) {
                        if (!reverse) {
                            LogUtils.INSTANCE.log("过滤规则","隐藏云端图书 + 正常分类");
                            if (shelf.getSyncState() != 8) {
                                if (filtered.contains(shelf.getGuid5())) {
                                    mutable.add(shelf);
                                }

                            }
                        } else {
                            LogUtils.INSTANCE.log("过滤规则","隐藏云端图书 + 未分类");
                            if (shelf.getSyncState() != 8) {
                                if (!filtered.contains(shelf.getGuid5())) {
                                    mutable.add(shelf);
                                }
                            }
                        }

                    } else if (!flags[3] && categorized) {
                        if (!reverse) {
                            LogUtils.INSTANCE.log("过滤规则","分类 -> 正常分类");
                            if (filtered.contains(shelf.getGuid5())) {
                                mutable.add(shelf);
                            }

                        } else {
                            LogUtils.INSTANCE.log("过滤规则","分类 -> 未分类");
                            if (!filtered.contains(shelf.getGuid5())) {
                                mutable.add(shelf);
                            }
                        }
                    } else if (flags[3] && !categorized) {
                        LogUtils.INSTANCE.log("过滤规则","隐藏云端图书");
                        if (shelf.getSyncState() != 8) {
                            mutable.add(shelf);
                        }
                    } else {
                        LogUtils.INSTANCE.log("过滤规则","无选择");
                        mutable.add(shelf);
                    }

                }

                if (flags[0]) {
                    Collections.sort(mutable,
                            new ShelfBookComparator());
                } else if (flags[1]) {
                    Collections.sort(mutable,
                            new ShelfBookNameComparator());
                }

            }
        }
        // Copies into the existing displayBooks list, so holders of an earlier getDisplayBooks
        // result see the new contents.
        setDisplayBooks(mutable);
    }

    /**
     * Sorts totalBooks in place and returns that same list, so the new order also shows in every
     * other reference to it.
     */
    public List<ShelfBook> getSortedTotalBooks(){
        if(totalBooks ==null) totalBooks = new ArrayList<>();
        Collections.sort(totalBooks,new BookTimeComparator());
        return totalBooks;
    }
    // 设置当前显示列表
    public void setDisplayBooks(List<ShelfBook> data){
        // A null list is ignored and leaves the current contents. data must not be displayBooks
        // itself, since clear runs before addAll and the list would end up empty.
        if(data==null) return;
        if(displayBooks !=null) {
            displayBooks.clear();
            displayBooks.addAll(data);
        } else displayBooks = new ArrayList<>(data);
    }
    // 设置本地列表
    public void setShelfBooks(List<CloudBook>  data){
        // Same refill-in-place rule as setDisplayBooks; searchCloudBooks relies on it to change
        // the list that getShelfBooks handed out.
        if(data==null) return;
        if(shelfBooks !=null) {
            shelfBooks.clear();
            shelfBooks.addAll(data);
        } else shelfBooks = new ArrayList<>(data);
    }

    /**
     * Indexes 0 to 2 act as a radio group: when last is false they are all cleared and sortIdx is
     * set, e.g. [true,false,false,false] with sortIdx 1 becomes [false,true,false,false]. When
     * last is true only sortIdx is toggled, as for flag 3. The cached array is changed in place
     * and then saved as JSON; sortIdx must lie inside it.
     */
    public void updateFilterFlag(int sortIdx, boolean last) {
        boolean[] filterFlags = getFilterFlags();
        if(!last) {
            int sortRadio = 3;
            for (int i = 0; i < sortRadio; i++) {
                filterFlags[i] = false;
            }
            filterFlags[sortIdx] = true;

        } else {
            filterFlags[sortIdx] = !filterFlags[sortIdx];
        }
        preferenceHelper.setSortOptions(gson.toJson(filterFlags));
    }

    public String resolveCategoryName(Context context, Set thirdBookSet) {
        // The option is either a category guid or one of the two fixed strings.
        String categoryOption = preferenceHelper.getSelectedCategoryOption(context);
        if(!categoryOption.equals("ALL_BOOK")&&
                !categoryOption.equals("UN_CATEGORY")){
            // 首选项里面保存的游标正常的情况下
            List categories = preferenceHelper.getBookCategoryList();
            for (CategoryNode info : (List<CategoryNode>) categories) {
                // On a match, books from thirdBookSet are merged into that category and the whole
                // category list is saved again with the current time.
                if(info.getGuid().equals(categoryOption)) {
                    if(!thirdBookSet.isEmpty()) {
                        // A category stored without a guid set gets an empty one first so the
                        // merge has a set to add to.
                        if (info.getBookGuidSet() == null) info.setBookGuidSet(new HashSet<>());
                        info.getBookGuidSet().addAll(thirdBookSet);
                        preferenceHelper.saveBookCategory(
                                JsonListHelper.JsonListHelperCompanion.toJsonString(
                                        categories,gson),
                                BookUtils.currentTimeMillis());
                    }
                    return info.getName();
                }
            }
        }

        // Reached for the two fixed options and also for a guid that matches no category, which
        // yields the un-category text.
        int res;
        if(categoryOption.equals("ALL_BOOK")){
            res = R.string.all_book;
        } else {
            res = R.string.un_category;
        }
        return context.getString(res);
    }

    public void putLoadTask(BookLoadTask loadTask,String bookDownloadUrl){
        loadTasks.put(bookDownloadUrl,loadTask);
    }
    // 清空图书缓存
    public void clearCache(){
        // Lists are cleared in place, so references handed out earlier become empty too;
        // cloudBooks and loadTasks are kept. Dropping filterFlags makes the next getFilterFlags
        // reread preferences.
        Logger.info("获取图书, 清理缓存数据");
        if(shelfBooks !=null)shelfBooks.clear();
        if(displayBooks !=null)displayBooks.clear();
        if(totalBooks !=null)totalBooks.clear();
        searchCache=null;
        filterFlags = null;
        setServerLoaded(false);
    }
    public void resetSearchCache(){
        searchCache = null;
    }

    /**
     * Needs prepareSearchCache first, since it iterates searchCache. A non-empty keyword fills
     * shelfBooks with the snapshot's books whose names match; an empty or null one restores the
     * full snapshot and drops it, so the next search takes a fresh copy.
     */
    public void searchCloudBooks(String newInput) {
        if(!TextUtils.isEmpty(newInput)) {
            SearchHelper.setKeyword(newInput);
            List<CloudBook> searchResult = new ArrayList<>();
            for(Object obj : searchCache){
                CloudBook book = (CloudBook) obj;
                if(containsKeyword(book.getBookName()))
                    searchResult.add(book);
            }
            setShelfBooks(searchResult);
        } else {
            setShelfBooks(searchCache);
            resetSearchCache();
        }
    }

    public List<ShelfBook> getDisplayBooks() {
        return displayBooks;
    }

    /**
     * The selected position picks the mode: -1 shows books outside the category's guid set
     * (reverse), -2 shows all books with an empty set and no category check, and any other value
     * shows only books inside the set. The search text goes to applyFilter unchanged, so it must
     * be non-null.
     */
    public SelectedCategory loadBooksForSelection(Context context,
                                                  String newSearch) {
        SelectedCategory selectedCategory = preferenceHelper.getSelectedCategory(context);
        // 获得选中分类的guid, 包括图书集合, 选中游标 -2 for all, -1 for un-category
        Logger.infoWithArg("获取图书流程, 获得本地缓存 选中分类%s",selectedCategory);
        int index = selectedCategory.getSelectedPosition();
        switch (index) {
            case -1:   //未分类
                categorized = true;
                Set bookGuids = selectedCategory.getBookGuidSet();
                // Unlike a specific category, the un-category case requires a set and throws
                // NullPointerException without one.
                Objects.requireNonNull(bookGuids);
                applyFilter(newSearch,null, bookGuids,
                        true);
                break;
            case -2:  //默认全部
                categorized = false;
                applyFilter(newSearch,null, new HashSet<>(),
                        false);
                break;
            default:    //具体分类
                categorized = true;
                // A category with no guid set gets an empty set; with categorized true and reverse
                // false no book passes the check, so the shown list is empty.
                applyFilter(newSearch,null,
                        selectedCategory.getBookGuidSet() == null
                                ? new HashSet<>()
                                : selectedCategory.getBookGuidSet(),
                        false);

                break;
        }
        return selectedCategory;
    }

    /**
     * Pairs the stored category list string with its last update time.
     */
    public Pair<String, Long> getSortOrder() {
        return new Pair<>(preferenceHelper.getBookCategory(),
                preferenceHelper.getCategoryUpdateTime());
    }

    public List<CloudBook> getShelfBooks() {
        if (shelfBooks == null) shelfBooks = new ArrayList<>();
        return shelfBooks;
    }

    /** The server's cloud book list (the shelfBooks field), as the cloud tab names it. */
    public List<CloudBook> getCloudBookList() {
        return getShelfBooks();
    }

    /**
     * Loaded once and cached; updateFilterFlag edits this same array.
     */
    public boolean[] getFilterFlags() {
        if(filterFlags==null)
            filterFlags = preferenceHelper.getSortOptions();
        return filterFlags;
    }

    public Map<String, BookLoadTask> getLoadTasks() {
        return loadTasks;
    }

    /** MainActivity's name for getLoadTasks. */
    public Map<String, BookLoadTask> getTasks() {
        return loadTasks;
    }

    /**
     * The local books read from Realm. An unset list is created and kept, so callers' additions
     * stay in the manager.
     */
    public List<ShelfBook> getCloudBooks() {
        if (cloudBooks == null) cloudBooks = new ArrayList<>();
        return cloudBooks;
    }

    /** MainActivity's name for the local book list. */
    public List<ShelfBook> getAllBooks() {
        return getCloudBooks();
    }

    public List<ShelfBook> getTotalBooks() {
        if (totalBooks == null) totalBooks = new ArrayList<>();
        return totalBooks;
    }

    public boolean isServerLoaded() {
        return serverLoaded;
    }

    public boolean isCategorized() {
        return categorized;
    }

    /**
     * Nothing is removed when service is null, and the notification is refreshed only when a task
     * for that key existed.
     */
    public void cancelLoadTask(String taskName,BookLoadService service){
        if(service!=null){
            if(loadTasks.remove(taskName)!=null){
                service.updateNotification();
            }
        }
    }

    /** MainActivity's name for cancelLoadTask. */
    public void removeTask(String taskName, BookLoadService service) {
        cancelLoadTask(taskName, service);
    }

    public boolean hasCategorySelected(Context context) {
        // Same test as resolveCategoryName: true only when the stored option is a category guid.
        String cateogry =preferenceHelper.getSelectedCategoryOption(context);
        return !cateogry.equals("ALL_BOOK")&&
                !cateogry
                        .equals("UN_CATEGORY");
    }

    public void setServerLoaded(boolean b) {
        Logger.infoWithArg("获取图书, 服务器图书列表加载完毕 = %s",b);
        this.serverLoaded =b;
    }

    /**
     * Maps the positions used by loadBooksForSelection back to stored options: -2 and -1 to the
     * fixed strings, any other value to categoryGuid.
     */
    public void saveCategory(String categoryGuid, int selectedCategory) {
        if(selectedCategory==-2){
            preferenceHelper.setSelectedCategoryOption("ALL_BOOK");
        } else if(selectedCategory==-1){
            preferenceHelper.setSelectedCategoryOption("UN_CATEGORY");
        } else {
            preferenceHelper.setSelectedCategoryOption(categoryGuid);
        }
    }

    public void setCategorized(boolean b) {
        this.categorized = b;
    }

    /**
     * Replaces the list object, unlike setShelfBooks, so lists returned earlier no longer track
     * shelfBooks.
     */
    public void replaceShelfBooks(List<CloudBook> serverBookList) {
        shelfBooks = new ArrayList<>(serverBookList);
    }

    /**
     * Takes the snapshot only once; later calls keep the first one until resetSearchCache or
     * clearCache clears it. A null shelfBooks gives an empty cache.
     */
    public void prepareSearchCache(){
        if(searchCache==null){
            LogUtils.INSTANCE.log("云端搜索流程","添加缓存搜索列表");
            if(shelfBooks==null) {
                searchCache = new ArrayList<>();
                return;
            }
            searchCache = new ArrayList<>(shelfBooks);
        }
    }

    /**
     * Stores a copy in a new object, so lists returned by earlier getCloudBooks calls are no
     * longer the manager's list.
     */
    public void setCloudBooks(List<ShelfBook> serverBookList) {
        cloudBooks = new ArrayList<>(serverBookList);
    }


    /**
     * The list order follows the set's iteration order.
     */
    public void setCloudBooksFromSet(Set<ShelfBook> cacheFileCollection) {
        cloudBooks =new ArrayList<>(cacheFileCollection);
    }

    /**
     * Shows all local books unfiltered and makes them the base for the next applyFilter; each step
     * copies, so the three lists stay separate objects.
     */
    public void resetLists() {
        setDisplayBooks(getCloudBooks());
        saveTotalBooks(getDisplayBooks());
    }
}
