/*
 * Holds an alumni search form's choices and texts and turns them into encrypted query requests.
 * restoreSavedFields must run before anything touches the class, country or industry lists.
 * setHandler then stores the Handler and Context and, when the lists are stale, starts three fetch
 * tasks whose completions listUpdated counts. Both query overloads map choices to item ids, fill
 * an XML template, build an encrypted URL and start an AlumniQueryTask. saveFields serializes the
 * lists back to disk.
 */
package com.zaldevia.icampus.data

import android.content.Context
import android.os.Handler
import android.text.TextUtils

import com.zaldevia.common.Util
import com.zaldevia.encrypt.RSACipher
import com.zaldevia.encrypt.TrippleDesCipher
import com.zaldevia.icampus.ClientUtils
import com.zaldevia.icampus.asynctask.AlumniFieldsTask
import com.zaldevia.icampus.asynctask.AlumniQueryTask

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLEncoder
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

class AlumniQuery {

	/**
	 * Fixed choices that are never fetched or saved, so getGenderList works before
	 * restoreSavedFields.
	 */
	private val mGenderList: Array<XmlFetchItem> = arrayOf(
		XmlFetchItem("Male", "男", "Male"),
		XmlFetchItem("Female", "女", "Female")
	)
	/**
	 * These three stay null until restoreSavedFields, and later uses dereference them with !!, so
	 * calling setHandler, the getters or query before that throws.
	 */
	private var mClassList: MutableList<XmlFetchItem>? = null
	private var mCountryList: MutableList<XmlFetchItem>? = null
	private var mIndustryList: MutableList<XmlFetchItem>? = null
	var name: String = ""
	var company: String = ""
	var address: String = ""
	/**
	 * Position view of iClass: position 0 is the mapList prompt and maps to -1, meaning no choice;
	 * position 3 maps to index 2.
	 */
	var classIndex: Int
		get() {
			return iClass + 1
		}
		set(i) {
			iClass = i - 1
		}
	var iClass: Int = -1
	var genderIndex: Int
		get() {
			return iGender + 1
		}
		set(i) {
			iGender = i - 1
		}
	var iGender: Int = -1// first is empty
	var countryIndex: Int
		get() {
			return iCountry + 1
		}
		set(i) {
			iCountry = i - 1
		}
	var iCountry: Int = -1// first is empty
	var industryIndex: Int
		get() {
			return iIndustry + 1
		}
		set(i) {
			iIndustry = i - 1
		}
	var iIndustry: Int  = -1// first is empty
	private lateinit var handler: Handler
	/**
	 * Counts completed field fetches since setHandler reset it; exactly the third marks the lists
	 * fresh.
	 */
	private var nFieldsFetched: Int = 0
	private var context: Context? = null
	private var fetchDate: Date? = null

	companion object {
		const val ALUMNI_LIST_KEY = "Alumni list"
		const val ALUMNI_ITEMS_PER_PAGE = 30
		const val MSG_FETCHING_FIELDS = 0
		const val MSG_FIELDS_FETCHED = 1
		const val MSG_QUERYING = 2
		const val MSG_QUERY_SUCCESS = 3

		private const val SERVER_APP_ID = "YOUR_APP_ID"
		private const val SERVER_APP_SECRET = "YOUR_APP_SECRET"

		/**
		 * Slot 0 is a prompt, then the item strings in order, so two items give three labels and a
		 * selected position p means element p - 1.
		 */
		private fun mapList(list: List<XmlFetchItem>): Array<String?> {
			val result = arrayOfNulls<String>(list.size + 1)
			Arrays.fill(result, "")
			result[0] = "请选择"
			var i = 1
			for (item in list)
				result[i++] = item.toString()
			return result
		}

		private fun mapArray(arr: Array<XmlFetchItem>): Array<String?> {
			val result = arrayOfNulls<String>(arr.size + 1)
			Arrays.fill(result, "")
			result[0] = "请选择"
			var i = 1
			for (item in arr)
				result[i++] = item.toString()
			return result
		}
	}

