/*
 * Closes the next entry's menu, if there is one, with all set to false, then passes the item's
 * submenu, when present, to the menu callback's delegateCheck.
 */
package actions

import menu.MenuEntry
import menu.MenuItemModel
import menu.MenuModel
import menu.SubMenuModel
import widget.MenuListener

class PendingAction(val listener: MenuListener, private val nextEntry: MenuEntry?, private val item: MenuItemModel, private val menu: MenuModel, val type: Int) : Runnable {
    override fun run() {
        nextEntry?.menu?.close(false)
        val subMenu: SubMenuModel? = item.subMenu
        if (subMenu != null) {
            menu.callback?.delegateCheck(subMenu)
        }
    }
}
