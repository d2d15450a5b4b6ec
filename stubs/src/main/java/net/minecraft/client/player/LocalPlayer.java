// Stand-in for Minecraft's LocalPlayer: the client's own player in the client level, mirroring the server player (position, rotation, sneaking, inventory, vehicle) as the network would; what it shows in chat joins the server player's messages.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer source;
    private float pulledYRot;
    private float pulledXRot;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getGameProfile());
        this.source = source;
        standin$pull();
    }

    /** Stand-in hook: the server player this player mirrors. */
    public ServerPlayer standin$source() {
        return source;
    }

    /** Stand-in hook for the client tick: takes the server player's state (the same item stacks). */
    public void standin$pull() {
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        setYHeadRot(source.getYRot());
        pulledYRot = getYRot();
        pulledXRot = getXRot();
        setShiftKeyDown(source.isShiftKeyDown());
        for (int i = 0; i < getInventory().getItems().size(); i++) { // the 36 item slots; the equipment follows
            getInventory().setItem(i, source.getInventory().getItem(i));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot != EquipmentSlot.MAINHAND) {
                setItemSlot(slot, source.getItemBySlot(slot));
            }
        }
    }

    /** Stand-in hook for the end of the client tick: a rotation, sneaking or movement input the client changed goes to the server player, as the move and input packets would take it. */
    public void standin$push() {
        source.setShiftKeyDown(isShiftKeyDown());
        source.zza = zza;
        source.xxa = xxa;
        if (getYRot() != pulledYRot || getXRot() != pulledXRot) {
            source.setYRot(getYRot());
            source.setXRot(getXRot());
            source.setYHeadRot(getYRot());
            pulledYRot = getYRot();
            pulledXRot = getXRot();
        }
    }

    /** The same id as the server player, as the network gives it. */
    @Override
    public int getId() {
        return source.getId();
    }

    @Override
    public Entity getVehicle() {
        return source.getVehicle();
    }

    @Override
    public boolean isPassenger() {
        return source.isPassenger();
    }

    /** A message the client shows goes to the one chat the player sees, beside what the server sent. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        source.displayClientMessage(message, actionBar);
    }

    /** Closes the server player's container (the client's copy and the screen follow). */
    @Override
    public void closeContainer() {
        source.closeContainer();
    }
}
