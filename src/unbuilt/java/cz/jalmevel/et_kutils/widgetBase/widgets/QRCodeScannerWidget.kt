/*
 * Shows a camera code scanner inside a dynamic widget and passes each decoded result to the
 * delegate on the UI thread. The first bind creates the scanner, and every bind then checks the
 * camera permission. With the permission granted, the preview starts. Without it, the permission
 * is requested, and the annotation runs startScan again once it is granted. The start and release
 * calls do nothing until bind has created the scanner.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.Manifest
import androidx.fragment.app.Fragment
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.google.zxing.Result
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import org.jetbrains.anko.runOnUiThread
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class QRCodeScannerWidget(
        val fragment: Fragment,
        val delegate: IQRCodeScannerDelegate
)
    : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_qr_code

    override var paddingLeftPx: Int? = 0
    override var paddingRightPx: Int? = 0
    override var paddingTopPx: Int? = 0
    override var paddingBottomPx: Int? = 0

    var codeScanner: CodeScanner? = null

    /**
     * The request code must match the one passed to requestPermissions so the retry after the
     * grant reaches this method.
     */
    @AfterPermissionGranted(7777)
    private fun startScan() {
        when {
            EasyPermissions.hasPermissions(getAppContext()!!, Manifest.permission.CAMERA) -> {
                onResume()
            }
            else -> {
                // Ask for the camera permission
                EasyPermissions.requestPermissions(
                    fragment,
                    getAppContext().getString(R.string.perms_req_camera_kutils),
                    7777,
                    Manifest.permission.CAMERA
                )
            }
        }
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val itemView = holder.itemView

        // Avoid rebinding
        if (codeScanner == null) {
            val scannerView = itemView.findViewById<CodeScannerView>(R.id.scanner_view)

            // Later binds reuse this scanner, so the callback keeps the context of the first bound
            // view.
            codeScanner = CodeScanner(itemView.context, scannerView).apply {
                // The result is posted to the UI thread before the delegate sees it.
                decodeCallback = DecodeCallback { result: Result ->
                    itemView.context.runOnUiThread {
                        delegate.onCodeScanned(result)
                    }
                }
            }
        }

        startScan()
    }

    fun onResume() {
        // Safe-call: this does nothing before the first bind.
        codeScanner?.startPreview()
    }

    fun onPause() {
        codeScanner?.releaseResources()
    }

    /**
     * The camera is released when the widget is removed as well as on pause.
     */
    override fun onRemove() {
        super.onRemove()
        codeScanner?.releaseResources()
    }
}
