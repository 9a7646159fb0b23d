/*
 * Plain value bundling a book's guid, optional cover path, sync flag and file type.
 */
package com.beldedex.neatreader.model

data class CurReadBook(val bookGuid: String, val coverPath:String?, val isSync: Boolean,val fileType: Int)
