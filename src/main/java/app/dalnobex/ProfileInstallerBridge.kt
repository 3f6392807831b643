/*
 * One class implements many callback, flow and store interfaces, and each method casts the untyped
 * delegate to the one type that method needs, so an instance only works for the calls that match
 * what it was built with; any other call fails with a ClassCastException. The type code picks the
 * constructor defaults and the branches in collect and toString. The roles include logging profile
 * install results, answering a network "check" command with transport names, delaying menu
 * callbacks on a popup handler, running a flow block and updating a state flow with a
 * compare-and-set loop. Static helpers in the companion build the transport list, count blocks and
 * create instances from a code.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dalnobex

import store.DataState
import store.EmptyState
import store.FinalState
import store.ForwardingCollector
import store.ProfileState
import store.Store
import store.TerminalState

import lookup.CodeLookup
import holder.ValueHolder

import channel.Command
import channel.CommandHandler
import reply.Reply
import profile.InstallCallback
import remote.RemoteRequest
import sql.ResultListener
import requests.RequestParams
import tasks.ResultSink
import actions.PendingAction

import menu.MenuCallback
import menu.MenuEntry
import menu.MenuItemModel
import menu.MenuModel
import menu.MenuPopup
import menu.SubMenuModel

import widget.ActionPresenter
import widget.HoverListener
import widget.MenuListener

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Parcel
import android.os.SystemClock
import android.util.Log
import android.util.SparseIntArray

import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.gms.common.internal.BaseGmsClient

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.internal.SafeCollector

import java.io.Serializable
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext

class ProfileInstallerBridge : CommandHandler, Flow<Any?>, Store, InstallCallback, RemoteRequest, ResultListener, HoverListener, MenuCallback, MenuListener {
    /**
     * Fixed at construction; collect reads 7 and toString reads 15, while the single-argument
     * constructor uses it to pick a default delegate.
     */
    val type: Int
    /**
     * Holds whatever the active role needs, such as a Reply, MenuPopup, ActionPresenter,
     * MutableStateFlow or suspend block; methods cast it without checking.
     */
    var delegate: Any? = null
    constructor(type: Int, delegate: Any?) : super() {
        this.type = type
        this.delegate = delegate
    }

    /**
     * Type 8 gets a state flow that starts at EmptyState, as state and updateState expect; type 12
     * gets a SparseIntArray; type 29 leaves the delegate null; every other code gets an
     * AtomicInteger set to zero.
     */
    constructor(type: Int) {
        this.type = type
        when (this.type) {
            8 -> {
                delegate = MutableStateFlow<ProfileState?>(EmptyState)
            }

            12 -> {
                delegate = SparseIntArray()
            }

            29 -> { }
            else -> {
                delegate = AtomicInteger(0)
            }
        }
    }

    /**
     * Type 14 selects the block branch of collect, which runs the stored block with a
     * SafeCollector.
     */
    constructor(block: suspend (FlowCollector<Any?>) -> Unit) {
        this.type = 14
        delegate = block
    }

    /**
     * A submenu update first closes the whole menu tree from the parent's root, then the
     * presenter's callback, if any, is told of the change.
     */
    override fun onItemUpdated(menu: MenuModel, all: Boolean) {
        val subMenu = menu as? SubMenuModel
        if (subMenu != null) {
            subMenu.parent.root().close(false)
        }
        (delegate as ActionPresenter).callback?.onItemUpdated(menu, all)
    }

    override suspend fun invokeWithContext(block: suspend (Any?) -> Any?): Any? {
        return (delegate as Store).invokeWithContext { block(it) }
    }

    /**
     * Reports the message and map as an error with the fixed code "sqlite_error".
     */
    override fun reportSqlError(s: String?, map: HashMap<*, *>?) {
        (delegate as Reply).error("sqlite_error", s, map)
    }

    /**
     * Codes 6, 7 and 8 are logged as errors together with the cause, and the cause must be a
     * Throwable or null or the cast fails; other codes are logged at debug level; unknown codes
     * log an empty message. The code is then stored on the receiver either way.
     */
    override fun onResultCode(code: Int, cause: Serializable?) {
        val strResultCode: String = if ((code == 6) or (code == 7) or (code == 8)) {
            when (code) {
                1 -> "RESULT_INSTALL_SUCCESS"

                2 -> "RESULT_ALREADY_INSTALLED"

                3 -> "RESULT_UNSUPPORTED_ART_VERSION"

                4 -> "RESULT_NOT_WRITABLE"

                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"

                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"

                7 -> "RESULT_IO_EXCEPTION"

                8 -> "RESULT_PARSE_EXCEPTION"

                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"

                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"

                else -> ""
            }
        } else {
            when (code) {
                1 -> "RESULT_INSTALL_SUCCESS"

                2 -> "RESULT_ALREADY_INSTALLED"

                3 -> "RESULT_UNSUPPORTED_ART_VERSION"

                4 -> "RESULT_NOT_WRITABLE"

                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"

                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"

                7 -> "RESULT_IO_EXCEPTION"

                8 -> "RESULT_PARSE_EXCEPTION"

                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"

                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"

                else -> ""
            }
        }
        if ((code == 6) or (code == 7) or (code == 8)) {
            Log.e("ProfileInstaller", strResultCode, cause as Throwable?)
        } else {
            Log.d("ProfileInstaller", strResultCode)
        }
        (delegate as ProfileInstallReceiver).resultCode = code
    }

    /**
     * Only "check" is handled; the delegate is another bridge whose own delegate is the
     * ConnectivityManager, and the reply is the transport list for the active network.
     */
    override fun handleCommand(command: Command, callback: Reply) {
        if ("check" == command.method) {
            val manager = (delegate as ProfileInstallerBridge).delegate as ConnectivityManager
            val networkCapabilities: NetworkCapabilities? = manager.getNetworkCapabilities(manager.activeNetwork)
            callback.success(transportNames(networkCapabilities))
            return
        } else {
            callback.notImplemented()
            return
        }
    }

    override fun logProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Type 7 wraps the collector and forwards to the upstream flow; any other type runs the stored
     * block with a SafeCollector bound to the current coroutine context, which is released in
     * finally even if the block throws.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (type) {
            7 -> (delegate as UpstreamFlow).collect(ForwardingCollector(collector, 0))
            else -> {
                val context = coroutineContext
                val safeCollector = SafeCollector(collector, context)
                try {
                    (delegate as suspend (FlowCollector<Any?>) -> Unit).invoke(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }
        }

    }

    /**
     * All pending callbacks on the handler are removed first, even when the menu is not found. The
     * entry is matched by identity, and the action carries the next entry, or null if the match is
     * last, and runs 200 ms from now with the menu as its token, so cancelCallbacks can remove it.
     */
    override fun scheduleDelayedCallback(menu: MenuModel, item: MenuItemModel) {
        val popup = delegate as MenuPopup
        popup.handler.removeCallbacksAndMessages(null)
        val list = popup.entries
        var index = -1
        val size = list.size
        var i = 0
        while (true) {
            if (i >= size) {
                break
            }
            if (menu === list.get(i).menu) {
                index = i
                break
            } else {
                i++
            }
        }
        if (index == -1) {
            return
        }
        val nextEntry: MenuEntry? = if (index + 1 < list.size) popup.entries.get(index + 1) else null
        val uptimeMillis = SystemClock.uptimeMillis() + 200L
        popup.handler.postAtTime(PendingAction(this, nextEntry, item, menu, 1), menu, uptimeMillis)
    }

    override fun cancelCallbacks(menu: MenuModel, item: MenuItemModel) {
        (delegate as MenuPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * A null submenu gives false; a submenu without an item throws on the !! check before the
     * presenter is asked, and a missing callback also gives false.
     */
    override fun delegateCheck(subMenu: SubMenuModel?): Boolean {
        if (subMenu == null) return false
        // the sub menu must carry its item
        subMenu.item!!
        return (delegate as ActionPresenter).callback?.delegateCheck(subMenu) == true
    }

    override val context: Flow<Any?>
        get() {
            return (delegate as Store).context
        }

    /**
     * The cause is sent through the reply's success path, not its error path.
     */
    override fun reportFailure(cause: Serializable) {
        (delegate as Reply).success(cause)
    }

    override fun toString(): String {
        return when (type) {
            // Type 15 shows the delegate string in angle brackets, for example "<abc>"; a null
            // delegate shows "<null>".
            15 -> "<${delegate as String?}>"
            else -> super.toString()
        }
    }

    /**
     * The parcel gets the request parameters, then a callback binder that reports to the sink,
     * then a null string, and is sent with transaction code 63.
     */
    override fun sendRequest(target: Any?, listener: Any?) {
        val sink = listener as ResultSink?
        val client: BaseGmsClient<*> = target as ServiceClient
        val config = delegate as RequestParams
        val stub: BaseServiceProxy = client.service as ServiceProxy
        val callbackBinder = TaskCallback(0, sink)
        val parcel: Parcel = stub.obtainParcel()
        ParcelHelper.writeParcelable(parcel, config)
        parcel.writeStrongBinder(callbackBinder)
        parcel.writeString(null)
        stub.transact(parcel, 63)
    }

    val state: ProfileState?
        get() = (delegate as MutableStateFlow<ProfileState?>).value

    /**
     * Retries until the compare-and-set succeeds, so concurrent updates cannot overwrite each
     * other. An empty or terminal state is always replaced. A DataState is replaced only by a
     * higher version, so versions 3 then 3 keep the old state while 3 then 4 switch to the new
     * one. A FinalState is kept, and any other state type throws.
     */
    fun updateState(newState: ProfileState) {
        var oldState: ProfileState?
        var nextState: ProfileState?
        do {
            oldState = (delegate as MutableStateFlow<ProfileState?>).value
            if (!((oldState is TerminalState) || (oldState == EmptyState))) {
                if (oldState is DataState) {
                    if (newState.version <= oldState.version) {
                        nextState = oldState
                    } else {
                        nextState = newState
                    }
                } else if (oldState !is FinalState) {
                    throw NoWhenBranchMatchedException()
                } else {
                    nextState = oldState
                }
            } else {
                nextState = newState
            }
        } while (!(delegate as MutableStateFlow<ProfileState?>).compareAndSet(oldState, nextState))
    }

    companion object {
        @JvmStatic
        fun transportNames(networkCapabilities: NetworkCapabilities?): ArrayList<String> {
            val strings = ArrayList<String>()
            if (networkCapabilities == null || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                strings.add("none")
                return strings
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                strings.add("wifi")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                strings.add("ethernet")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                strings.add("vpn")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                strings.add("mobile")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                strings.add("bluetooth")
            }
            if (strings.isEmpty() && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                strings.add("other")
            }
            if (strings.isEmpty()) {
                strings.add("none")
            }
            return strings
        }

        @JvmStatic
        fun countBlocks(chars: Int, capacity: Int): Int {
            var filled = 0
            var result = 0
            for (i in 0 until chars) {
                filled++
                if (filled == capacity) {
                    result++
                    filled = 0
                } else if (filled > capacity) {
                    result++
                    filled = 1
                }
            }
            if (filled + 1 > capacity) {
                result++
            }
            return result
        }

        @JvmStatic
        fun fromCode(i: Int): ProfileInstallerBridge {
            return ProfileInstallerBridge(16, ValueHolder.of(CodeLookup.find(i)))
        }
    }
}
