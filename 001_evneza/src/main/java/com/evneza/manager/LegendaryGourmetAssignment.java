/*
 * Holds mutable public data for one assignment: a fixed flag position, table and stand point, a
 * four-step state starting at WAITING_SLOT, a timer, a requested food and order flags.
 */
package com.evneza.manager;

import com.evneza.util.WorldPos;

import net.minecraft.class_1792;
import net.minecraft.class_2338;

public class LegendaryGourmetAssignment {
    public enum State { WAITING_SLOT, MOVING, WAITING_ITEM, EATING }

    public final WorldPos flagPos;
    public WorldPos tablePos;
    public class_2338 standPoint;
    public State state = State.WAITING_SLOT;
    public int timer;
    public class_1792 requestedFood;
    /**
     * Stays -1 until a slot is claimed.
     */
    public int claimedSlot = -1;
    public boolean specialOrder;
    public boolean premiumSpecialOrder;
    public boolean automaticRandomOrder;
    public boolean framedRandomOrder;
    public boolean speedFiveStarGuaranteed;

    public LegendaryGourmetAssignment(WorldPos flagPos) {
        this.flagPos = flagPos;
    }
}
