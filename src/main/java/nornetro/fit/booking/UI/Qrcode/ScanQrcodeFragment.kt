/*
 * Scans QR codes with the camera and, for a code containing "mohotid=", sends the gym id found in
 * it together with the selected customer id to DownloadTask.appQRCodeScanToPOS. onCreate asks for
 * camera permission, onStart binds the QRCodeView and registers this fragment as its listener,
 * onResume waits for the next global layout before starting the preview, and onPause stops it.
 * Each recognition stops the preview, which restarts only on a server error or when the user
 * closes the success or error dialog, so one code is handled at a time.
 */
package nornetro.fit.booking.UI.Qrcode

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.zxing.Result
import com.zhangke.qrcodeview.QRCodeView

import java.util.Locale

import nornetro.fit.booking.NorneTroApplication
import nornetro.fit.booking.Model.ErrorObject
import nornetro.fit.booking.Model.SendDataObject
import nornetro.fit.booking.R
import nornetro.fit.booking.Util.DownloadTask
import nornetro.fit.booking.Util.Helper

class ScanQrcodeFragment : Fragment(), QRCodeView.OnQRCodeRecognitionListener {

    lateinit var zxingview: QRCodeView
    /**
     * Kept with listener so startPreviewAfterLayout can remove the very listener that onResume
     * registered.
     */
    private var observer: ViewTreeObserver? = null
    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Request code passed with the camera permission request; nothing in this class reads the
     * permission result.
     */
    private val REQUEST_CODE_QRCODE_PERMISSIONS = 1919
    /**
     * At most one progress dialog is tracked; an earlier one is dismissed before a new one
     * replaces it.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkCAMERAPermission()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scan_qrcode, container, false)
    }

    override fun onStart() {
        zxingview = requireView().findViewById(R.id.zxingview)
        initData()
        super.onStart()
    }

    override fun onResume() {
        // The preview is set up only when the fragment has an activity, camera permission is
        // granted and the view has a camera; otherwise nothing starts on this resume.
        if (activity != null && ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && zxingview.camera != null) {
            observer = zxingview.viewTreeObserver
            listener = ViewTreeObserver.OnGlobalLayoutListener { startPreviewAfterLayout() }
            if (observer != null) observer!!.addOnGlobalLayoutListener(listener)
        }
        super.onResume()
    }

    /**
     * Runs on the first layout after resume; removing the listener first keeps later layout passes
     * from starting the preview again.
     */
    private fun startPreviewAfterLayout() {
        if (observer != null)
            observer!!.removeGlobalOnLayoutListener(listener)
        if (zxingview.camera != null) zxingview.startPreview()
    }

    override fun onPause() {
        if (zxingview.camera != null) zxingview.stopPreview()
        super.onPause()
    }

    private fun initData() {
        zxingview.setOnQRCodeListener(this)
    }

    override fun onQRCodeRecognition(result: Result?) {

        zxingview.stopPreview()
        // Lowercasing with the default locale lets the marker match in any case, e.g. "MOHOTID=42"
        // becomes "mohotid=42"; the gym id sent is lowercased too.
        val code = result!!.text.lowercase(Locale.getDefault())
        if (code.contains("mohotid=")) {
            // Removes every occurrence of the marker and keeps the rest as the gym id, e.g.
            // "mohotid=42" gives "42"; any text before the marker stays in it.
            val gymId = code.replace("mohotid=", "")
            val data = SendDataObject()
            data.gymId = gymId
            data.customerId = NorneTroApplication.getSelectGym().customerData.id
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(getString(R.string.download))
            progressDialog!!.show()
            DownloadTask.getInstance().appQRCodeScanToPOS(activity, data
            ) { `object` ->
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                // Only an ErrorObject counts as failure, and scanning resumes at once; any other
                // reply is treated as success.
                if (`object` is ErrorObject) {
                    Helper.showServerError(activity?.applicationContext)
                    if (zxingview.camera != null) zxingview.startPreview()
                } else {
                    // If the fragment has lost its activity no dialog appears, and the preview is
                    // then not restarted here.
                    if (activity != null) {
                        AlertDialog.Builder(activity as Context, R.style.AlertDialogCustom)
                                .setMessage(R.string.success_scan_qr_code)
                                .setNegativeButton(android.R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                    if (zxingview.camera != null) zxingview.startPreview()
                                }
                                .show()
                    }
                }
            }
        } else {
            // Codes without the marker get an error dialog, and scanning resumes when it is
            // closed.
            if (activity != null) {
                AlertDialog.Builder(activity as Context, R.style.AlertDialogCustom)
                        .setMessage(R.string.qrcode_error)
                        .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                            if (zxingview.camera != null) zxingview.startPreview()
                        }
                        .show()
            }
        }
    }

    /**
     * Returns early when there is no host activity or permission is already granted; otherwise
     * asks the system, and onResume checks the grant again before starting the preview.
     */
    private fun checkCAMERAPermission() {
        when {
            activity == null -> return
            ContextCompat.checkSelfPermission(activity as Activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> return
            else -> {
                ActivityCompat.requestPermissions(activity as Activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_QRCODE_PERMISSIONS)
            }
        }

    }


}
