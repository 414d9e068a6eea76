/*
 * Holds one animal's mutable record tied to a fixed flag position: a state from the enum, table
 * and point positions, a queue sequence, tick counters, a requested item, a claimed slot and a
 * saved custom name with its visibility.
 */
package com.evneza.manager;

import com.evneza.util.WorldPos;

import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public class AnimalAssignment {
	public enum State { WAITING_SLOT, MOVING, WAITING_ITEM, EATING, REWARD_WAIT, LEAVING }

	public final WorldPos flagPos;
	public State state = State.WAITING_SLOT;
	public WorldPos tablePos;
	public class_2338 standPoint;
	public class_2338 queuePoint;
	public long queueSequence;
	public int nextTableCheckTick;
	public int timer;
	public class_1792 requestedFood;
	/**
	 * Starts at -1 rather than 0, so that index 0 can be told apart as a real slot.
	 */
	public int claimedSlot = -1;
	public boolean injuredAssistantMeal;
	public boolean followAssistantMeal;
	public boolean assistantMealWaitingLineShown;
	public boolean assistantMealCooldownLineShown;
	public class_2561 previousCustomName;
	public boolean previousCustomNameVisible;

	public AnimalAssignment(WorldPos flagPos) {
		this.flagPos = flagPos;
	}
}
