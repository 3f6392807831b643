/*
 * Runs ProfileInstallerBridge under Robolectric in each role it is built for, where the first
 * constructor argument picks the role. A recorder object stands in for both Reply and MenuCallback
 * and appends everything it receives to the calls list. Each test builds its own bridge, gives it
 * input, and then asserts either the exact contents of calls or the shadow state it reached, such
 * as logs, the main looper or a bound service. Because the assertions compare whole lists, any
 * extra, missing or reordered callback fails the test.
 */
package app.dalnobex

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import channel.Command
import gms.PlayServicesStandIn
import holder.ValueHolder
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import lookup.CodeLookup
import menu.MenuCallback
import menu.MenuEntry
import menu.MenuItemModel
import menu.MenuModel
import menu.MenuPopup
import menu.SubMenuModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import reply.Reply
import requests.RequestParams
import store.DataState
import store.EmptyState
import store.FinalState
import store.Store
import store.TerminalState
import tasks.ResultSink
import widget.ActionPresenter
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileInstallerBridgeTest {
    /**
     * Records everything the recorder receives, in arrival order; JUnit makes a fresh test
     * instance for each test, so the list starts empty every time.
     */
    private val calls: ArrayList<Any?> = ArrayList()

    /**
     * Implements both interfaces so that one object can be passed in either role; an error is
     * stored as a three-item list and notImplemented as a marker string, so each kind of answer
     * can be told apart in calls.
     */
    private val recorder = object : Reply, MenuCallback {
        override fun success(result: Any?) {
            calls.add(result)
        }

        override fun error(code: String, message: String?, details: Any?) {
            calls.add(listOf(code, message, details))
        }

        override fun notImplemented() {
            calls.add("notImplemented")
        }

        override fun onItemUpdated(menu: MenuModel, all: Boolean) {
            calls.add(listOf(menu, all))
        }

        // Records the submenu and returns the result of add, which is always true for an
        // ArrayList.
        override fun delegateCheck(subMenu: SubMenuModel?): Boolean {
            return calls.add(subMenu)
        }
    }

    @Test
    fun checkCommandRepliesTransportsInOrder() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        // Cellular is added before wifi, yet the second check lists wifi first, so the order of
        // the names comes from the bridge and not from the order transports were added.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
        // The outer bridge, role 1, answers commands and is given an inner role-2 bridge built
        // around the connectivity manager.
        val bridge = ProfileInstallerBridge(1, ProfileInstallerBridge(2, manager))
        bridge.handleCommand(Command("check"), recorder)
        // Before capability 12 is added, check reports only none; after it is added, both
        // transports are listed.
        shadowOf(caps).addCapability(12)
        bridge.handleCommand(Command("check"), recorder)
        // Any method other than check is expected to answer notImplemented.
        bridge.handleCommand(Command("other"), recorder)
        assertEquals(listOf(listOf("none"), listOf("wifi", "mobile"), "notImplemented"), calls)
        // Given null, transportNames falls back to a single entry, none.
        assertEquals(listOf("none"), ProfileInstallerBridge.transportNames(null))
    }

    @Test
    fun resultCodeReachesReceiverAndLog() {
        val receiver = ProfileInstallReceiver()
        // The receiver gets a pending result so its result code can be set and read back;
        // BroadcastReceiver refuses result calls when none is pending.
        receiver.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0)
        val bridge = ProfileInstallerBridge(3, receiver)
        val cause = IOException("disk")
        // Code 7 is RESULT_IO_EXCEPTION in CodeLookup and is expected to be logged at error level
        // with the cause attached, while code 1 is logged at debug level.
        bridge.onResultCode(7, cause)
        assertEquals(7, receiver.resultCode)
        bridge.onResultCode(1, null)
        bridge.logProfileCompressed()
        // Log entries are read under the ProfileInstaller tag and compared in order as pairs of
        // level and message.
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(listOf(Log.ERROR to "RESULT_IO_EXCEPTION", Log.DEBUG to "RESULT_INSTALL_SUCCESS", Log.DEBUG to "DIAGNOSTIC_PROFILE_IS_COMPRESSED"), logs.map { it.type to it.msg })
        assertSame(cause, logs[0].throwable)
    }

    @Test
    fun sqlErrorAndFailureReachReply() {
        val bridge = ProfileInstallerBridge(4, recorder)
        // The details map must reach the reply unchanged; the error code is expected to be
        // sqlite_error, with the first argument as the message.
        val details: HashMap<String, String> = hashMapOf("sql" to "SELECT")
        bridge.reportSqlError("bad", details)
        // A String is Serializable, and it comes back as a plain item, which means it went through
        // success and not through error.
        bridge.reportFailure("gone")
        assertEquals(listOf(listOf("sqlite_error", "bad", details), "gone"), calls)
    }

    @Test
    fun stateKeepsNewestVersionUntilFinal() {
        val bridge = ProfileInstallerBridge(8)
        // The bridge starts at EmptyState, version 0.
        assertSame(EmptyState, bridge.state)
        val second = DataState("b", 2)
        bridge.updateState(second)
        // Version 1 is ignored after version 2, and a second version 2 does not replace the first,
        // so only a strictly newer version is accepted.
        bridge.updateState(DataState("a", 1))
        bridge.updateState(DataState("c", 2))
        assertSame(second, bridge.state)
        bridge.updateState(TerminalState(IOException(), 3))
        val older = DataState("d", 1)
        // After a TerminalState at version 3, even version 1 replaces it, so a terminal state does
        // not block later updates.
        bridge.updateState(older)
        assertSame(older, bridge.state)
        val final = FinalState(IOException())
        bridge.updateState(final)
        // FinalState sits at Int.MAX_VALUE, so once it is set even version 9 leaves it in place.
        bridge.updateState(DataState("e", 9))
        assertSame(final, bridge.state)
    }

    @Test
    fun flowsAndStoreForwardValues() = runBlocking {
        // A bridge built from a lambda acts as a flow that runs the lambda with the collector;
        // role 7 re-emits the flow it wraps.
        assertEquals(listOf(1, 2), ProfileInstallerBridge { it.emit(1); it.emit(2) }.toList())
        assertEquals(listOf("a", "b"), ProfileInstallerBridge(7, flowOf("a", "b")).toList())
        val upstream = flowOf("ctx")
        // Role 9 forwards to the wrapped store, which calls the block with inner, and its context
        // returns the very same flow object.
        val store = ProfileInstallerBridge(9, object : Store {
            override val context = upstream

            override suspend fun invokeWithContext(block: suspend (Any?) -> Any?): Any? = block("inner")
        })
        assertEquals("got inner", store.invokeWithContext { "got $it" })
        assertSame(upstream, store.context)
    }

    @Test
    fun closingSubMenuClosesRootAndOpeningReachesPresenter() {
        // Role 10 wraps a presenter whose callback is the recorder, and the bridge is then made
        // the root menu's callback.
        val bridge = ProfileInstallerBridge(10, ActionPresenter(recorder))
        val root = MenuModel()
        root.callback = bridge
        val sub = SubMenuModel(root, MenuItemModel())
        // The submenu shares the root's callback, so closing it reaches the bridge, which is
        // expected to record the root with false and then the submenu with true.
        sub.close(true)
        bridge.delegateCheck(sub)
        assertEquals(listOf(listOf(root, false), listOf(sub, true), sub), calls)
        // With a null submenu, delegateCheck returns false instead of forwarding.
        assertFalse(bridge.delegateCheck(null))
    }

    @Test
    fun hoverOpensSubMenuAfterDelayUnlessCancelled() {
        val popup = MenuPopup()
        val first = MenuModel()
        val next = MenuModel()
        next.callback = recorder
        popup.entries.addAll(listOf(MenuEntry(first), MenuEntry(next)))
        val item = MenuItemModel()
        // The submenu's parent is first, so it shares first's callback, which is the recorder.
        item.subMenu = SubMenuModel(first, item)
        first.callback = recorder
        val bridge = ProfileInstallerBridge(11, popup)
        val looper = shadowOf(Looper.getMainLooper())
        // The test then drives the main looper, where the delayed run is expected to happen.
        bridge.scheduleDelayedCallback(first, item)
        looper.idleFor(Duration.ofMillis(199))
        assertEquals(0, calls.size)
        // Nothing has run at 199 ms; the run fires once the clock reaches 200 ms.
        looper.idleFor(Duration.ofMillis(1))
        // The run closes the next entry's menu with false, then passes the item's submenu to
        // delegateCheck, in the same order as PendingAction.
        assertEquals(listOf(listOf(next, false), item.subMenu), calls)
        bridge.scheduleDelayedCallback(first, item)
        // Cancelling for the same menu and item stops the pending run.
        bridge.cancelCallbacks(first, item)
        looper.idleFor(Duration.ofSeconds(1))
        // Scheduling for a menu that is not among the popup's entries is expected to do nothing,
        // so calls stays at two.
        bridge.scheduleDelayedCallback(MenuModel(), item)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(2, calls.size)
    }

    @Test
    fun requestReachesPlayServicesAndAnswerReachesSink() {
        val app = RuntimeEnvironment.getApplication()
        val playServices = PlayServicesStandIn("answer")
        val intent = Intent("app.dalnobex.service.START").setPackage("com.google.android.gms")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName("com.google.android.gms", "Broker"), playServices)
        val client = ServiceClient(app, Looper.getMainLooper())
        // Once connected, the client asks for its remote service; idling the main looper lets the
        // binding finish.
        client.connect { client.getRemoteService(null, emptySet()) }
        shadowOf(Looper.getMainLooper()).idle()
        val sink = ResultSink()
        ProfileInstallerBridge(12, RequestParams("query")).sendRequest(client, sink)
        assertEquals("query", playServices.params)
        assertEquals("answer", sink.result)
    }

    @Test
    fun staticCallsAndPlaceholder() {
        val bridge = ProfileInstallerBridge.fromCode(7)
        // fromCode(7) gives a bridge of type 16 whose holder has RESULT_IO_EXCEPTION; code 9 has
        // no entry, so that holder's value is null.
        assertEquals(16, bridge.type)
        assertEquals(CodeLookup.RESULT_IO_EXCEPTION, (bridge.delegate as ValueHolder).value)
        assertNull((ProfileInstallerBridge.fromCode(9).delegate as ValueHolder).value)
        // 4 and 5 in blocks of 2 both give 2, and 0 gives 0, so a partial block is not counted.
        assertEquals(listOf(2, 2, 0), listOf(4, 5, 0).map { ProfileInstallerBridge.countBlocks(it, 2) })
        // Role 15 puts angle brackets around the name in toString, and role 14 does not.
        assertEquals("<name>", ProfileInstallerBridge(15, "name").toString())
        assertFalse(ProfileInstallerBridge(14, "name").toString().contains("<"))
    }
}
