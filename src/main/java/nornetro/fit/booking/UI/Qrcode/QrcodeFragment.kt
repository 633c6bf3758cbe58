/*
 * Displays a QR code for the selected customer and gym and rebuilds it every 30 seconds while the
 * fragment is in front. renderUI, called from onResume, starts a chain: renewQrcode draws a fresh
 * code and posts runnable, which calls renewQrcode again after renewInterval on the main-thread
 * handler. onStop removes the pending runnable, which ends the chain.
 */
package nornetro.fit.booking.UI.Qrcode

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.google.zxing.WriterException
import com.zhangke.qrcodeview.QRCodeUtil

import kotlin.jvm.JvmStatic

import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.QrcodeJson
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.Helper

class QrcodeFragment : Fragment() {
     companion object {

        @JvmStatic
        fun newInstance() = QrcodeFragment()
    }

    /**
     * Delay in milliseconds between renewals, 30000 ms being 30 seconds.
     */
    private val renewInterval = 30000L
    private val runnable = Runnable { renewQrcode() }
    private val handler = Handler(Looper.getMainLooper())

    fun renewQrcode(){
        try {
            val json = QrcodeJson()
            json.customerId = NorneTroApplication.getSelectGym().customerData.id
            json.gymId = NorneTroApplication.getSelectGym().gymData.gymId
            // Seconds since the epoch, for example 1700000000123 ms becomes 1700000000.
            json.UTC = System.currentTimeMillis() / 1000
            // The digest is taken over the timestamp between two fixed texts, so it changes with
            // every renewal along with UTC.
            json.MD = Helper.getMd5("NORNETRO" + json.UTC + "QRCODE")
            // The encoded payload is the JSON form of the QrcodeJson followed by a newline.
            var bitmap = QRCodeUtil.createQRCode(Gson().toJson(json) + "\n")
            // With no view the bitmap is simply not shown, yet the next renewal is still
            // scheduled.
            var imageView = view?.findViewById<ImageView>(R.id.ivCode)
            imageView?.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
       
        // Outside the try, so a WriterException on one renewal does not stop the schedule.
        handler.postDelayed(runnable, renewInterval)
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_qrcode, container, false)
    }

    override fun onResume() {
        renderUI()
        super.onResume()
    }

    override fun onStop() {
        handler.removeCallbacks(runnable)
        super.onStop()
    }

    private fun renderUI() {

        // renewQrcode() renews the code and schedules the next renewal: one chain per resume.
        handler.removeCallbacks(runnable)
        renewQrcode()

    }
}
