// Stand-in for the game's level: the blocks (air unless set), shared by the server's and the
// client's view of one world, and the players in it.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    protected final Map<BlockPos, BlockState> blocks;
    private long gameTime;

    protected Level(Map<BlockPos, BlockState> blocks) {
        this.blocks = blocks;
    }

    public Map<BlockPos, BlockState> blocksView() {
        return blocks;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    public abstract List<? extends Player> players();
}
