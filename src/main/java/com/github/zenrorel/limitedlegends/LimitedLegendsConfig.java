package com.github.zenrorel.limitedlegends;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings in config/limitedlegends.json. ConfigLoader reads them with gson, which keeps
 * these defaults for every field the file lacks.
 */
public class LimitedLegendsConfig {
    // Species ids such as "cobblemon:mewtwo" that are limited
    public List<String> LimitedPokemon = new ArrayList<>(Arrays.asList(
            "cobblemon:mewtwo", "cobblemon:mew", "cobblemon:articuno", "cobblemon:zapdos", "cobblemon:moltres"));
    // Entries "namespace:species:limit" that override GlobalLimitPerSpecies
    public List<String> SpecificLimits = new ArrayList<>();
    public boolean LimitAllPokemon = false;

    public int GlobalLimitPerSpecies = 1;
    public boolean SetGlobalLimits = true;
    public boolean DisableSpawning = true;

    public boolean SetLimitsPerPlayer = false;
    public int MaxLimitedPerPlayer = 3;
    public boolean SetCopiesLimit = false;
    public int MaxCopiesPerPlayer = 1;

    public boolean RequireSubjugation = false;
    public boolean RequireSubjugationForAll = false;
    public float MinCaptureHPThreshold = 0.25f;
    public float BonusCatchRate = 0.0f;
    public boolean AllowMasterBall = true;
    public boolean AllowQuickBall = false;
    public boolean AllowOriginBall = true;
    public boolean AllowSafariBall = false;

    public boolean EnableCatchRateModifiers = false;
    public float FlatPenalty = 0.1f;
    public float PenaltyPerLevel = 0.02f;
    public float MinCatchRate = 0.1f;

    public boolean EnableCaptureMessage = true;
    public boolean EnableReleaseMessage = true;
    public boolean EnableSpawnMessage = true;
    public boolean LOGGER = true;
}
