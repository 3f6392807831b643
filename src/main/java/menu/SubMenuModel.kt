/*
 * A submenu that reads and writes its parent's callback instead of its own, and resolves root
 * through the chain of parents.
 */
package menu

class SubMenuModel(val parent: MenuModel, val item: MenuItemModel?) : MenuModel() {
    override var callback: MenuCallback?
        get() = parent.callback
        set(value) {
            parent.callback = value
        }

    override fun root(): MenuModel {
        return parent.root()
    }
}
