/*
 * A menu item that may open a submenu, which is null by default.
 */
package menu

class MenuItemModel {
    var subMenu: SubMenuModel? = null
}
