package com.evneza.manager;

import com.evneza.entity.ChairSeatEntity;
import com.evneza.entity.ModEntities;
import com.evneza.util.ChairUtil;
import com.evneza.util.WorldPos;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

/*
 * Shared chair-seating backend used by both player interaction and customer AI.
 *
 * A chair is represented by an invisible ChairSeatEntity positioned inside the
 * chair block, and the seated entity rides it. Player interaction additionally
 * requires the chair to be within a registered flag range and not reserved for
 * a customer.
 */
public final class ChairManager implements UseBlockCallback {
	public static final ChairManager INSTANCE = new ChairManager();
	/**
	 * Seats are checked on every tenth server tick, so a revoked or empty seat can last up to ten
	 * ticks.
	 */
	private static final int VALIDATION_INTERVAL = 10;
	/**
	 * Maps a chair (dimension plus block position) to the UUID of its seat entity. There is at
	 * most one mapping per chair.
	 */
	private final Map<WorldPos, java.util.UUID> occupiedSeats = new HashMap<>();
	private int validationTicks;

	private ChairManager() {
	}

	@Override
	public class_1269 interact(class_1657 player, class_1937 world, class_1268 hand, class_3965 hit) {
		// Only a main-hand, non-sneaking, empty-handed click sits down. Anything else passes so
		// normal block use goes ahead.
		if (hand != class_1268.field_5808 || player.method_5715() || !player.method_5998(hand).method_7960()) {
			return class_1269.field_5811;
		}
		class_2338 chairPos = hit.method_17777();
		if (!ChairUtil.isValidChair(world, chairPos)) {
			return class_1269.field_5811;
		}
		if (world.field_9236) {
			// The client reports success; the server decides whether seating
			// actually happens.
			return class_1269.field_5812;
		}
		class_3218 serverWorld = (class_3218) world;
		// Chairs reserved for customers are refused to players even inside a registered range.
		if (!ShopManager.INSTANCE.isWithinRegisteredFlagRange(serverWorld, chairPos)
				|| ShopManager.INSTANCE.isChairReservedForCustomer(serverWorld, chairPos)) {
			return class_1269.field_5811;
		}
		return seat(serverWorld, player, chairPos) ? class_1269.field_5812 : class_1269.field_5811;
	}

	/**
	 * Seats an AI customer on a chair belonging to the given table, provided the
	 * chair lies within an open flag range.
	 */
	public boolean trySeatCustomer(class_3218 world, class_1308 customer, class_2338 chairPos, class_2338 tablePos) {
		// An entity that is already riding is refused rather than moved.
		if (customer.method_5765() || !ChairUtil.isChairForTable(world, chairPos, tablePos)
				|| !ShopManager.INSTANCE.isWithinOpenFlagRange(world, chairPos)) {
			return false;
		}
		return seat(world, customer, chairPos);
	}

	public boolean isOccupied(class_3218 world, class_2338 chairPos) {
		ChairSeatEntity seat = findSeat(world, chairPos);
		return seat != null && seat.method_5782();
	}

	public boolean isSeated(class_1297 entity) {
		return entity.method_5854() instanceof ChairSeatEntity;
	}

	/**
	 * Dismounts the entity from its chair seat and removes the seat.
	 */
	public void unseat(class_1297 passenger) {
		if (passenger.method_5854() instanceof ChairSeatEntity seat) {
			passenger.method_5848();
			// The mapping is removed by UUID because the passenger does not know its chair
			// position.
			removeSeatMapping(seat.method_5667());
			seat.method_31472();
		}
	}

	public void reset() {
		occupiedSeats.clear();
		validationTicks = 0;
	}

