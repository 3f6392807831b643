/*
 * Wraps one menu model as an entry in a popup's list.
 */
package menu

class MenuEntry(val menu: MenuModel)
