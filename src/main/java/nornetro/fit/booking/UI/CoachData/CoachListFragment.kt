/*
 * Shows a two-column grid of the selected gym's coaches and opens CoachDataActivity for the tapped
 * one. On every onStart, initData binds the RecyclerView and reads the isGroupCoach argument
 * written by instance(). setAdapter then asks DownloadTask for the coaches and builds a
 * CoachAdapter when a ResponseData comes back. The adapter lives in the file-level mAdapter, which
 * onStop clears through releaseObject; several other lifecycle hooks call methods with empty
 * bodies.
 */
package nornetro.fit.booking.UI.CoachData

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nornetro.fit.booking.Adapter.CoachAdapter
import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.ResponseData
import nornetro.fit.booking.Model.SendDataObject
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.DownloadTask
import nornetro.fit.booking.Util.Helper

/**
 * File-level, so it is one value shared by every CoachListFragment in the process; setAdapter
 * assigns it and releaseObject nulls it.
 */
var mAdapter: CoachAdapter? = null

class CoachListFragment : Fragment() {

    lateinit var coachRv: RecyclerView
    /**
     * Stays false unless the arguments say otherwise, and false means the request below is sent
     * with type "coach".
     */
    var isGroupCoach = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_coach_list, container, false)
    }

    private fun renderUI() {
    }

    private fun saveData() {
    }

    private fun setLinstener() {
    }

    private fun releaseObject() {
        // The shared adapter would otherwise keep this screen's activity; onStart sets it again.
        mAdapter = null
    }

    private fun setSystemServices() {
    }

    private fun queryDataBase() {
    }

    private fun setAdapter() {
        val data = SendDataObject()
        data.gymId = NorneTroApplication.getSelectGym().gymData.gymId
        data.customerId = NorneTroApplication.getSelectGym().customerData.id
        // For a group-coach list the type field is left unset rather than given another value.
        if (!isGroupCoach) {
            data.type = "coach"
        }
        // The callback runs when the reply arrives: a ResponseData builds the adapter, and any
        // other object shows a server error and leaves the grid as it was.
        DownloadTask.getInstance().appGetGymCoach(activity, data
        ) { `object` ->
            if (`object` is ResponseData) {
                mAdapter = CoachAdapter(activity, `object`.teacher)
                mAdapter!!.setOnItemClickLitener { position, coachData ->
                    val nextScreen = Intent(activity, CoachDataActivity::class.java)
                    // The key must match the one CoachDataActivity reads, and CoachData must be
                    // serializable to travel in the Intent.
                    nextScreen.putExtra("COACHDATA", coachData)
                    startActivity(nextScreen)
                }
                coachRv.adapter = mAdapter
            } else {
                Helper.showServerError(activity)
            }
        }
    }

    override fun onStart() {
        // initData has to run before setAdapter, which reads isGroupCoach for the request and
        // writes coachRv in its callback.
        initData()
        setAdapter()
        setSystemServices()
        setLinstener()
        queryDataBase()
        super.onStart()
    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    override fun onStop() {
        saveData()
        releaseObject()
        super.onStop()
    }

    private fun initData() {
        // requireView works here because onStart runs after onCreateView has returned the inflated
        // layout.
        coachRv = requireView().findViewById(R.id.coach_rv)
        coachRv.layoutManager = GridLayoutManager(activity, 2)
        val mArg = arguments
        if (mArg != null) {
            isGroupCoach = mArg.getBoolean("isGroupCoach")
        }
    }

    companion object {
        /**
         * Putting the flag in the arguments Bundle lets it survive fragment recreation, and
         * initData reads it back under the same key.
         */
        fun instance(isGroup : Boolean): CoachListFragment {
            val mBundle = Bundle()
            mBundle.putBoolean("isGroupCoach",isGroup)

            val mFragment = CoachListFragment()
            mFragment.arguments = mBundle
            return mFragment
        }
    }
}
