/*
 * Callbacks a menu uses to report an update and to ask about a submenu.
 */
package menu

interface MenuCallback {
    fun onItemUpdated(menu: MenuModel, all: Boolean)

    fun delegateCheck(subMenu: SubMenuModel?): Boolean
}
