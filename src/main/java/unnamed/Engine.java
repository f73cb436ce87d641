package unnamed;

/** Engine is AppLauncher's other name in AppState (language text, More games session). */
class Engine extends AppLauncher {}
