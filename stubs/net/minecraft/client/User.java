// Stand-in for the signed-in user: a name and profile UUID, no sign-in.
package net.minecraft.client;

import java.util.UUID;

public record User(String name, UUID profileId) {
    public UUID getProfileId() {
        return profileId;
    }
}
