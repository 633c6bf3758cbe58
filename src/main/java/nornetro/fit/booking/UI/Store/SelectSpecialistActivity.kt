/*
 * Lets the user pick a specialist for the selected gym and returns the choice to the calling
 * screen as an activity result. On every onStart it requests the gym's ERP users through
 * DownloadTask, puts a placeholder entry first and shows the list with SelectSpecialistAdapter.
 * The search box stays disabled from initData until a successful reply arrives; after that, each
 * text change runs the adapter's filter. Tapping a row writes that row into this activity's own
 * intent under SPECIALIST_DATA, sets RESULT_OK with that intent and finishes.
 */
package nornetro.fit.booking.UI.Store

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.WindowManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import nornetro.fit.booking.Adapter.SelectSpecialistAdapter
import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.CoachData
import nornetro.fit.booking.Model.ResponseData
import nornetro.fit.booking.Model.SendDataObject
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.DownloadTask
import nornetro.fit.booking.Util.Helper
import nornetro.fit.booking.View.MyLinearLayoutManager

/**
 * 选择专员的页面
 */

class SelectSpecialistActivity : AppCompatActivity() {
    lateinit var specialistRv: RecyclerView
    lateinit var searchEt: EditText
    /**
     * Replaced on each successful load. The search watcher reads this property at every keystroke,
     * so it filters the newest adapter.
     */
    lateinit var mAdapter: SelectSpecialistAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_specialist)
        specialistRv = this.findViewById(R.id.swipe_target)
        searchEt = this.findViewById(R.id.search_et)


        // Opaque status bar drawn by the window
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Black status bar
        window.setStatusBarColor(resources.getColor(R.color.black))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.select_specialist)

        initData()
    }

    override fun onStart() {
        setAdapter()
        super.onStart()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            super.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    fun initData() {
        // Disabled so that no typing can reach mAdapter before it is initialised, which a lateinit
        // property would reject with an exception; setSelectListener turns the box back on.
        searchEt.isEnabled = false
        specialistRv.layoutManager = MyLinearLayoutManager(this)
    }

    fun setAdapter() {
        val sendData = SendDataObject()
        sendData.gymId = NorneTroApplication.getSelectGym().gymData.gymId
        sendData.customerId = NorneTroApplication.getSelectGym().customerData.id
        val activity = this
        DownloadTask.getInstance().appGetGymERPUser(this, sendData) {
            if (it is ResponseData) {
                // Leading entry for "no specialist selected"
                val data = CoachData()
                data.fullName = getString(R.string.no_select_specialist)
                data.id = ""
                // Inserted at index 0, so position 0 is the placeholder and the server rows move
                // down by one; two users from the server give three rows.
                it.ERPOP.add(
                    0,
                    data
                )
                mAdapter = SelectSpecialistAdapter(activity, it.ERPOP)
                mAdapter.setOnItemClickLitener(object : SelectSpecialistAdapter.OnItemClickLitener {
                    override fun onItemClick(position: Int, data: CoachData?) {
                        // The result travels in the launching intent itself, and data is the
                        // placeholder when the first row is picked.
                        activity.getIntent().putExtra("SPECIALIST_DATA", data)
                        activity.setResult(
                            Activity.RESULT_OK,
                            activity.getIntent()
                        )
                        activity.finish()
                    }
                })

                specialistRv.adapter = mAdapter
                // Search is enabled only now that mAdapter holds a list to filter.
                setSelectListener()
            } else {
                Helper.showServerError(activity)
            }
        }
    }


    private fun setSelectListener() {
        searchEt.isEnabled = true
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimmed so that surrounding spaces do not affect matching; Filter.filter does
                // the matching asynchronously and publishes the results to the adapter afterwards.
                val search = s.toString().trim()
                mAdapter.filter.filter(search)
            }

        })
    }

}
