/*
 * Long-press drag detector for one bag item that passes the item and press offset on start, then
 * each movement delta, and finally end or cancel, to the callbacks.
 */
package com.ixralix.feature.inventory.ui

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import com.ixralix.core.domain.model.EquipmentItem

internal suspend fun PointerInputScope.detectBagItemDrag(
    isMultiScrapMode: MutableState<Boolean>,
    item: EquipmentItem,
    onStartDragBagItem: (EquipmentItem, Offset) -> Unit,
    onDragBagItem: (Offset) -> Unit,
    onEndDragBagItem: () -> Unit,
    onCancelDragBagItem: () -> Unit,
) {
    // The mode is read once on entry, and when it is on the function returns without listening.
    if (!isMultiScrapMode.value) {
        detectDragGesturesAfterLongPress(
            onDragStart = { offset -> onStartDragBagItem(item, offset) },
            onDrag = { change, drag ->
                change.consume()
                onDragBagItem(drag)
            },
            onDragEnd = onEndDragBagItem,
            onDragCancel = onCancelDragBagItem,
        )
    }
}
