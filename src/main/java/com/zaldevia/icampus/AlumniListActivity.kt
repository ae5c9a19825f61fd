/*
 * Shows a page of alumni search results as a list and fetches each portrait in the background. The
 * items come in the launching intent. One PortraitDownloadTask per item is kept in downloadTasks,
 * keyed by the item's list position, and reports back through handler, which stores the bitmap and
 * refreshes the adapter. Tasks are cancelled in onPause and restarted in onResume. When the list
 * holds whole pages, a footer button asks the shared SingletonData.alumniQuery for the next page,
 * and the same handler appends the results and starts their downloads.
 */
package com.zaldevia.icampus

import android.app.ListActivity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.zaldevia.icampus.asynctask.PortraitDownloadTask
import com.zaldevia.icampus.data.AlumniItem
import com.zaldevia.icampus.data.AlumniQuery
import com.zaldevia.icampus.data.SingletonData

class AlumniListActivity : ListActivity(), AdapterView.OnItemClickListener {
    companion object {
        protected val MSG_PORTRAIT_FETCHED: Int = 0
    }

    private var adapter: AlumniListAdapter? = null
    private lateinit var itemList: MutableList<AlumniItem>
    /**
     * Pending portrait downloads keyed by item position. This is null until the first onResume,
     * and an entry is removed once its bitmap arrives.
     */
    private var downloadTasks: SparseArray<PortraitDownloadTask>? = null
    private var footer: View? = null
    private var loading: WebView? = null
    internal var page: Int = 1

