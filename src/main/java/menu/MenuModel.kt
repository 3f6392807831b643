/*
 * A menu whose close reports the menu itself and the all flag to its callback, if one is set.
 */
package menu

open class MenuModel {
    open var callback: MenuCallback? = null

    open fun root(): MenuModel {
        return this
    }

    fun close(all: Boolean) {
        callback?.onItemUpdated(this, all)
    }
}