	/**
	 * Also keeps the Context that makeReqContent needs. Only the first fetch sends
	 * MSG_FETCHING_FIELDS; a refresh after expiry runs without that message, and the counter
	 * restarts at zero.
	 */
	fun setHandler(handler: Handler, context: Context) {
		this.handler = handler
		this.context = context
		if (needUpdate()) {
			nFieldsFetched = 0
			updateLists()
			if (fetchDate == null)
				handler.sendEmptyMessage(MSG_FETCHING_FIELDS)
		}
	}

	/**
	 * Example: for a fetch made 31 minutes ago, the cutoff is 30 minutes ago and the fetch lies
	 * before it, so this returns true.
	 */
	private fun needUpdate(): Boolean {
		if (fetchDate == null)
			return true
		val calendar = Calendar.getInstance()
		calendar.add(Calendar.MINUTE,  -30)
		return fetchDate!!.before(calendar.time)
	}

	private fun updateLists() {
		AlumniFieldsTask(this, mClassList!!).execute(ServiceUrls.CLASS_LIST_URL)
		AlumniFieldsTask(this, mCountryList!!).execute(ServiceUrls.COUNTRY_LIST_URL)
		AlumniFieldsTask(this, mIndustryList!!).execute(ServiceUrls.INDUSTRY_LIST_URL)
	}

	fun getClassList(): Array<String?> {
		return mapList(mClassList!!)
	}

	fun getCountryList(): Array<String?> {
		return mapList(mCountryList!!)
	}

	fun getIndustryList(): Array<String?> {
		return mapList(mIndustryList!!)
	}

	fun getGenderList(): Array<String?> {
		return mapArray(mGenderList)
	}

	/**
	 * The list argument is not read; only the count decides, and calls beyond the third send
	 * nothing.
	 */
	@Synchronized
	fun listUpdated(list: MutableList<XmlFetchItem>) {
		nFieldsFetched++
		if (nFieldsFetched == 3) {
			fetchDate = Date()
			handler.sendEmptyMessage(MSG_FIELDS_FETCHED)
		}
	}

	/**
	 * Positions follow the mapList layout, with 0 meaning no choice and an empty id; position 2
	 * picks element 1. The trimmed texts are stored, but the positions are not.
	 */
	fun query(iClass: Int, iGender: Int, iCountry: Int, iIndustry: Int,
	          name: String, company: String, address: String, page: Int, user: AlnefenUser) {
		val classId = if (iClass == 0) "" else mClassList!![iClass - 1].id
		val genderId = if (iGender == 0) "" else mGenderList[iGender - 1].id
		val countryId = if (iCountry == 0) "" else mCountryList!![iCountry - 1].id
		val industryId = if (iIndustry == 0) "" else mIndustryList!![iIndustry - 1].id
		this.name = name.trim { it <= ' ' }
		this.company = company.trim { it <= ' ' }
		this.address = address.trim { it <= ' ' }
		val reqContent = makeReqContent(classId, genderId, countryId, industryId, this.name,
			this.company, this.address, page)
		val urlStr = makeURL(reqContent, user)
		AlumniQueryTask(handler).execute(urlStr)
		handler.sendEmptyMessage(MSG_QUERYING)
	}

	/**
	 * Reads the stored zero-based indexes, where a negative value means no choice, reports to the
	 * given handler, and sends no MSG_QUERYING.
	 */
	fun query(handler: Handler, page: Int, user: AlnefenUser) {
		val classId = if (iClass < 0) "" else  mClassList!![iClass].id
		val genderId = if (iGender < 0)  "" else mGenderList[iGender].id
		val countryId = if (iCountry < 0) "" else mCountryList!![iCountry].id
		val industryId = if (iIndustry < 0) "" else mIndustryList!![iIndustry].id
		val reqContent = makeReqContent(classId, genderId, countryId, industryId, name, company,
			address, page)
		val urlStr = makeURL(reqContent, user)
		AlumniQueryTask(handler).execute(urlStr)
	}

