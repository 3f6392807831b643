/*
 * Holds a menu callback that can be null and can be replaced.
 */
package widget

import menu.MenuCallback

class ActionPresenter(var callback: MenuCallback?)
