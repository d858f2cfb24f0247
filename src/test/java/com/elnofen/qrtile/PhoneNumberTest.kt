package com.elnofen.qrtile

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elnofen.qrtile.PhoneNumberContextActivity.Target
import com.elnofen.qrtile.data.Data
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Actions for a scanned phone number: call targets on one tab, chat targets on the other.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneNumberTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The number scanned here; the last test uses a different number that the activity falls back
     * on.
     */
    private val number = "+37120000000"

    /** An installed app, labelled [label], that handles [target]'s intent for [tel]. */
    private fun install(target: Target, label: String, tel: String = number) {
        // Package, activity name and app label are all the activity needs to list and start the
        // app.
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "app.$label"
                name = "app.$label.Main"
                applicationInfo = ApplicationInfo().apply { packageName = "app.$label"; nonLocalizedLabel = label }
            }
        }
        // Registered for the exact intent of this target and number, so the app resolves only for
        // the number it was installed with.
        shadowOf(context.packageManager).addResolveInfoForIntent(target.intent(tel), info)
    }

    /**
     * The "Chats" tab showing means the activity has drawn its content.
     */
    private fun open(intent: Intent) = ActivityScenario.launch<PhoneNumberContextActivity>(intent).also {
        compose.until { compose.shows("Chats") }
    }

    @Test
    fun phoneResultOpensItsActionsAndATapStartsTheTarget() {
        install(Target.Call, "Dialer")
        // Fires the action a scanned tel: result would run, which should start the actions
        // activity.
        Data.makeData(context, "tel:$number").action(context).toPendingIntent(context).send()
        val actions = startedActivities().single()
        assertEquals(PhoneNumberContextActivity::class.java.name, actions.component?.className)
        assertEquals(number, actions.getStringExtra(PhoneNumberContextActivity.EXTRA_NUMBER))

        // Recreated, as on a rotation, it keeps the number.
        open(actions).recreate()
        compose.until { compose.shows("Dialer") }
        compose.onNodeWithText("Dialer").performClick()
        val dial = startedActivities().single()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$number", dial.dataString)
    }

    @Test
    fun callsTabHoldsTelTargetsAndChatsTabTheOthers() {
        install(Target.Call, "Dialer")
        install(Target.SMS, "Messenger")
        // The literal key must match what the activity reads, or the number falls back to the
        // default.
        open(Intent(context, PhoneNumberContextActivity::class.java).putExtra("number", number))
        assertTrue(compose.shows("Dialer") && compose.shows(number) && !compose.shows("Messenger"))

        compose.onNodeWithText("Chats").performClick()
        compose.until { compose.shows("Messenger") }
        assertTrue(!compose.shows("Dialer"))
        compose.onNodeWithText("Messenger").performClick()
        val sms = startedActivities().single()
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:$number", sms.dataString)
    }

    @Test
    fun unhandledTargetsShowTheirBackupEntryOrNothing() {
        open(Intent(context, PhoneNumberContextActivity::class.java))
        // Nothing handles any target: only those with backup info show, as their backup entry.
        assertTrue(compose.shows("More calling apps"))
        compose.onNodeWithText("Chats").performClick()
        compose.until { compose.shows("More messaging apps") }
        assertTrue(!compose.shows("More calling apps"))
        // With no number given, the backup entries show without the default number.
        assertEquals(0, compose.onAllNodesWithText("+37122222222").fetchSemanticsNodes().size)
    }

    @Test
    fun startedWithoutANumberItUsesTheDefault() {
        // Installed only for the default number, so "Dialer" shows only if the activity falls back
        // to it.
        install(Target.Call, "Dialer", "+37122222222")
        open(Intent(context, PhoneNumberContextActivity::class.java))
        assertTrue(compose.shows("Dialer") && compose.shows("+37122222222"))
    }
}
