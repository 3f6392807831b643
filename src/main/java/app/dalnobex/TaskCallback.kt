/*
 * Receives one answer: on the first call transaction it reads a string into the sink, and any
 * other code goes to Binder's default handling.
 */
package app.dalnobex

import android.os.Binder
import android.os.Parcel
import tasks.ResultSink

class TaskCallback(val type: Int, private val sink: ResultSink?) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        sink?.result = data.readString()
        return true
    }
}
