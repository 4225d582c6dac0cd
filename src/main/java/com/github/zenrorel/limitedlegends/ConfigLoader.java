package com.github.zenrorel.limitedlegends;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigLoader {
    private static LimitedLegendsConfig config;

    public static LimitedLegendsConfig loadConfig() {
        // Loaded only once: later calls return the cached instance without rereading the file, so
        // edits made after the first call are not picked up.
        if (config == null) {
            // Define the relative path to the config file
            Path configFilePath = Paths.get("config", "limitedlegends.json");
            // The path is relative to the process working directory, not to the mod's location.
            File configFile = configFilePath.toFile();

            // Create config directory if it doesn't exist
            if (!configFile.getParentFile().exists()) {
                boolean dirCreated = configFile.getParentFile().mkdirs();
                if (dirCreated) {
                    System.out.println("Created config directory.");
                }
            }

            // If the config file doesn't exist, create a default config
            if (!configFile.exists()) {
                // If this write fails, the read below hits a missing file and falls back to
                // defaults.
                createDefaultConfig(configFile);
            }

            // Load configuration from the file
            config = loadConfigFromFile(configFilePath);

            // Save the config file to ensure it includes all fields
            saveConfig(configFile);
        }
        return config;
    }

    /**
     * Never returns null: an empty file, a missing file, malformed JSON or an I/O error all yield a
     * fresh default config.
     */
    private static LimitedLegendsConfig loadConfigFromFile(Path path) {
        try (FileReader reader = new FileReader(path.toFile())) {
            Gson gson = new Gson();
            LimitedLegendsConfig loaded = gson.fromJson(reader, LimitedLegendsConfig.class);
            // An empty file deserializes to null; fall back to defaults
            return loaded != null ? loaded : new LimitedLegendsConfig();
        } catch (JsonIOException | JsonSyntaxException | IOException e) {
            System.out.println("Error loading config from file: " + path.toString() + ", using default values.");
            e.printStackTrace();
            return new LimitedLegendsConfig();  // Fallback to default config
        }
    }

    private static void createDefaultConfig(File configFile) {
        try (FileWriter writer = new FileWriter(configFile)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();

            // Create a new LimitedLegendsConfig with default values
            LimitedLegendsConfig defaultConfig = new LimitedLegendsConfig();

            // Serialize the defaultConfig object to JSON and write to file
            gson.toJson(defaultConfig, writer);

            System.out.println("Created default config file: " + configFile.getPath());
        } catch (IOException e) {
            System.out.println("Failed to create default config file: " + configFile.getPath());
            e.printStackTrace();
        }
    }

    // Method to update and save the config file
    private static void saveConfig(File configFile) {
        try (FileWriter writer = new FileWriter(configFile)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Rewriting the loaded config adds any fields the file lacked, filled with their
            // constructor defaults, and overwrites the file's own formatting.
            gson.toJson(config, writer);
            System.out.println("Config file updated with new fields.");
        } catch (IOException e) {
            System.out.println("Failed to update config file.");
            e.printStackTrace();
        }
    }
}