	public void serverTick(MinecraftServer server) {
		if (++validationTicks < VALIDATION_INTERVAL) {
			return;
		}
		validationTicks = 0;
		// An explicit iterator lets stale entries be removed while looping.
		var iterator = occupiedSeats.entrySet().iterator();
		while (iterator.hasNext()) {
			var entry = iterator.next();
			// An unknown dimension gives a null world and is treated like a missing seat.
			class_3218 world = server.method_3847(entry.getKey().dimension);
			class_1297 entity = world == null ? null : world.method_14190(entry.getValue());
			if (!(entity instanceof ChairSeatEntity seat) || seat.method_31481()) {
				// The seat entity is gone or not loaded; forget the stale mapping.
				iterator.remove();
				continue;
			}
			// A seat counts as a player seat if any passenger is a player.
			boolean playerSeat = seat.method_5685().stream().anyMatch(class_1657.class::isInstance);
			// Player seats need a registered flag range; other seats need a
			// nearby table inside an open flag range.
			boolean revoked = !ChairUtil.isValidChair(world, entry.getKey().pos)
					|| (playerSeat
					? !ShopManager.INSTANCE.isWithinRegisteredFlagRange(world, entry.getKey().pos)
					: ChairUtil.findNearbyTable(world, entry.getKey().pos) == null
					|| !ShopManager.INSTANCE.isWithinOpenFlagRange(world, entry.getKey().pos));
			// Empty seats are also discarded, after their passengers are dismounted.
			if (revoked || !seat.method_5782()) {
				seat.method_5772();
				seat.method_31472();
				iterator.remove();
			}
		}
	}

	private boolean seat(class_3218 world, class_1297 passenger, class_2338 chairPos) {
		ChairSeatEntity seat = findSeat(world, chairPos);
		if (seat != null && seat.method_5782()) {
			// The seat is already taken. Reject instead of dismounting the
			// current rider.
			return false;
		}

		class_2350 facing = ChairUtil.getFacing(world, chairPos);
		class_2350 seatingDirection = facing.method_10153();
		// An existing empty seat is reused rather than spawned again.
		if (seat == null) {
			seat = new ChairSeatEntity(ModEntities.CHAIR_SEAT, world);
			// Place the seat a quarter block toward the chair's front.
			seat.method_5808(chairPos.method_10263() + 0.5 + seatingDirection.method_10148() * 0.25,
					chairPos.method_10264() + 0.5,
					chairPos.method_10260() + 0.5 + seatingDirection.method_10165() * 0.25,
					seatingDirection.method_10144(), 0F);
			// If the spawn fails, no mapping is recorded.
			if (!world.method_8649(seat)) {
				return false;
			}
			occupiedSeats.put(new WorldPos(world.method_27983(), chairPos.method_10062()), seat.method_5667());
		}

		passenger.method_36456(seatingDirection.method_10144());
		if (!passenger.method_5873(seat, true)) {
			// A newly spawned seat left without a rider is removed. A reused seat that still has
			// passengers is kept.
			if (!seat.method_5782()) {
				removeSeatMapping(seat.method_5667());
				seat.method_31472();
			}
			return false;
		}
		return true;
	}

	private ChairSeatEntity findSeat(class_3218 world, class_2338 chairPos) {
		WorldPos key = new WorldPos(world.method_27983(), chairPos.method_10062());
		java.util.UUID uuid = occupiedSeats.get(key);
		class_1297 mapped = uuid == null ? null : world.method_14190(uuid);
		if (mapped instanceof ChairSeatEntity seat && !seat.method_31481()) {
			return seat;
		}
		// The stale key is dropped first, so a failed search leaves no mapping behind.
		occupiedSeats.remove(key);
		// The search box grows by 0.35 sideways and 1.0 vertically. This covers the seat's 0.25
		// offset and its half-block height.
		class_238 searchBox = new class_238(chairPos).method_1009(0.35, 1.0, 0.35);
		// The first live seat found is adopted and remapped to this chair.
		for (ChairSeatEntity seat : world.method_18023(ModEntities.CHAIR_SEAT, searchBox, entity -> !entity.method_31481())) {
			occupiedSeats.put(key, seat.method_5667());
			return seat;
		}
		return null;
	}

	private void removeSeatMapping(java.util.UUID seatUuid) {
		// Every key pointing at this seat UUID is cleared.
		occupiedSeats.entrySet().removeIf(entry -> entry.getValue().equals(seatUuid));
	}
}
