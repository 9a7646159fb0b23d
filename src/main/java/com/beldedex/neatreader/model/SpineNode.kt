/*
 * Holds one spine entry: index, href, media type, page spread and direction, each serialized under
 * the same name. Instances are made directly or through the nested Builder, whose setters return
 * the builder so calls can chain before build. Equality, hashing and printing use all five fields.
 */
package com.beldedex.neatreader.model

import com.google.gson.annotations.SerializedName

class SpineNode (
    @SerializedName("index")
    private val index: Int, // 序号
    @SerializedName("href")
    private val href: String, // 资源地址
    @SerializedName("mediaType")
    private val mediaType: String,
    @SerializedName("pageSpread")
    private val pageSpread: String,
    @SerializedName("direction")
    private val direction: String
) {  class Builder {
    /**
     * -1 stands for an index that was never set; build does not check it, so a node built without
     * setIndex carries -1.
     */
    private var index:Int = -1
    /**
     * The four string fields are lateinit, so build throws UninitializedPropertyAccessException
     * unless setHref, setMediaType, setPageSpread and setDirection have all been called first.
     */
    private lateinit var href: String
    private lateinit var mediaType: String
    private lateinit var pageSpread: String
    private lateinit var direction: String

    fun setIndex(index: Int): Builder {
        this.index = index
        return this
    }

    fun setHref(href: String): Builder {
        this.href = href
        return this
    }

    fun setMediaType(mediaType: String): Builder {
        this.mediaType = mediaType
        return this
    }

    fun setPageSpread(pageSpread: String): Builder {
        this.pageSpread = pageSpread
        return this
    }

    fun setDirection(direction: String): Builder {
        this.direction = direction
        return this
    }

    /**
     * Each call makes a new SpineNode from the current values, so one builder can produce several
     * nodes.
     */
    fun build(): SpineNode {
        return SpineNode(index, href, mediaType, pageSpread, direction)
    }
}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpineNode) return false

        if (index != other.index) return false
        if (href != other.href) return false
        if (mediaType != other.mediaType) return false
        if (pageSpread != other.pageSpread) return false
        if (direction != other.direction) return false

        return true
    }

    override fun hashCode(): Int {
        var result = index
        result = 31 * result + href.hashCode()
        result = 31 * result + mediaType.hashCode()
        result = 31 * result + pageSpread.hashCode()
        result = 31 * result + direction.hashCode()
        return result
    }

    override fun toString(): String {
        return "SpineNode(index=$index, href=$href, mediaType=$mediaType, pageSpread=$pageSpread, direction=$direction)"
    }


}
