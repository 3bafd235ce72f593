package com.jaltatia.axp.client.sdk.core

/**
 * A page iterator maintains a page of items (conversations/skills etc.),
 * and allows to retrieve further pages via next() and previous() functions.
 *
 * @param T The type of items contained in the page
 */
interface PageIterator<T> {
    /**
     * If `true`, has next page, otherwise `false`
     */
    val hasNext: Boolean

    /**
     * If `true`, has previous page, otherwise `false`
     */
    val hasPrevious: Boolean

    /**
     * List of items in current page
     */
    val items: List<T>

    /**
     * Returns the pageSize used in the request to retrieve this data set
     */
    val pageSize: Int

    /**
     * Returns the next page using the same pageSize value
     *
     * @return AxpResult object with either next page of items or error
     */
    suspend fun next(): AxpResult<PageIterator<T>>

    /**
     * Asynchronously returns the next page using the same pageSize value
     *
     * @param responseHandler A handler that wishes to receive the response
     */
    fun nextAsync(responseHandler: ResponseHandler<PageIterator<T>>)

    /**
     * Returns the previous page using the same pageSize value
     *
     * @return AxpResult object with either previous page of items or error
     */
    suspend fun previous(): AxpResult<PageIterator<T>>

    /**
     * Asynchronously returns the previous page using the same pageSize value
     *
     * @param responseHandler A handler that wishes to receive the response
     */
    fun previousAsync(responseHandler: ResponseHandler<PageIterator<T>>)
}
