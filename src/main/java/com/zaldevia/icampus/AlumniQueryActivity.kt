/*
 * Search form for alumni, whose field choices and last inputs live in one AlumniQuery object
 * shared by every instance. onCreate restores saved fields from SingletonData.filePath, registers
 * handler, then fills the four spinners and three text boxes from that object. Spinner choices
 * write their index straight back, and onPause saves the fields again. The search button queries
 * page 1, and handler drives the progress dialog, refills the form when field lists arrive, and on
 * success opens AlumniListActivity with the results.
 */
package com.zaldevia.icampus

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.zaldevia.common.Util
import com.zaldevia.icampus.data.AlumniQuery
import com.zaldevia.icampus.data.SingletonData

// 校友查询形式
class AlumniQueryActivity : Activity(), AdapterView.OnItemSelectedListener, View.OnClickListener {
    private var spinClass: Spinner? = null;
    private var spinGenda: Spinner? = null;
    private var spinCountry: Spinner? = null;
    private var spinIndustry: Spinner? = null;
    private var txtName: EditText? = null;
    private var txtCompany: EditText? = null;
    private var txtAddress: EditText? = null;
    private var progress: ProgressDialog? = null;

    // 查询对象在所有界面实例之间共享。
    companion object {
        private val alumni = AlumniQuery();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alumni_query_form);
        progress = Util.makeProgress(this, this.getString(R.string.loading_progress));
        alumni.restoreSavedFields(SingletonData.filePath);
        // Progress, field and result messages from the shared query are delivered to handler
        // below.
        alumni.setHandler(handler, this)
        spinClass = findViewById(R.id.query_class) as Spinner;
        spinGenda = findViewById(R.id.query_genda) as Spinner;
        spinCountry = findViewById(R.id.query_country) as Spinner;
        spinIndustry = findViewById(R.id.query_industry) as Spinner;
        txtName = findViewById(R.id.query_name) as EditText;
        txtCompany = findViewById(R.id.query_company) as EditText;
        txtAddress = findViewById(R.id.query_address) as EditText;
        // Fills the form from whatever the restore left in the query object; handler runs this
        // again once fetched field lists arrive.
        updateFields();
        (findViewById(R.id.query_do) as Button).setOnClickListener(this);
    }

    private fun updateFields() {
        updateSpin(spinClass!!, alumni.getClassList(), alumni.classIndex);
        updateSpin(spinGenda!!, alumni.getGenderList(), alumni.genderIndex);
        updateSpin(spinCountry!!, alumni.getCountryList(), alumni.countryIndex);
        updateSpin(spinIndustry!!, alumni.getIndustryList(), alumni.industryIndex);
        txtName!!.setText(alumni.name);
        txtCompany!!.setText(alumni.company);
        txtAddress!!.setText(alumni.address);
    }

    private fun updateSpin(spin: Spinner, array: Array<String?>, index: Int) {
        // A fresh adapter is built on each call, so a refill replaces the spinner's entries and
        // reselects the stored index.
        val adp = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(adp);
        spin.setSelection(index);
        spin.setOnItemSelectedListener(this);
    }

    override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        // Spinners are told apart by identity. The chosen position is written to the shared query,
        // so saveFields in onPause keeps it.
        if (adapterView === spinClass) {
            alumni.classIndex = position
        } else if (adapterView === spinGenda) {
            alumni.genderIndex = position
        } else if (adapterView === spinCountry) {
            alumni.countryIndex = position
        } else if (adapterView === spinIndustry) {
            alumni.industryIndex = position
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    override fun onClick(v: View) {
        // Sends the current spinner positions and the text as typed, always starting at page 1;
        // AlumniListActivity counts later pages from there.
        if (v === (findViewById(R.id.query_do) as Button?)) {
            alumni.query(spinClass!!.selectedItemPosition,
                    spinGenda!!.selectedItemPosition, spinCountry!!.selectedItemPosition,
                    spinIndustry!!.selectedItemPosition, txtName!!.text.toString(),
                    txtCompany!!.text.toString(), txtAddress!!.text.toString(), 1, SingletonData.user)
        }
    }

    override fun onPause() {
        // Saving on every pause lets the next onCreate restore the form through
        // restoreSavedFields.
        alumni.saveFields(SingletonData.filePath)
        super.onPause();
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val t = Thread.currentThread()
            // Messages are ignored when the current thread is flagged as interrupted.
            if (!t.isInterrupted()) {
                when (msg.what) {
                    AlumniQuery.MSG_FETCHING_FIELDS -> progress!!.show();
                    AlumniQuery.MSG_FIELDS_FETCHED -> {
                        progress!!.hide();
                        updateFields();
                    }
                    AlumniQuery.MSG_QUERYING -> progress!!.show();
                    AlumniQuery.MSG_QUERY_SUCCESS -> {
                        progress!!.hide();
                        val data = msg.data
                        val intent = Intent(this@AlumniQueryActivity, AlumniListActivity::class.java)
                        // The result list is passed on unchanged under ALUMNI_LIST_KEY, which
                        // AlumniListActivity reads in onCreate.
                        intent.putParcelableArrayListExtra(AlumniQuery.ALUMNI_LIST_KEY, data.getParcelableArrayList(AlumniQuery.ALUMNI_LIST_KEY))
                        startActivity(intent)
                        // Publishing this query lets AlumniListActivity request further pages with
                        // the same search fields.
                        SingletonData.alumniQuery = alumni

                    }
                }
            }
            super.handleMessage(msg)
        }
    }
}
