/*
 * Holds a popup's entries and a handler that posts to the main looper.
 */
package menu

import android.os.Handler
import android.os.Looper

class MenuPopup {
    val entries: ArrayList<MenuEntry> = ArrayList()
    val handler: Handler = Handler(Looper.getMainLooper())
}
