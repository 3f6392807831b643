/*
 * Schedules or cancels a delayed callback for a menu and its item.
 */
package widget

import menu.MenuItemModel
import menu.MenuModel

interface HoverListener {
    fun scheduleDelayedCallback(menu: MenuModel, item: MenuItemModel)

    fun cancelCallbacks(menu: MenuModel, item: MenuItemModel)
}