	/**
	 * The secret and the request XML are encrypted, then URL-encoded. Entries keep insertion order
	 * and print as key=value, giving base?appid=...&appsecret=...&locale=...&reqContent=... plus
	 * the keys of the chosen branch.
	 */
	private fun makeURL(reqContent: String, user: AlnefenUser): String {
		val cipher = TrippleDesCipher.singleton
		val rsa = RSACipher.singleton
		val params = mutableMapOf(
				"appid" to SERVER_APP_ID,
				"appsecret" to URLEncoder.encode(rsa.encrypt(SERVER_APP_SECRET), "utf8"),
				"locale" to Util.currentLanguage,
				"reqContent" to URLEncoder.encode(cipher.encrypt(reqContent), "utf8")
		)
		val baseUrl: String
		if (user.wechatId.isNotEmpty()) {//use wechat id
			baseUrl = ServiceUrls.ALUMNI_QUERY_URL_WX
			params["unionid"] = URLEncoder.encode(rsa.encrypt(user.wechatId))
		} else {
			baseUrl = ServiceUrls.ALUMNI_QUERY_URL
			params["authid"] = URLEncoder.encode(rsa.encrypt(user.userId))
			params["authsecret"] = URLEncoder.encode(user.encryptedPassword)
			params["appschema"] = SingletonData.appSchema
		}
		return "$baseUrl?${params.entries.joinToString("&")}"
	}

	private fun makeReqContent(`class`: String, gender: String, country: String, industry: String,
	                           name: String, company: String, address: String, page: Int): String {
		val ori = ClientUtils.getPresavedXml(context!!, "alumni_query.xml")
		// These are literal, not regex, replacements. Each placeholder is replaced only at its
		// first occurrence. Context comes from setHandler. The typed text goes in as XML text, so
		// "&" or "<" in it stays text.
		return ori.replaceFirst("\$class", `class`)
			.replaceFirst("\$name", TextUtils.htmlEncode(name))
			.replaceFirst("\$gender", gender)
			.replaceFirst("\$country", country)
			.replaceFirst("\$company", TextUtils.htmlEncode(company))
			.replaceFirst("\$address", TextUtils.htmlEncode(address))
			.replaceFirst("\$industry", industry)
			.replaceFirst("\$page", "" + page)
	}

	fun restoreSavedFields(savedDir: File) {
		mClassList = restoreSavedList(File(savedDir,  "classlist.dat"))
		mCountryList = restoreSavedList(File(savedDir, "countrylist.dat"))
		mIndustryList = restoreSavedList(File(savedDir, "industrylist.dat"))
	}

	/**
	 * A missing file, an unreadable file or non-List content yields an empty LinkedList, so
	 * restored lists are never null; element types are not checked.
	 */
	private fun restoreSavedList(listFile: File): MutableList<XmlFetchItem> {
		if (listFile.exists()) {
			try {
				return ObjectInputStream(FileInputStream(listFile)).use { it.readObject() } as MutableList<XmlFetchItem>
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		return LinkedList()
	}

	fun saveFields(savedDir: File) {
		saveFieldList(mClassList, File(savedDir,  "classlist.dat"))
		saveFieldList(mCountryList, File(savedDir,  "countrylist.dat"))
		saveFieldList(mIndustryList, File(savedDir, "industrylist.dat"))
	}

	/**
	 * A list that was never restored is written as a null object; failures are printed and
	 * ignored.
	 */
	private fun saveFieldList(list: MutableList<XmlFetchItem>?, listFile: File) {
		try {
			ObjectOutputStream(FileOutputStream(listFile)).use { it.writeObject(list) }
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
