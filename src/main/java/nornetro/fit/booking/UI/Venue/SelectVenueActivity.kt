/*
 * Lists the gyms passed in as JSON. When one is tapped, it becomes the app-wide selected gym, the
 * login is saved for that gym's customer and MainActivity opens. Data arrives only through intent
 * extras: GYM_LIST with the gym list, an optional token and an IS_DELETE_VENUE flag. initData
 * parses these once in onCreate, and setAdapter builds a new VenueListAdapter from the parsed list
 * on every onStart. The remaining lifecycle hooks call private methods whose bodies are empty.
 */
package nornetro.fit.booking.UI.Venue

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.CustomerAtGym
import nornetro.fit.booking.R
import nornetro.fit.booking.UI.MainActivity
import nornetro.fit.booking.Util.Helper
import nornetro.fit.booking.View.MyLinearLayoutManager
import nornetro.fit.booking.View.SimplePaddingDecoration
import nornetro.fit.coachassistant.Adapter.VenueListAdapter

/**
 * 选择场馆的页面
 */

class SelectVenueActivity : AppCompatActivity() {
    /**
     * Null until initData parses GYM_LIST; setAdapter relies on it being set by then.
     */
    private var gymData: List<CustomerAtGym>? = null
    private var token: String? = null
    lateinit var venueRv: RecyclerView
    private var isDelete = false
    /**
     * Intent extra key for the isDelete flag; an absent extra reads as false.
     */
    val IS_DELETE_VENUE = "IS_DELETE_VENUE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_or_delete_venue)
        venueRv = this.findViewById(R.id.venue_rcv)

        // Opaque black status bar drawn by the window
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        getWindow().setStatusBarColor(getResources().getColor(R.color.black))
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.select_venue)

        initData()

        setSystemServices()

        setLinstener()
    }

    override fun onStart() {
        queryDataBase()

        setAdapter()

        super.onStart()
    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    override fun onRestart() {
        restoreObject()
        super.onRestart()
    }

    override fun onStop() {
        saveData()
        releaseObject()
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            super.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun initData() {
        isDelete = getIntent().getBooleanExtra(IS_DELETE_VENUE, false)
        val type = object : TypeToken<ArrayList<CustomerAtGym>>() {

        }.type
        val gson = Gson()
        // The TypeToken keeps the ArrayList<CustomerAtGym> element type available to Gson at
        // runtime. A missing GYM_LIST extra fails the String cast and stops onCreate.
        gymData = gson.fromJson(getIntent().getStringExtra("GYM_LIST") as String, type)
        token = getIntent().getStringExtra("token")
        // TextUtils.isEmpty covers both a missing extra and a zero-length one, and in either case
        // the token stored by Helper is used instead.
        if (TextUtils.isEmpty(token)) {
            token = Helper.getToken(getApplicationContext())
        }
        val context = this
        val manager = MyLinearLayoutManager(context)
        manager.setOrientation(LinearLayoutManager.VERTICAL)
        venueRv.setLayoutManager(manager)
        venueRv.addItemDecoration(SimplePaddingDecoration(context))
    }

    private fun setAdapter() {
        val adapter = VenueListAdapter(gymData!!)
        adapter.setOnVenueClickLitener(object : VenueListAdapter.OnVenueClickClickLitener {
            override fun onItemClick(position: Int, venueData: CustomerAtGym) {
                // Set before MainActivity starts, because other screens, such as
                // RegulationFragment and the store activities, read this selection through
                // getSelectGym.
                NorneTroApplication.setSelectGym(venueData)
                Helper.saveLoginData(
                    applicationContext,
                    token,
                    venueData.customerData.id
                )
                val intent = Intent(this@SelectVenueActivity, MainActivity::class.java)
                // CLEAR_TOP removes any activities above an existing MainActivity in the task.
                // This screen also finishes, so back does not return to the gym list.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                this@SelectVenueActivity.startActivity(intent)

                this@SelectVenueActivity.finish()
            }


        })

        venueRv.adapter = adapter
    }


    private fun setLinstener() {
    }

    private fun renderUI() {
    }

    private fun saveData() {

    }

    private fun queryDataBase() {
    }

    private fun restoreObject() {
    }

    private fun releaseObject() {
    }

    private fun setSystemServices() {
    }

}
