/*
 * Shows the selected gym's coaches in a two-column grid and opens the contract screen for the
 * coach that is tapped. The list is fetched through DownloadTask on every onStart, using the gym
 * and customer held by NorneTroApplication. The resulting CoachAdapter is stored in the shared
 * mAdapter property rather than in a field of this class. Picking a coach passes it on as the
 * COACHDATA extra and finishes this screen, so going back from the contract screen skips the coach
 * list.
 */
package nornetro.fit.booking.UI.Store

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nornetro.fit.booking.Adapter.CoachAdapter
import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.CoachData
import nornetro.fit.booking.Model.ResponseData
import nornetro.fit.booking.Model.SendDataObject
import nornetro.fit.booking.R
import nornetro.fit.booking.UI.CoachData.mAdapter
import nornetro.fit.booking.Util.DownloadTask
import nornetro.fit.booking.Util.Helper

/**
 * 选择教练的页面
 */

class SelectCoachActivity : AppCompatActivity() {
    lateinit var coachRv: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_coach)
        coachRv = this.findViewById(R.id.coach_rv)


        // Opaque status bar drawn by the window
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Black status bar
        window.setStatusBarColor(resources.getColor(R.color.black))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.select_coach)

        initData()
    }

    /**
     * Runs before super.onStart, so each return to this screen sends a fresh request and replaces
     * the adapter once the reply arrives.
     */
    override fun onStart() {
        setAdapter()
        super.onStart()
    }

    override fun onDestroy() {
        // The shared adapter would otherwise keep this finished screen.
        mAdapter = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar up arrow behaves like the back key.
        if (id == android.R.id.home) {
            super.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    fun initData() {
        // Two columns per row; the grid stays empty until the request in setAdapter returns.
        coachRv.layoutManager = GridLayoutManager(this, 2)
    }

    fun setAdapter() {
        val sendData = SendDataObject()
        // Requires a gym to be selected in NorneTroApplication, as SelectVenueActivity does before
        // opening MainActivity.
        sendData.gymId = NorneTroApplication.getSelectGym().gymData.gymId
        sendData.customerId = NorneTroApplication.getSelectGym().customerData.id
        // The request is marked as a coach query, and the reply's teacher list feeds the adapter.
        sendData.type = "coach"
        val activity = this
        // Any reply that is not a ResponseData counts as a server failure: only an error is shown,
        // and whatever adapter the grid already had stays in place.
        DownloadTask.getInstance().appGetGymCoach(this, sendData) {
            if (it is ResponseData) {
                mAdapter = CoachAdapter(activity, it.teacher)
                mAdapter!!.setOnItemClickLitener(object : CoachAdapter.OnItemClickLitener {
                    override fun onItemClick(position: Int, data: CoachData) {

                        val intent = Intent(activity, ContractActivity::class.java)
                        intent.putExtra("COACHDATA", data)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                })

                coachRv.adapter = mAdapter
            } else {
                Helper.showServerError(activity)
            }
        }
    }

}