    private var alumniDetail: AlumniDetailDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alumni_list)
        listView.setOnItemClickListener(this)
        itemList = intent.getParcelableArrayListExtra(AlumniQuery.ALUMNI_LIST_KEY)
        adapter = AlumniListAdapter(itemList)
        // The footer, with its loading animation and more button, is only added when the first
        // batch fills whole pages.
        if (hasNextPage()) {
            footer = layoutInflater.inflate(R.layout.alumni_items_more, null)
            listView.addFooterView(footer)
            loading = findViewById(R.id.loading_image) as WebView
            loading!!.setBackgroundColor(0)
            loading!!.loadUrl("file:///android_asset/loading.html")
            (findViewById(R.id.btnMoreAlumniItem) as Button).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    nextPage()
                }

            })
        }
        listAdapter = adapter
    }

    override fun onResume() {
        // Null means this is the first resume, so every portrait is started. Later, only tasks
        // cancelled by onPause are replaced under the same key, and finished ones are no longer in
        // the array, so they are not fetched again.
        if (null == downloadTasks) {
            downloadPortraits()
        } else {
            val size = downloadTasks!!.size()
            for (i in 0..size - 1) {
                val key = downloadTasks!!.keyAt(i)
                val t = downloadTasks!!.valueAt(i)
                if (t.isCancelled()) {
                    val newTask = PortraitDownloadTask(handler, key)
                    newTask.execute(makeImageUrl(itemList.get(key).imageUrl))
                    downloadTasks!!.setValueAt(i, newTask)
                }
            }
        }
        super.onResume()
    }

    override fun onPause() {
        // Cancels every download still pending; onResume finds these by isCancelled and restarts
        // them.
        val size = downloadTasks!!.size()
        for (i in 0..size - 1) {
            downloadTasks!!.valueAt(i).cancel(true)
        }
        super.onPause()
    }

    private fun downloadPortraits() {
        downloadTasks = SparseArray<PortraitDownloadTask>()
        // The index serves both as the task's position tag and as the SparseArray key, so a result
        // can be matched to its row.
        for ((i, item) in itemList.withIndex()) {
            val task = PortraitDownloadTask(handler, i)
            task.execute(makeImageUrl(item.imageUrl))
            downloadTasks!!.append(i, task)
        }
    }

    override fun onItemClick(adView: AdapterView<*>, view: View, position: Int, id: Long) {
        // The "more" footer is a row too, one past the items: it shows no alumnus.
        if (position >= itemList.size) return
        alumniDetail = AlumniDetailDialog(this);
        alumniDetail!!.setAlumni(itemList.get(position));
        alumniDetail!!.show();
    }

    private inner class AlumniListAdapter(private val items: List<AlumniItem>) : BaseAdapter() {
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any {
            return items.get(position)
        }

        override fun getCount() = items.size

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v = layoutInflater.inflate(R.layout.alumni_list_item, null)
            val item = items.get(position)
            var tv:TextView = v.findViewById(R.id.person_name) as TextView
            tv.setText(item.name)
            tv = v.findViewById(R.id.person_company) as TextView
            tv.setText(item.company)
            val iv = v.findViewById(R.id.person_portrait) as ImageView
            // Rows whose portrait has not arrived yet keep the layout's default image.
            if (item.image != null) {
                iv.setImageBitmap(item.image)
            }
            return v
        }
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val t = Thread.currentThread()
            if (!t.isInterrupted()) {
                when (msg.what) {
                    MSG_PORTRAIT_FETCHED -> {
                        val data = msg.data
                        val pos = data.getInt("Item Position")
                        val bmp = data.getParcelable<Bitmap>("Item Portrait")
                        updatePortrait(pos, bmp!!)
                    }
                    AlumniQuery.MSG_QUERY_SUCCESS -> {
                        // This arrives for next-page queries because nextPage passes this handler
                        // to the shared query. The loading animation is hidden before the new rows
                        // are appended.
                        loading!!.setVisibility(View.GONE);
                        val itemList = msg.data.getParcelableArrayList<AlumniItem>(AlumniQuery.ALUMNI_LIST_KEY)
                        addNewItems(itemList)
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Appends the signed-in user's encrypted name and password to the item's image URL as extra
     * query parameters joined with &.
     */
    private fun makeImageUrl(baseUrl: String) =
            StringBuilder(baseUrl).append("&username=").append(SingletonData.user.encryptedName).
                    append("&password=").append(SingletonData.user.encryptedPassword).toString()

    private fun updatePortrait(pos: Int, bmp: Bitmap) {
        itemList.get(pos).image = bmp
        // Removing the finished task keeps onResume from restarting it.
        adapter!!.notifyDataSetChanged()
        downloadTasks!!.remove(pos)
    }

    // A completely filled page of 30 items means more may follow.
    private fun hasNextPage(): Boolean {
        // True only for a non-empty list whose size is a multiple of the page size, because
        // rounding up to a whole page and back changes nothing. With a page size of 20, a size of
        // 40 gives (40+19)/20*20 = 40, which is true, while 35 gives 54/20*20 = 40, which is
        // false.
        val size = itemList.size
        if ((size > 0) && ((size + AlumniQuery.ALUMNI_ITEMS_PER_PAGE - 1) / AlumniQuery.ALUMNI_ITEMS_PER_PAGE * AlumniQuery.ALUMNI_ITEMS_PER_PAGE == size)) return true
        return false
    }

    private fun nextPage() {
        // Uses the query object published by AlumniQueryActivity, so it carries the same search
        // fields. The pre-increment makes the first click request page 2.
        SingletonData.alumniQuery.query(handler, ++page, SingletonData.user)
        loading!!.setVisibility(View.VISIBLE);
    }

    protected fun addNewItems(newItems: ArrayList<AlumniItem>?) {
        // Keys start at the old size and are assigned before the items are appended. With 30 rows
        // loaded, the new items get keys 30, 31 and so on, which match their positions once added.
        var i = itemList.size
        for (item in newItems!!) {
            val task = PortraitDownloadTask(handler, i)
            task.execute(makeImageUrl(item.imageUrl))
            downloadTasks!!.append(i, task)
            ++i
        }
        itemList.addAll(newItems)
        adapter!!.notifyDataSetChanged()

        // The count now covers all loaded pages, so a short last page leaves a non-multiple and
        // the more footer is removed.
        if (!hasNextPage()) {
            listView.removeFooterView(footer)
        }
    }
}
