/*
 * A contract for items that carry a selected state the caller can read and change.
 */
package app.adapter

interface SelectableItem {
    var isSelected: Boolean
}
