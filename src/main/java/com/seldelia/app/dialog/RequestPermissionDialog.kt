/*
 * Rationale dialog for the PermissionX library. onCreate sets its own layout, fills in the message
 * and finds the accept and refuse views. Those views are returned to the library as the positive
 * and negative buttons, together with the permissions to request.
 */
package com.seldelia.app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.permissionx.guolindev.dialog.RationaleDialog
import com.seldelia.app.R

class RequestPermissionDialog(private val context: Context, private val permissions: List<String>, private val message: String) : RationaleDialog(context) {
    private lateinit var messageView: TextView
    private lateinit var negativeButton: TextView
    private lateinit var positiveButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_request_permission)

        messageView = findViewById(R.id.tv_message)
        messageView.text = message

        positiveButton = findViewById(R.id.tv_accept)

        negativeButton = findViewById(R.id.tv_refuse)

    }

    /**
     * The lateinit buttons exist only after onCreate; reading either getter earlier throws.
     */
    override fun getPositiveButton(): View {
        return positiveButton
    }

    override fun getNegativeButton(): View {
        return negativeButton
    }

    override fun getPermissionsToRequest(): List<String> {
        return permissions
    }


}
