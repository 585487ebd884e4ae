// Stand-in for the server API (Bukkit): only the members that the plugin calls, written from its calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;
    private final InventoryAction action;
    private boolean cancelled;

    /**
     * Takes the clicked inventory and its slot index directly, unlike Bukkit, whose constructor
     * takes a slot type and raw view slot and derives both from the view.
     */
    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
        this.action = action;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isShiftClick() {
        return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT;
    }

    public ItemStack getCurrentItem() {
        return clicked == null ? null : clicked.getItem(slot);
    }

    public ItemStack getCursor() {
        return view.getCursor();
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
