/*
 * Marker interface with no members, used as the type of a menu listener.
 */
package widget

interface MenuListener
