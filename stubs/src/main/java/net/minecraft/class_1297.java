// Stand-in of Minecraft 1.20.1 entity.Entity (class_1297): position, motion, riding, tags, names and the water it is in; no physics beyond velocity.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_1275, class_5568 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final class_1299<?> type;
    private class_1937 world;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    public boolean field_5960; // noClip
    public int field_6012; // age
    public boolean field_6037; // velocityModified
    private class_5529 removalReason;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean noGravity;
    private boolean sneaking;
    private final Set<String> commandTags = new HashSet<>();
    private class_4050 pose = class_4050.field_18076;
    private int fireTicks;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.method_5693();
    }

    protected abstract void method_5693(); // initDataTracker

    protected abstract void method_5749(class_2487 nbt); // readCustomDataFromNbt

    protected abstract void method_5652(class_2487 nbt); // writeCustomDataToNbt

    public class_1299<?> method_5864() { // getType
        return type;
    }

    public class_1937 method_37908() { // getWorld
        return world;
    }

    void setWorld(class_1937 world) {
        this.world = world;
    }

    public MinecraftServer method_5682() { // getServer
        return world.method_8503();
    }

    @Override
    public int method_5628() {
        return id;
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }

    /**
     * Applies the velocity itself, with no gravity or collision, and scales it by 0.91 each tick
     * until its squared length is at most 1.0E-7; an x speed of 1 moves 1 block, then 0.91, then
     * about 0.83. Minecraft's base tick moves nothing, deals fire damage while burning, and leaves
     * passengers to the world's tick.
     */
    public void method_5773() { // tick
        field_6012++;
        if (fireTicks > 0) {
            fireTicks--;
        }
        if (velocity.method_1027() > 1.0E-7) {
            method_5814(x + velocity.field_1352, y + velocity.field_1351, z + velocity.field_1350);
            velocity = velocity.method_1021(0.91);
        }
        for (class_1297 passenger : new ArrayList<>(passengers)) {
            passenger.method_5773();
            if (passenger.vehicle == this) {
                passenger.method_5814(x, y + method_17682() * 0.75, z);
            }
        }
    }

    public void method_5711(byte status) { // handleStatus
    }

    public boolean method_5643(class_1282 source, float amount) { // damage
        return false;
    }

    public void method_5694(class_1657 player) { // onPlayerCollision
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) { // interact
        return class_1269.field_5811;
    }

    // Position and motion.
    public double method_23317() { // getX
        return x;
    }

    public double method_23318() { // getY
        return y;
    }

    public double method_23321() { // getZ
        return z;
    }

    public int method_31477() { // getBlockX
        return (int) Math.floor(x);
    }

    public int method_31478() { // getBlockY
        return (int) Math.floor(y);
    }

    public int method_31479() { // getBlockZ
        return (int) Math.floor(z);
    }

    public class_243 method_19538() { // getPos
        return new class_243(x, y, z);
    }

    @Override
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_1923 method_31476() { // getChunkPos
        return new class_1923(method_24515());
    }

    public double method_23320() { // getEyeY
        return y + method_17682() * 0.85;
    }

    public class_243 method_33571() { // getEyePos
        return new class_243(x, method_23320(), z);
    }

    public double method_23323(double heightScale) { // getBodyY
        return y + method_17682() * heightScale;
    }

    public void method_23327(double x, double y, double z) { // setPos
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5814(double x, double y, double z) { // setPosition
        method_23327(x, y, z);
    }

    public void method_33574(class_243 pos) { // setPosition
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) { // refreshPositionAndAngles
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public boolean method_48105(class_3218 destination, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) { // teleport
        // Moves this same object into the other world; Minecraft creates a copy there and removes
        // the original as having changed dimension.
        if (destination != world) {
            world.removeEntity(this);
            destination.method_8649(this);
        }
        method_5848();
        method_5808(x, y, z, yaw, pitch);
        return true;
    }

    public class_243 method_18798() { // getVelocity
        return velocity;
    }

    public void method_18799(class_243 velocity) { // setVelocity
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) { // setVelocity
        method_18799(new class_243(x, y, z));
    }

    public void method_5762(double x, double y, double z) { // addVelocity
        method_18799(velocity.method_1031(x, y, z));
    }

    public float method_36454() { // getYaw
        return yaw;
    }

    public float method_36455() { // getPitch
        return pitch;
    }

    public float method_5695(float tickDelta) { // getPitch
        return pitch;
    }

    public void method_36456(float yaw) { // setYaw
        this.yaw = yaw;
    }

    public void method_36457(float pitch) { // setPitch
        this.pitch = pitch;
    }

    public class_2350 method_5735() { // getHorizontalFacing
        return class_2350.method_10150(yaw);
    }

    /**
     * Always true; Minecraft tracks ground contact as the entity moves.
     */
    public boolean method_24828() { // isOnGround
        return true;
    }

    public double method_5649(double x, double y, double z) { // squaredDistanceTo
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) { // squaredDistanceTo
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public double method_5858(class_1297 other) { // squaredDistanceTo
        return method_5649(other.x, other.y, other.z);
    }

    public float method_17681() { // getWidth
        return type.getWidth();
    }

    public float method_17682() { // getHeight
        return type.getHeight();
    }

    @Override
    public class_238 method_5829() {
        double half = method_17681() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
    }

    /** Steps along the look direction and returns the first block that is not air, or a miss. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) { // raycast
        // Samples the look line every 0.05 blocks and counts any block that is not air, water
        // included, as a full-cube hit, so includeFluids and tickDelta change nothing; Minecraft
        // traces block and fluid shapes exactly.
        class_243 start = method_33571();
        class_243 direction = class_243.method_1030(pitch, yaw);
        class_2338 previous = class_2338.method_49638(start);
        for (double travelled = 0.0; travelled <= maxDistance; travelled += 0.05) {
            class_243 point = start.method_1019(direction.method_1021(travelled));
            class_2338 pos = class_2338.method_49638(point);
            if (!pos.equals(previous) && !world.method_8320(pos).method_26215()) {
                return new class_3965(point, sideEntered(previous, pos), pos, false);
            }
            previous = pos;
        }
        class_243 end = start.method_1019(direction.method_1021(maxDistance));
        return class_3965.method_17778(end, class_2350.method_10150(yaw), class_2338.method_49638(end));
    }

    private static class_2350 sideEntered(class_2338 from, class_2338 to) {
        for (class_2350 direction : class_2350.values()) {
            if (to.method_10093(direction).equals(from)) {
                return direction;
            }
        }
        // When one step crosses an edge or corner, no face neighbour matches and field_11036 is
        // returned.
        return class_2350.field_11036;
    }

    // Riding.
    public boolean method_5873(class_1297 entity, boolean force) { // startRiding
        // Refuses while already riding; Minecraft dismounts the entity first and lets it change
        // vehicle.
        if (entity == this || vehicle != null || (!force && !entity.method_5818(this))) {
            return false;
        }
        vehicle = entity;
        entity.passengers.add(this);
        method_5814(entity.x, entity.y + entity.method_17682() * 0.75, entity.z);
        return true;
    }

    protected boolean method_5818(class_1297 passenger) { // canAddPassenger
        return passengers.isEmpty();
    }

    public void method_5848() { // stopRiding
        if (vehicle != null) {
            class_1297 former = vehicle;
            vehicle.passengers.remove(this);
            vehicle = null;
            if (this instanceof class_1309 living) {
                method_33574(former.method_24829(living));
            }
        }
    }

    public void method_5772() { // removeAllPassengers
        for (class_1297 passenger : new ArrayList<>(passengers)) {
            passenger.method_5848();
        }
    }

    public class_243 method_24829(class_1309 passenger) { // updatePassengerForDismount
        // The vehicle's own position; Minecraft's default lifts the rider to the top of the
        // vehicle's box.
        return new class_243(x, y, z);
    }

    public boolean method_5765() { // hasVehicle
        return vehicle != null;
    }

    public class_1297 method_5854() { // getVehicle
        return vehicle;
    }

    public boolean method_5782() { // hasPassengers
        return !passengers.isEmpty();
    }

    public List<class_1297> method_5685() { // getPassengerList
        return List.copyOf(passengers);
    }

    // Removal.
    public void method_5650(class_5529 reason) { // remove
        if (removalReason == null) {
            removalReason = reason;
            method_5772();
            method_5848();
            world.removeEntity(this);
        }
    }

    public void method_31472() { // discard
        method_5650(class_5529.field_26999);
    }

    public boolean method_31481() { // isRemoved
        return removalReason != null;
    }

    public class_5529 method_35049() { // getRemovalReason
        return removalReason;
    }

    public boolean method_5805() { // isAlive
        return !method_31481();
    }

    // Names.
    @Override
    public class_2561 method_5477() {
        return customName != null ? customName : type.method_5897();
    }

    @Override
    public class_2561 method_5797() {
        return customName;
    }

    @Override
    public boolean method_16914() {
        return customName != null;
    }

    public void method_5665(class_2561 name) { // setCustomName
        this.customName = name;
    }

    public boolean method_5807() { // isCustomNameVisible
        return customNameVisible;
    }

    public void method_5880(boolean visible) { // setCustomNameVisible
        this.customNameVisible = visible;
    }

    // Flags and tags.
    public void method_5648(boolean invisible) { // setInvisible
    }

    public void method_5684(boolean invulnerable) { // setInvulnerable
        this.invulnerable = invulnerable;
    }

    public boolean method_5655() { // isInvulnerable
        return invulnerable;
    }

    /**
     * Ignored, as are the invisible, swimming, frozen-ticks and air setters; Minecraft keeps each
     * of these in tracked data.
     */
    public void method_5803(boolean silent) { // setSilent
    }

    public boolean method_5740() { // hasNoGravity
        return noGravity;
    }

    public void method_5875(boolean noGravity) { // setNoGravity
        this.noGravity = noGravity;
    }

    public void method_5796(boolean swimming) { // setSwimming
    }

    public boolean method_5715() { // isSneaking
        return sneaking;
    }

    public void method_5660(boolean sneaking) { // setSneaking
        this.sneaking = sneaking;
    }

    /** Water in the block at its feet. */
    public boolean method_5799() { // isTouchingWater
        // Only the water block counts, so a waterlogged block is dry here; Minecraft checks the
        // water fluid over the whole box.
        return world.method_8320(method_24515()).method_27852(class_2246.field_10382);
    }

    /** Water in the block at its eyes. */
    public boolean method_5869() { // isSubmergedInWater
        // Also only the water block, at eye height; Minecraft compares the eyes with the fluid's
        // surface height.
        return world.method_8320(class_2338.method_49637(x, method_23320(), z)).method_27852(class_2246.field_10382);
    }

    public boolean method_5809() { // isOnFire
        return fireTicks > 0;
    }

    public void method_32317(int frozenTicks) { // setFrozenTicks
    }

    public int method_5748() { // getMaxAir
        return 300;
    }

    public void method_5855(int air) { // setAir
    }

    public boolean method_5810() { // isPushable
        return false;
    }

    public boolean method_30948() { // isCollidable
        return false;
    }

    public boolean method_5863() { // canHit
        return false;
    }

    public boolean method_7325() { // isSpectator
        return false;
    }

    public class_3619 method_5657() { // getPistonBehavior
        return class_3619.field_15974;
    }

    public class_4050 method_18376() { // getPose
        return pose;
    }

    public void method_18380(class_4050 pose) { // setPose
        this.pose = pose;
    }

    public Set<String> method_5752() { // getCommandTags
        return commandTags;
    }

    public boolean method_5780(String tag) { // addCommandTag
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public boolean method_5738(String tag) { // removeScoreboardTag
        return commandTags.remove(tag);
    }

    // Equipment, which only living entities and a few others hold.
    public Iterable<class_1799> method_5661() { // getArmorItems
        return Collections.emptyList();
    }

    public void method_5673(class_1304 slot, class_1799 stack) { // equipStack
    }

    public class_5630 method_32318(int mappedIndex) { // getStackReference
        return class_5630.field_27860;
    }

    // Saved data.
    public class_2487 method_5647(class_2487 nbt) { // writeNbt
        // Writes PosX, PosY, PosZ and Yaw where Minecraft writes Pos and Rotation lists, and keeps
        // no pitch, so readNbt sets pitch to 0.
        nbt.method_10549("PosX", x);
        nbt.method_10549("PosY", y);
        nbt.method_10549("PosZ", z);
        nbt.method_10549("Yaw", yaw);
        nbt.method_25927("UUID", uuid);
        if (customName != null) {
            nbt.method_10582("CustomName", class_2561.class_2562.method_10867(customName));
        }
        if (!commandTags.isEmpty()) {
            class_2499 tags = new class_2499();
            for (String tag : commandTags) {
                tags.add(class_2519.method_23256(tag));
            }
            nbt.method_10566("Tags", tags);
        }
        method_5652(nbt);
        return nbt;
    }

    public void method_5651(class_2487 nbt) { // readNbt
        method_5808(nbt.method_10574("PosX"), nbt.method_10574("PosY"), nbt.method_10574("PosZ"), (float) nbt.method_10574("Yaw"), 0.0F);
        if (nbt.method_25928("UUID")) {
            uuid = nbt.method_25926("UUID");
        }
        if (nbt.method_10573("CustomName", class_2520.TYPE_STRING)) {
            customName = class_2561.class_2562.method_10877(nbt.method_10558("CustomName"));
        }
        if (nbt.method_10545("Tags")) {
            commandTags.clear();
            class_2499 tags = nbt.method_10554("Tags", class_2520.TYPE_STRING);
            for (int i = 0; i < tags.size(); i++) {
                commandTags.add(tags.method_10608(i));
            }
        }
        method_5749(nbt);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }

    // Entity$RemovalReason
    public enum class_5529 {
        field_26998(true), // KILLED
        field_26999(true), // DISCARDED
        field_27000(false), // UNLOADED_TO_CHUNK
        field_27001(false), // UNLOADED_WITH_PLAYER
        field_27002(false); // CHANGED_DIMENSION

        private final boolean destroy;

        class_5529(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean method_31486() { // shouldDestroy
            return destroy;
        }
    }
}
