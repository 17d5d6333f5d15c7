package com.alvobex.lrcplayer

import android.app.Application
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.shadows.ShadowEnvironment

/**
 * What a device gives the app and Robolectric leaves out: a shared external storage volume
 * (Environment.isExternalStorageManager reads it). [prepare] runs after LRCApp is created and
 * before MainActivity starts, for files a test puts in place.
 */
class HostRule(private val prepare: (Application) -> Unit = {}) : ExternalResource() {
    // RuleChain puts this rule outside the activity rule, so this runs before MainActivity
    // launches.
    override fun before() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registers the external storage path as a volume, so storage checks find one as they
        // would on a device.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        // prepare runs after the volume exists, so files can be placed on it.
        prepare(app)
    }

    companion object {
        /** The app's start as a test rule: the host first, then [activityRule] launching MainActivity. */
        fun around(activityRule: TestRule, prepare: (Application) -> Unit = {}): RuleChain =
            RuleChain.outerRule(HostRule(prepare)).around(activityRule)
    }
}
