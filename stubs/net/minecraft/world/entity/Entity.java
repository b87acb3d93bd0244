// Stand-in for the game's entity: id, UUID, level, and a body (position, rotation) that the
// server's and the client's copy of one entity share.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private int id = NEXT_ID.getAndIncrement();
    private final UUID uuid;
    private Level level;
    protected final Body body;
    private boolean noGravity;
    public int tickCount;

    protected Entity(Level level, UUID uuid, Body body) {
        this.level = level;
        this.uuid = uuid;
        this.body = body;
    }

    /** Position and rotation; the same object backs the server's and the client's copy. */
    public static final class Body {
        public double x;
        public double y;
        public double z;
        public float yRot;
        public float xRot;
    }

    public Body body() {
        return body;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return body.x;
    }

    public double getY() {
        return body.y;
    }

    public double getZ() {
        return body.z;
    }

    public Vec3 position() {
        return new Vec3(body.x, body.y, body.z);
    }

    public void setPos(double x, double y, double z) {
        body.x = x;
        body.y = y;
        body.z = z;
    }

    public void setRot(float yRot, float xRot) {
        body.yRot = yRot;
        body.xRot = xRot;
    }

    public float getYRot() {
        return body.yRot;
    }

    public float getXRot() {
        return body.xRot;
    }

    public float getEyeHeight() {
        // Always zero here, so the eye position equals the feet position; the game uses the
        // entity's dimensions, which put a standing player's eyes 1.62 above its feet.
        return 0.0F;
    }

    public double getEyeY() {
        return body.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(body.x, getEyeY(), body.z);
    }

    /** The unit vector the entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current rotation is used, where the game blends toward it
        // from the previous tick's rotation.
        double pitch = Math.toRadians(body.xRot);
        double yaw = Math.toRadians(-body.yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Direction getDirection() {
        return Direction.fromYRot(body.yRot);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = body.x - x;
        double dy = body.y - y;
        double dz = body.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }
}
