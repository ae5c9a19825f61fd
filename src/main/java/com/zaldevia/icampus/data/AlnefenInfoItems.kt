/*
 * Fetches an XML list of info items over HTTP and reports it to the owning screen. fetch starts
 * the fetcher on the inherited url. fetchEnd parses the reply and passes the list to the context,
 * which must be an InfoItemList. fetchFail and any parse error call updateFail instead.
 */
package com.zaldevia.icampus.data

import android.content.Context

import com.zaldevia.icampus.InfoItemList
import com.zaldevia.icampus.asynctask.HttpXmlFetcher
import com.zaldevia.icampus.xmlparser.InfoItemsParser

import java.io.StringReader

class AlnefenInfoItems(context: Context, baseUrl: String): InformationSource(context) {

	private val fetcher: HttpXmlFetcher = HttpXmlFetcher(this)
	override val infoItems: Array<InfoItem>
		get() = emptyArray()
	override val baseUrl: String = baseUrl

	override fun fetch() {
		fetcher.execute(url)
	}

	override fun fetchFail(msg: String) {
		(context as InfoItemList).updateFail(msg)
	}

	override fun fetchEnd(content: String) {
		try {
			val list = InfoItemsParser().parse(StringReader(content))
			(context as InfoItemList).updateItems(list)
		} catch (e: Exception) {
			e.printStackTrace()
			(context as InfoItemList).updateFail(e.message ?: e.toString())
		}
	}

	override fun fetchCancel() {
		fetcher.cancel(true)
	}
}
