/*
 * Builds alert dialogs for an activity and keeps at most one progress dialog for the whole app,
 * closing the shown one before each call shows a new one.
 */
package m8

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

object DialogUtils {
    /**
     * Held in this object, so a call from any activity closes the dialog that another activity
     * showed.
     */
    private var progressDialog: ProgressDialog? = null

    fun showDialog(activity: Activity, title: String, message: String) {
        // Shown at once; the OK button has no listener, so a tap only closes the dialog.
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show()
    }

    // Shows a progress dialog with the message, or dismisses the shown one when show is false.
    fun showProgressDialog(activity: Activity, message: String, show: Boolean) {
        progressDialog?.dismiss()
        progressDialog = if (show) ProgressDialog.show(activity, null, message) else null
    }

    fun createDialog(activity: Activity, title: String, message: String, buttonText: String,
                     listener: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(buttonText, listener).create()
}
