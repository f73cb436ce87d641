package unnamed;

/** SaveStore is AppLauncher's other name (saved records, AppState). */
class SaveStore extends AppLauncher {}
