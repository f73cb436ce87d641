package unnamed;

/**
 * Constant tables shared by the match renderer.
 */
interface AssetHost {
    /**
     * Colour sets for palette group 7 of the player sprites (buildPalette): for each set three
     * shades, light to dark, as red, green, blue bytes. Set 0 black, 1 white, 2 red, 3 gold.
     */
    int[] PRESET_COLOURS = {
            48, 48, 48, 32, 32, 32, 16, 16, 16,
            240, 240, 240, 200, 200, 200, 160, 160, 160,
            208, 32, 32, 168, 24, 24, 128, 16, 16,
            232, 192, 48, 192, 152, 32, 152, 112, 24};

    /**
     * Frames of /manager.spr: two per mood (managerPose 0 to 5), shown in turn for
     * managerAnimLengths[mood] ticks each.
     */
    int[] MANAGER_FRAMES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
}
