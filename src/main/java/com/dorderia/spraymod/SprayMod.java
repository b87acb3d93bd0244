package com.dorderia.spraymod;

import com.dorderia.spraymod.network.FlexNetworking;
import com.dorderia.spraymod.network.SprayNetworking;

import net.fabricmc.api.ModInitializer;

public class SprayMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs once at mod start-up: the spray sounds first, then the flex and spray network
        // handlers.
        ModSounds.register();
        FlexNetworking.register();
        SprayNetworking.register();

        System.out.println("Spray Mod has started!");
    }
}
