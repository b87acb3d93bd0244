// Stand-in for the client's level: the world's blocks and the players this client sees. Sounds
// played and particles added are printed and kept so they can be read back.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Players are its only entities, and sounds and particles are recorded and printed instead of
 * being played or shown.
 */
public class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<ParticleOptions> particles = new ArrayList<>();

    public record PlayedSound(SoundEvent sound, double x, double y, double z, float volume, float pitch) {
    }

    public ClientLevel(Map<BlockPos, BlockState> blocks) {
        super(blocks);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public Entity getEntity(int id) {
        return players.stream().filter(player -> player.getId() == id).findFirst().orElse(null);
    }

    /**
     * The source and distance delay are ignored here.
     */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch, boolean distanceDelay) {
        PlayedSound played = new PlayedSound(sound, x, y, z, volume, pitch);
        sounds.add(played);
        System.out.println("[sound] " + sound.location() + " at " + x + ", " + y + ", " + z + " volume " + volume + " pitch " + pitch);
    }

    /**
     * The speeds are ignored here.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(particle);
        System.out.println("[particle] " + particle.name() + " at " + x + ", " + y + ", " + z);
    }
}
