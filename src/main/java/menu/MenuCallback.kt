package menu

interface MenuCallback {
    fun onItemUpdated(item: MenuModel, z: Boolean)

    fun delegateCheck(state: SubMenuModel?): Boolean
}
