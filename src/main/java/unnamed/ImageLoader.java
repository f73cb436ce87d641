package unnamed;

/** ImageLoader is AppLauncher's other name (text, GameScreenRenderer). */
class ImageLoader extends AppLauncher {}
