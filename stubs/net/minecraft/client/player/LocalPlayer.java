// Stand-in for this client's player: picks blocks with a ray through the level, and keeps the
// action-bar messages it is shown.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public final List<String> overlayMessages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, UUID uuid, String name, Body body) {
        super(level, uuid, name, body);
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message.getString());
        System.out.println("[action bar] " + message.getString());
    }

    /** Walks the blocks along the view ray and returns the first solid one within reach. */
    public HitResult pick(double reach, float partialTick, boolean fluids) {
        // The fluids argument is ignored and any non-air block stops the ray as a full cube,
        // unlike the game, whose pick clips against block shapes and can include fluids.
        Vec3 from = getEyePosition();
        Vec3 direction = getViewVector(partialTick);
        double[] origin = {from.x, from.y, from.z};
        double[] step = {direction.x, direction.y, direction.z};
        int[] cell = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        Direction[][] faces = {{Direction.EAST, Direction.WEST}, {Direction.UP, Direction.DOWN}, {Direction.SOUTH, Direction.NORTH}};
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            delta[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / step[axis]);
            double boundary = step[axis] > 0 ? cell[axis] + 1 - origin[axis] : origin[axis] - cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : boundary * delta[axis];
        }
        while (true) {
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            double distance = next[axis];
            if (distance > reach) {
                Vec3 end = from.add(direction.scale(reach));
                return BlockHitResult.miss(end, getDirection(), BlockPos.containing(end.x, end.y, end.z));
            }
            cell[axis] += step[axis] > 0 ? 1 : -1;
            next[axis] += delta[axis];
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!level().getBlockState(pos).isAir()) {
                Direction face = faces[axis][step[axis] > 0 ? 1 : 0];
                return new BlockHitResult(from.add(direction.scale(distance)), face, pos, false);
            }
        }
    }
}
