package com.dorderia.spraymod;

import com.dorderia.spraymod.flex.FlexLibrary;
import com.dorderia.spraymod.network.FlexNetworking;
import com.dorderia.spraymod.network.SprayNetworking;

import net.fabricmc.api.ModInitializer;

public class SprayMod implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs once at mod start-up: the spray sounds first, the flex library the relay checks
        // ids against, then the flex and spray network handlers.
        ModSounds.register();
        FlexLibrary.load();
        FlexNetworking.register();
        SprayNetworking.register();

        System.out.println("Spray Mod has started!");
    }
}
