/*
 * A PermissionState that always reports Granted for its permission, and whose request launcher
 * does nothing.
 */
package com.elnofen.qrtile.util

import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus

class PermissionStateGranted(
    override val permission: String
) : PermissionState {
    override val status: PermissionStatus = PermissionStatus.Granted

    override fun launchPermissionRequest() {
    }
}
