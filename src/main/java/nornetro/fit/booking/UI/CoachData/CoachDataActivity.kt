/*
 * Shows one coach's profile from a CoachData that arrives as a serializable intent extra under
 * "COACHDATA", which CoachListFragment adds when a grid item is tapped. onCreate turns the status
 * bar black, installs the toolbar with an up arrow, then fills in the image, name, profession and
 * introduction. onOptionsItemSelected turns the up arrow into a back press.
 */
package nornetro.fit.booking.UI.CoachData

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.facebook.drawee.view.SimpleDraweeView

import nornetro.fit.booking.Model.CoachData
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.Helper

class CoachDataActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coach_data)
        setStatusBarBlack()

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The cast throws if the extra is missing or of another type, so this screen must be
        // started with a CoachData under this exact key.
        val coachData = intent.getSerializableExtra("COACHDATA") as CoachData
        findViewById<SimpleDraweeView>(R.id.coach_civ)?.setImageURI(Helper.getCoachImageUrl(coachData.imageFileName))
        // The nickname wins when set; a null or empty nickname falls back to the full name, for
        // both the toolbar title and the name label.
        if (TextUtils.isEmpty(coachData.nickName)) {
            supportActionBar?.title = coachData.fullName
            findViewById<TextView>(R.id.coach_name_tv).text = coachData.fullName
        } else {
            supportActionBar?.title = coachData.nickName
            findViewById<TextView>(R.id.coach_name_tv).text = coachData.nickName
        }
        findViewById<TextView>(R.id.profession_tv).text = coachData.profession
        findViewById<TextView>(R.id.introduction_tv).text = coachData.introduction
    }

    private fun setStatusBarBlack() {
        // The translucent flag has to be cleared and system-bar drawing enabled, or the
        // statusBarColor set below has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor =
                resources.getColor(R.color.black)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home id is the toolbar's up arrow enabled in onCreate; it acts as a back press and
        // returns true to consume the event.
        if (item.itemId == android.R.id.home) {
            super.onBackPressed()
            return true
        } else
            return super.onOptionsItemSelected(item)
    }

}
