// Stand-in for the server's level: the world's blocks and its server players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(Map<BlockPos, BlockState> blocks) {
        super(blocks);
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }
}
