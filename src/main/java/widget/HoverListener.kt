package widget

import menu.MenuItemModel
import menu.MenuModel

interface HoverListener {
    fun scheduleDelayedCallback(item: MenuModel, callback: MenuItemModel)

    fun cancelCallbacks(item: MenuModel, callback: MenuItemModel)
}
