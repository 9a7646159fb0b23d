/*
 * Holds the table of contents for the open book. buildToc flattens the reader's nested links into
 * index-aligned lists of links and display titles, then turns each into a TocItemPageInfo numbered
 * by position. It also maps each href to its item so that page numbers from a page list can be
 * copied onto matching entries. The state persists until reset, which also sets the current page
 * back to -1, meaning none is selected.
 */
package com.beldedex.neatreader.utils;

import com.beldedex.neatreader.model.TocItemPageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.readium.r2.shared.Link;

public class TocManager {
    private int currentPage = -1;
    private HashMap pageMap;
    private List links;
    private List tocItems;

    /**
     * Depth-first walk: each child is added before its own descendants, which the for-update
     * clause appends after the body runs. Each title gets a "**" prefix at any depth, or "** " if
     * untitled, so the link and title lists stay aligned.
     */
    private List collectLinks(Link link, List tocLinkNames) {
        List childLinks = new ArrayList<>();

        Link child;
        for(Iterator childIterator = link.getChildren().iterator(); childIterator.hasNext(); childLinks.addAll(collectLinks(child, tocLinkNames))) {
            child = (Link)childIterator.next();
            childLinks.add(child);
            if (child.getTitle() != null) {
                tocLinkNames.add("**" + child.getTitle());
            } else {
                tocLinkNames.add("** ");
            }
        }

        return childLinks;
    }

    private void setLinks(List links) {
        this.links = new ArrayList(links);
    }

    public void reset() {
        links = null;
        tocItems = null;
        pageMap = null;
        currentPage = -1;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Never returns null: when no items are set it returns a new empty list, so changes made to
     * that list are not kept.
     */
    public List getTocItems() {
        return tocItems != null ? tocItems : new ArrayList();
    }

    public HashMap getPageMap() {
        return pageMap;
    }

    public List getLinks() {
        return links;
    }

    public void buildToc(List readerTocLinks, List totalPages) {
        // Top-level links keep their plain title, or a single space if untitled, and their
        // children follow right after them. For example, A with child B gives links [A, B] and
        // titles [A, **B].
        List allLinks = new ArrayList();
        List tocLinkNames = new ArrayList();
        Iterator linkIterator = readerTocLinks.iterator();

        while(linkIterator.hasNext()) {
            Link link = (Link)linkIterator.next();
            allLinks.add(link);
            if (link.getTitle() != null) {
                tocLinkNames.add(link.getTitle());
            } else {
                tocLinkNames.add(" ");
            }

            allLinks.addAll(collectLinks(link, tocLinkNames));
        }

        List readerTocItems = new ArrayList(tocLinkNames.size());
        HashMap hrefToPageInfoMap = new HashMap(tocLinkNames.size());
        if (allLinks.size() > 0) {
            setLinks(allLinks);

            // Position is the index in the flattened order. Repeated hrefs share one map key, so
            // the map keeps only the last item for each href, and only that item gets a page
            // number.
            for(int i = 0; i < tocLinkNames.size(); ++i) {
                List tempList = new ArrayList(1);
                tempList.add((String)tocLinkNames.get(i));
                // A heading without a link has no href; it gets an empty one.
                String href = ((Link)allLinks.get(i)).getHref();
                TocItemPageInfo tocItemPageInfo = (new TocItemPageInfo.Builder()).setTocTitle(tempList).setTocHref(href != null ? href : "").setPosition(i).build();
                readerTocItems.add(tocItemPageInfo);
                hrefToPageInfoMap.put(((Link)allLinks.get(i)).getHref(), tocItemPageInfo);
                // These run on every pass, so after the final pass the items and the map cover all
                // entries and the page numbers are applied.
                setTocItems(readerTocItems);
                attachPageMap(hrefToPageInfoMap, totalPages);
            }
        } else {
            // With no links, the items and the map are empty and no page numbers are applied.
            setTocItems(readerTocItems);
            attachPageMap(hrefToPageInfoMap, null);
        }

    }

    public void resetCurrentPage() {
        currentPage = -1;
    }

    public void setTocItems(List tocItems) {
        this.tocItems = tocItems;
    }

    public void attachPageMap(HashMap pageMap, List readerPages) {
        this.pageMap = pageMap;
        if (readerPages != null) {
            updatePageInfo(readerPages);
        }

    }

    /**
     * Copies each page entry's page number onto the TOC item with the same href, skipping entries
     * with no match. Nothing happens before a map is attached.
     */
    public void updatePageInfo(List totalPages) {
        if (pageMap != null) {
            Iterator pageIterator = totalPages.iterator();

            while(pageIterator.hasNext()) {
                TocItemPageInfo itemPageInfo = (TocItemPageInfo)pageIterator.next();
                TocItemPageInfo pageInfo = (TocItemPageInfo)pageMap.get(itemPageInfo.getTocHref());
                if (pageInfo != null) {
                    pageInfo.setPageNumber(itemPageInfo.getPageNumber());
                }
            }
        }

    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}
